/*
 * Estimates a three-state Markov chain of daily moves for a ticker. It picks a series (Yang-Zhang
 * volatility, a 30-day implied volatility history, or closes) and turns it into log returns. Each
 * return is labelled Up, Down or Unch by a 0.1 percent band. Start probabilities are the share of
 * returns in each label, and transition probabilities are the share of each label followed by each
 * label. Buy and Sell are set as observation names only, and no emission probabilities are
 * computed.
 */
package com.evvetia.tradehawk.quantitative.markov;

import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HiddenMarkovModel {
    
    /**
     * isVol is checked before isIVol, so passing both as true takes the Yang-Zhang branch. The
     * year of history is loaded in every case, even when only the implied-volatility list is used.
     */
    public HiddenMarkovModelParameters viterbiAlgo(String ticker, boolean isVol, boolean isIVol){
        VolatilityMethods vm = new VolatilityMethods();
        
        HiddenMarkovModelParameters hmm = new HiddenMarkovModelParameters();
        
        String[] states = new String[]{"Up", "Down", "Unch"};
        hmm.setStates(states);
        
        String[] actions = new String[]{"Buy", "Sell"};
        hmm.setObservations(actions);
        
        DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -365);
        
        OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(ticker, "daily", sformatter.format(c.getTime()));
        
        VolatilityMethodsParameters p = new VolatilityMethodsParameters();
        p.init(stock);
        
        ArrayList<Double> prc;
        if(isVol){
            ArrayList<Double> yang_zhang = vm.getYangZhang(p);
            // Returns are taken on the Yang-Zhang series, so states describe moves in realized
            // volatility rather than in price.
            prc = vm.getLogReturn(yang_zhang);
        }else if(isIVol){
            // The 30-day values are kept in the order of the returned list, so the returns follow
            // whatever order getORATsForTicker gives.
            List<ORATsModel> iv = THAPI.getORATsForTicker(ticker, 1.0);
            ArrayList<Double> temp = new ArrayList<Double>();
            for(int u = 0; u < iv.size(); u++){
                temp.add(iv.get(u).getExerniv30d());
            }
            prc = vm.getLogReturn(temp);
        }else{
            prc = vm.getLogReturn(p.getClose());
        }
        
        double up=0;
        double down=0;
        double unch=0;
        
        // An empty return series gives a total of 0, so each start probability is 0.0/0.0, which
        // is NaN.
        double total = prc.size();
        
        for(int i = 0; i < prc.size(); i++){

            // Up needs a move above 0.1 percent and down a move below -0.1 percent, so the
            // bands are even; for example -0.05 percent and 0.05 percent both count as unch.
            if(prc.get(i)*100 > 0.1){
                up = up+1;
            }else if(prc.get(i)*100 < -0.1){
                down = down+1;
            }else{
                unch = unch+1;
            }
            
        }
        
        // E.g. 250 returns split into 100 up, 90 down and 60 unch give start probabilities of 0.4,
        // 0.36 and 0.24, in the states' order.
        double[] initial = new double[]{up/total, down/total, unch/total};
        hmm.setStart_probability(initial);
        
        
        double up_up = 0.0;
        double up_down = 0.0;
        double up_unch = 0.0;
        
        double down_up = 0.0;
        double down_down = 0.0;
        double down_unch = 0.0;
        
        double unch_up = 0.0;
        double unch_down = 0.0;
        double unch_unch = 0.0;
        

        // count transitions between consecutive states
        for(int j = 0; j < prc.size()-1; j++){
            
            // The outer test labels day j and the inner test labels day j+1 with the same bands as
            // above. The loop stops one short of the end because the last return has no successor.
            if(prc.get(j)*100 > 0.1){
                if(prc.get(j+1)*100 > 0.1){
                    up_up = up_up+1;
                }else if(prc.get(j+1)*100 < -0.1){
                    up_down = up_down+1;
                }else{
                    up_unch = up_unch+1;
                }
            }else if(prc.get(j)*100 < -0.1){
                if(prc.get(j+1)*100 > 0.1){
                    down_up = down_up+1;
                }else if(prc.get(j+1)*100 < -0.1){
                    down_down = down_down+1;
                }else{
                    down_unch = down_unch+1;
                }
            }else{
                if(prc.get(j+1)*100 > 0.1){
                    unch_up = unch_up+1;
                }else if(prc.get(j+1)*100 < -0.1){
                    unch_down = unch_down+1;
                }else{
                    unch_unch = unch_unch+1;
                }
            }

        }
        
        // Row r holds the chance of moving from state r to each state, with columns in the order
        // Up, Down, Unch. A state that never occurs has a count of 0, so its row becomes NaN
        // (0.0/0.0). E.g. 40 up-up, 35 up-down and 25 up-unch over 100 up days give 0.40, 0.35 and
        // 0.25.
        double[][] transition = new double[][]{{up_up/up, up_down/up, up_unch/up},
                                               {down_up/down, down_down/down, down_unch/down},
                                               {unch_up/unch, unch_down/unch, unch_unch/unch}};
        hmm.setTransition_probability(transition);
        
        return hmm;
        
    }

}
