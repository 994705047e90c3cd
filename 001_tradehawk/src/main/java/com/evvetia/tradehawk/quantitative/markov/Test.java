/*
 * Runs the chain estimate for UVXY on implied volatility, Yang-Zhang volatility and closes, then
 * prints only the implied-volatility transition matrix, one row per line; the other two results
 * are discarded.
 */
package com.evvetia.tradehawk.quantitative.markov;

public class Test {

    public static void main(String[] args) {
        hiddenMarkovModelTest();

    }
    
    private static void hiddenMarkovModelTest(){
        HiddenMarkovModel hmm = new HiddenMarkovModel();
        HiddenMarkovModelParameters iv_jump = hmm.viterbiAlgo("UVXY",false,true);
        
        hmm.viterbiAlgo("UVXY",true,false);
        hmm.viterbiAlgo("UVXY",false,false);
        
        for(int i = 0; i < iv_jump.getTransition_probability().length; i++){
            System.out.println(java.util.Arrays.toString(iv_jump.getTransition_probability()[i]));
        }
    }

}
