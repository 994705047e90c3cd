/*
 * Tests one indicator value at a bar against a threshold or the stock price, using Less, Greater
 * or exact equality.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import java.util.ArrayList;

public class Logic {
    /**
     * connection only sets the starting value of c: AND starts true and is combined with AND,
     * while any other value starts false and is combined with OR. With a single comparison, either
     * path gives that comparison's own result.
     */
    public static boolean evaluateLogic(ArrayList<Double> indicator, String compare, double trigger, double stock_price, int index, String connection) {
        boolean c = false;
        if(connection.compareToIgnoreCase("AND") == 0) {
            c = true;
            if (compare.compareToIgnoreCase("Less") == 0) {
                // A trigger of -1.0 means compare with stock_price, so an indicator of 95 against
                // a price of 100 gives true.
                if (trigger == -1.0) {
                    c &= indicator.get(index) < stock_price;
                } else {
                    c &= indicator.get(index) <  trigger;
                }
            } else if (compare.compareToIgnoreCase("Greater") == 0) {
                // For Greater the price signal is 1.0 instead, so a Greater threshold of exactly
                // 1.0 always compares with the price.
                if (trigger == 1.0) {
                    c &= indicator.get(index) > stock_price;
                } else {
                    c &= indicator.get(index) >  trigger;
                }
            } else { c &= indicator.get(index) == trigger; }
        } else {
            c = false;
            if (compare.compareToIgnoreCase("Less") == 0) {
                if (trigger == -1.0) {
                    c |= indicator.get(index) < stock_price;
                } else {
                    c |= indicator.get(index) <  trigger;
                }
            } else if (compare.compareToIgnoreCase("Greater") == 0) {
                if (trigger == 1.0) {
                    c |= indicator.get(index) > stock_price;
                } else {
                    c |= indicator.get(index) >  trigger;
                }
            } else { c |= indicator.get(index) == trigger; }
        } return c;
    }
}
