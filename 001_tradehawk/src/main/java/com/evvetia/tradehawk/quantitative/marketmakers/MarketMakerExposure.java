/*
 * Turns an option chain into per-strike exposure figures in two stages:
 * computeMarketMakerParameters gathers expiries, strikes, open interest and Black-Scholes
 * second-order Greeks into a MarketMakerParameters, and getSecondOrderExposure reads that object
 * back to weight the Greeks by open interest and by a put/call volatility imbalance. Both stages
 * index everything as [expiration][strike position], so every nested list they read must line up
 * with the strikes kept in the first stage. Neither method keeps state between calls; each call
 * builds fresh lists and returns a new result object.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesObject;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class MarketMakerExposure {

    public MarketMakerExposure() {

    }

    /**
     * Walks the expirations in the order os returns them, building one inner list per expiration,
     * then evaluates Greeks for each kept strike. call_vol and put_vol are stored as given and
     * must hold, for each expiration i, one value per non-fake strike in the same order, because
     * call_vol.get(i).get(j) is read against strikes.get(i).get(j).
     */
    public synchronized MarketMakerParameters computeMarketMakerParameters(OptionSeries os, ArrayList<ArrayList<Double>> call_vol, ArrayList<ArrayList<Double>> put_vol, double stock_price) {
        MarketMakerParameters par = new MarketMakerParameters();
        par.setStock_price(stock_price);
        ArrayList<Double> expiry = new ArrayList<Double>();
        ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Integer>> call_open_interest = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer>> put_open_interest = new ArrayList<ArrayList<Integer>>();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<Double> atm_call_price = new ArrayList<Double>();

        for (OptionExpiration e : os.getExpirations()) {
            long today = System.currentTimeMillis();
            Date expiration = e.getDateExpiration();
            // Milliseconds until expiration are divided by 86,400,000 ms per day and then by 365
            // to give a year fraction, so 73 days yields 0.2. An expiration already past gives a
            // negative value, and the clock is read again for each expiration.
            double days = (expiration.getTime() - today) / 86400000d;
            expiry.add(days / 365);
            ArrayList<Double> strike = new ArrayList<Double>();
            ArrayList<Integer> call_oi = new ArrayList<Integer>();
            ArrayList<Integer> put_oi = new ArrayList<Integer>();
            double atm_bid = e.getAtmOptionPair().getCall().getBid();
            double atm_ask = e.getAtmOptionPair().getCall().getAsk();
            double atm_mid = (atm_bid + atm_ask) / 2;
            atm_call_price.add(atm_mid);
            keys.add(e.getStrExpiration());

            for (OptionPair p : e.getExpiration()) {
                // A pair whose call is marked fake is dropped together with its put, so strikes,
                // call OI and put OI stay the same length for each expiration.
                if (!p.getCall().isFake()) {
                    strike.add(p.getCall().getStrike());
                    call_oi.add((int) p.getCall().getOpenInterest());
                    put_oi.add((int) p.getPut().getOpenInterest());
                }
            }
            strikes.add(strike);
            call_open_interest.add(call_oi);
            put_open_interest.add(put_oi);
        }
        par.setDte(expiry);
        par.setStrikes(strikes);
        par.setCall_iv(call_vol);
        par.setCall_oi(call_open_interest);
        par.setPut_iv(put_vol);
        par.setPut_oi(put_open_interest);
        // Stock price, drift 0.01 and zero dividends are set once, while days, strike and
        // volatility on bs_p are overwritten before each secondOrderGreeks call, so one parameter
        // object is reused across the whole grid.
        BlackScholes bs = new BlackScholes();
        BlackScholesParameters bs_p = new BlackScholesParameters();

        bs_p.stock_price = stock_price;
        bs_p.stochastic_drift = 0.01;
        bs_p.dividends = 0;

        ArrayList<ArrayList<Double>> gammas = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> vannas = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> call_charms = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> put_charms = new ArrayList<ArrayList<Double>>();

        for (int i = 0; i < strikes.size(); i++) {
            bs_p.days = expiry.get(i);
            ArrayList<Double> g = new ArrayList<Double>();
            ArrayList<Double> v = new ArrayList<Double>();
            ArrayList<Double> cc = new ArrayList<Double>();
            ArrayList<Double> pc = new ArrayList<Double>();
            for (int j = 0; j < strikes.get(i).size(); j++) {
                bs_p.strike_price = strikes.get(i).get(j);
                // Only the call volatility enters the Greek evaluation here; put_vol is used later
                // only through its open-interest-weighted mean in getSecondOrderExposure.
                bs_p.implied_volatility = call_vol.get(i).get(j);
                BlackScholesObject bs_greeks = bs.secondOrderGreeks(bs_p);
                g.add(bs_greeks.gamma);
                v.add(bs_greeks.vanna);
                // Both charm values are divided by 252 before they are stored; gamma and vanna are
                // stored unscaled.
                cc.add(bs_greeks.call_charm / 252);
                pc.add(bs_greeks.put_charm / 252);
            }
            gammas.add(g);
            vannas.add(v);
            call_charms.add(cc);
            put_charms.add(pc);
        }
        // Call and put gamma receive the same list object, as do call and put vanna, so the put
        // and call terms in getSecondOrderExposure use identical Greeks and differ only by open
        // interest and weight.
        par.setCall_gamma(gammas);
        par.setPut_gamma(gammas);
        par.setCall_vanna(vannas);
        par.setPut_vanna(vannas);
        par.setCall_charm(call_charms);
        par.setPut_charm(put_charms);
        par.setExpirations(keys);
        return par;
    }

    /**
     * For each expiration, computes open-interest-weighted call and put volatility and the
     * imbalance put/(put+call), then gives each strike the difference between put Greek × put OI ×
     * imbalance and call Greek × call OI × (1 − imbalance). Example: put_vol 0.3 and call_vol 0.2
     * give imbalance 0.6; with gamma 0.05 on both sides, call OI 100 and put OI 200, calls = 2 and
     * puts = 6, so the call<put branch stores 2 − 6 = −4.
     */
    public synchronized MarketMakerObj getSecondOrderExposure(MarketMakerParameters p) {
        MarketMakerObj mm = new MarketMakerObj();

        double vol_imbalance = 0;
        MarketMakerMath m = new MarketMakerMath();

        ArrayList<Double> vol_skew = new ArrayList<Double>();
        ArrayList<Double> call_vols = new ArrayList<Double>();
        ArrayList<Double> put_vols = new ArrayList<Double>();
        ArrayList<ArrayList<Double>> gamma_exposure = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> vanna_exposure = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> charm_exposure = new ArrayList<ArrayList<Double>>();

        Map<String, ArrayList<Double>> strikesMap = new TreeMap<String, ArrayList<Double>>();
        Map<String, ArrayList<Double>> gamma_exposureMap = new TreeMap<String, ArrayList<Double>>();
        Map<String, ArrayList<Double>> vanna_exposureMap = new TreeMap<String, ArrayList<Double>>();
        Map<String, ArrayList<Double>> charm_exposureMap = new TreeMap<String, ArrayList<Double>>();

        // The loop count comes from call_iv, so p must hold at least that many entries in call_oi,
        // put_iv, put_oi, strikes, each Greek list and expirations, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < p.getCall_iv().size(); i++) {
            double call_vol = m.weightedVol(p.getCall_iv().get(i), p.getCall_oi().get(i));
            call_vols.add(call_vol);
            double put_vol = m.weightedVol(p.getPut_iv().get(i), p.getPut_oi().get(i));
            put_vols.add(put_vol);
            vol_imbalance = m.volImbalance(put_vol, call_vol);
            vol_skew.add(vol_imbalance);
            ArrayList<Double> gamma = new ArrayList<Double>();
            ArrayList<Double> vanna = new ArrayList<Double>();
            ArrayList<Double> charm = new ArrayList<Double>();
            double puts = 0;
            double calls = 0;
            // The term of the side with the higher weighted volatility is the one subtracted: puts
            // − calls when calls are higher, calls − puts in the next branch when puts are higher.
            if (call_vol > put_vol) {

                for (int j = 0; j < p.getStrikes().get(i).size(); j++) {
                    puts = p.getPut_gamma().get(i).get(j) * p.getPut_oi().get(i).get(j) * vol_imbalance;
                    calls = p.getCall_gamma().get(i).get(j) * p.getCall_oi().get(i).get(j) * (1 - vol_imbalance);
                    gamma.add(puts - calls);
                    puts = p.getPut_vanna().get(i).get(j) * p.getPut_oi().get(i).get(j) * vol_imbalance;
                    calls = p.getCall_vanna().get(i).get(j) * p.getCall_oi().get(i).get(j) * (1 - vol_imbalance);
                    vanna.add(puts - calls);
                    puts = p.getPut_charm().get(i).get(j) * p.getPut_oi().get(i).get(j) * vol_imbalance;
                    calls = p.getCall_charm().get(i).get(j) * p.getCall_oi().get(i).get(j) * (1 - vol_imbalance);
                    charm.add(puts - calls);
                }

            } else if (call_vol < put_vol) {

                for (int k = 0; k < p.getStrikes().get(i).size(); k++) {
                    puts = p.getPut_gamma().get(i).get(k) * p.getPut_oi().get(i).get(k) * vol_imbalance;
                    calls = p.getCall_gamma().get(i).get(k) * p.getCall_oi().get(i).get(k) * (1 - vol_imbalance);
                    gamma.add(calls - puts);
                    puts = p.getPut_vanna().get(i).get(k) * p.getPut_oi().get(i).get(k) * vol_imbalance;
                    calls = p.getCall_vanna().get(i).get(k) * p.getCall_oi().get(i).get(k) * (1 - vol_imbalance);
                    vanna.add(calls - puts);
                    puts = p.getPut_charm().get(i).get(k) * p.getPut_oi().get(i).get(k) * vol_imbalance;
                    calls = p.getCall_charm().get(i).get(k) * p.getCall_oi().get(i).get(k) * (1 - vol_imbalance);
                    charm.add(calls - puts);
                }
            } //end if
            else {
                for (int k = 0; k < p.getStrikes().get(i).size(); k++) {
                    gamma.add(0.);
                    vanna.add(0.);
                    charm.add(0.);
                }
            }
            gamma_exposure.add(gamma);
            vanna_exposure.add(vanna);
            charm_exposure.add(charm);

            // The TreeMaps are keyed by expiration string, so they iterate in string order rather
            // than list order, and a repeated key keeps only the last expiration's lists. Map
            // values are the same list objects as in the indexed outputs, and strikesMap holds p's
            // own strike lists.
            String key = p.getExpirations().get(i);

            strikesMap.put(key, p.getStrikes().get(i));
            gamma_exposureMap.put(key, gamma);
            vanna_exposureMap.put(key, vanna);
            charm_exposureMap.put(key, charm);

        }
        // expiry is p's dte list itself, not a copy, so clearing either object's list empties
        // both. The result's strikes field is not set here; strikes per expiration reach it only
        // through strikesMap.
        mm.setExpiry(p.getDte());
        mm.setVol_imbalance(vol_skew);
        mm.setGamma_exposure(gamma_exposure);
        mm.setVanna_exposure(vanna_exposure);
        mm.setCharm_exposure(charm_exposure);

        mm.setStrikesMap(strikesMap);
        mm.setGamma_exposureMap(gamma_exposureMap);
        mm.setVanna_exposureMap(vanna_exposureMap);
        mm.setCharm_exposureMap(charm_exposureMap);

        return mm;
    }
}
