package com.evvetia.tradehawk.whatif.positiontab;

/**
 * Value of a what-if position at one price and date: theoretical value, profit or loss and the
 * greeks, summed over the position's legs.
 */
public class PositionResult {
	/**
	 * All fields start at 0.0, so a new result is a zero total that each leg's values can be added
	 * into.
	 */
	private double theo;
	private double pnl;
	private double delta;
	private double gamma;
	private double vegga;
	private double theta;
	private double rho;

	public double getTheo() {
		return theo;
	}

	public void setTheo(double theo) {
		this.theo = theo;
	}

	public double getPnl() {
		return pnl;
	}

	public void setPnl(double pnl) {
		this.pnl = pnl;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public double getVegga() {
		return vegga;
	}

	public void setVegga(double vegga) {
		this.vegga = vegga;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getRho() {
		return rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}
}
