package com.evvetia.tradehawk.whatif.markers;

import org.jfree.chart.plot.ValueMarker;

/**
 * Price marker on the what-if P&L chart that the user can drag; the URL names the marker record
 * it belongs to.
 */
public class MovingMarker extends ValueMarker {

	/**
	 * ValueMarker is serializable; a fixed id keeps saved markers readable after edits to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private boolean readyToMove;
	/**
	 * Names the marker record this marker belongs to; null until set.
	 */
	private String url;

	public MovingMarker(double value) {
		super(value);
	}

	public boolean isReadyToMove() {
		return readyToMove;
	}

	public void setReadyToMove(boolean readyToMove) {
		this.readyToMove = readyToMove;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
