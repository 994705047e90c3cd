package com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions;

import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;

/**
 * Holds one Position of the account, as TradeHawkOrder holds an Order; the field stays null until
 * setPosition is called.
 */
public class TradeHawkPosition {
	/**
	 * Package-private, so classes of this package can set it directly as well as through
	 * setPosition.
	 */
	Position position;

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

}
