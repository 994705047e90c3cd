package com.evvetia.tradehawk.quantitative.regression;

/**
 * Result of PolynomialRegression: the coefficients of each fit in ascending power (constant
 * first) and the range of the independent percentage returns.
 */
public class PolynomialRegressionObj {
	/**
	 * Each array holds degree + 1 coefficients, so linear has 2, quadratic 3 and cubic 4. For
	 * example, quadratic {c0, c1, c2} gives y = c0 + c1·x + c2·x².
	 */
	private double[] linear;
	private double[] quadratic;
	private double[] cubic;
	/**
	 * min and max bound the x values the fits were made on.
	 */
	private double min;
	private double max;

	public double[] getLinear() {
		return linear;
	}

	public void setLinear(double[] linear) {
		this.linear = linear;
	}

	public double[] getQuadratic() {
		return quadratic;
	}

	public void setQuadratic(double[] quadratic) {
		this.quadratic = quadratic;
	}

	public double[] getCubic() {
		return cubic;
	}

	public void setCubic(double[] cubic) {
		this.cubic = cubic;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}
}
