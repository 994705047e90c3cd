/*
 * Collects implied volatilities from an option series, one inner list per expiration in series
 * order, holding call or put values from its non-fake contracts.
 */
package com.evvetia.tradehawk.stockstats;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;

import java.util.ArrayList;

public class VolParameters
{

	/**
	 * Inner lists can differ in length because fake calls are skipped, so positions do not line up
	 * with strikes.
	 */
	public synchronized ArrayList<ArrayList<Double>> getCallImpliedVolatility(OptionSeries os, double stock_price)
	{

		ArrayList<ArrayList<Double>> iVol = new ArrayList<ArrayList<Double>>();

		for (OptionExpiration exp : os.getExpirations())
		{

			ArrayList<Double> temp = new ArrayList<Double>();

			for (OptionPair op : exp.getExpiration())
			{

				if (!op.getCall().isFake())
				{

					temp.add(op.getCall().getIvol());

				}

			}

			iVol.add(temp);

		}

		return iVol;

	}


	/**
	 * Mirrors the call method but filters on the put's fake flag.
	 */
	public synchronized ArrayList<ArrayList<Double>> getPutImpliedVolatility(OptionSeries os, double stock_price)
	{

		ArrayList<ArrayList<Double>> iVol = new ArrayList<ArrayList<Double>>();

		for (OptionExpiration exp : os.getExpirations())
		{

			ArrayList<Double> temp = new ArrayList<Double>();

			for (OptionPair op : exp.getExpiration())
			{

				if (!op.getPut().isFake())
				{

					temp.add(op.getPut().getIvol());

				}

			}

			iVol.add(temp);

		}

		return iVol;

	}



}
