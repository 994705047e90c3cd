package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import javax.swing.table.TableModel;

/**
 * Second header row (OSMH2): the value shown for calls and puts around the strike column. Its
 * column width follows the option table's.
 */
public class OSTH2 extends OSTH {

	private static final long serialVersionUID = 1L;

	public OSTH2(TableModel m) {
		super(m);
	}

	public int getTheSize() {
		return theSize;
	}

	/**
	 * Takes effect at the next resizeColumns; columns are not resized here.
	 */
	public void setTheSize(int theSize) {
		this.theSize = theSize;
	}
}
