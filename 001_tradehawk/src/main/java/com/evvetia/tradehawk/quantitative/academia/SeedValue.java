/*
 * Gives three closed-form starting guesses for implied volatility from prices, a rate and a time
 * value; each formula divides by days or its square root, so days must be positive.
 */
package com.evvetia.tradehawk.quantitative.academia;

import static java.lang.Math.*;

import com.evvetia.tradehawk.data.optionseries.OptionContract;

public class SeedValue {
	
	public synchronized double getManasterKoehler(OptionContract oc, double stock_price, double int_rate, double days) {
		
		double iv = 0;
		// The absolute value keeps the square root real; at the money with a zero rate, M and the
		// seed are both 0.
		double M = Math.abs(Math.log(stock_price/oc.getStrike()) + (int_rate * days));
		iv = sqrt(M * (2/days));
		
		return iv;
		
	}
	
	public synchronized double getBrennerSubranmanyam(double stock_price, double strike_price, double call_price, double int_rate, double days) {
		
		double iv = 0.;
		double S = strike_price * Math.exp(-int_rate * days);
		double X = sqrt(2 * PI);
		// With the Test inputs 2.82, 60, 0.067 and 0.25, the discounted strike is about 59.00 and
		// the result about 0.240.
		iv = (call_price * X) / (S * sqrt(days));
		
		return iv;
	}
		
	public synchronized double getCorradoMiller(OptionContract oc, 
										double stock_price, 
										double strike_price, 
										double option_price,
										double int_rate,
										double days) {
		
		double iv = 0.;
		
		if(oc.isCall()) {
			
			double X = strike_price * exp(-int_rate * days);
			double S = stock_price;
			
			// Only the strike is discounted; the stock price is used as is.
			double A = sqrt(2 * PI) / (S + X);
			double B = option_price - (((S - X) / 2));
			// If B² is below (S - X)²/π, raising to 0.5 returns NaN; the put branch differs only
			// in the sign inside B.
			double C = pow(pow(B, 2) - ((pow((S - X), 2)) / PI),.5);
			
			iv = (A * (B + C)) / sqrt(days);
			
		}else {
			
			double X = strike_price * exp(-int_rate * days);
			double S = stock_price;
			
			double A = sqrt(2 * PI) / (S + X);
			double B = option_price - (((X - S) / 2));
			double C = pow(pow(B, 2) - ((pow((X - S), 2)) / PI),.5);
			
			iv = (A * (B + C)) / sqrt(days);
			
		}
		
		return iv;
		
	}
}
