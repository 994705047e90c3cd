package com.evvetia.tradehawk.test.spyros;

/**
 * One colour read from a skin file: red, green and blue, 0..255.
 */
public class RGB1 {

	public int color1;
	public int color2;
	public int color3;

	/**
	 * The constructor stores red, green and blue in that order and does not check the 0..255
	 * range.
	 */
	public RGB1(int red, int green, int blue) {
		this.color1 = red;
		this.color2 = green;
		this.color3 = blue;
	}
}
