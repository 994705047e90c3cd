/*
 * Plain holder that ties a CustomSpread to a symbol, a root and an expiration kept as text. There
 * is no constructor with arguments, so every field stays null until its setter is called.
 */
package com.evvetia.tradehawk.settings.user.customspread;

import com.evvetia.tradehawk.util.CustomSpread;

public class SelectedOPCustomSpreadRow {
    /**
     * Only a getter and setter touch this field; nothing here validates it or derives it from the
     * other fields.
     */
    private CustomSpread customSpread;
    private String symbol;
    private String root;
    private String expirationString;

    public String getSymbol() {
        return symbol;
    }

    public String getExpirationString() {
        return expirationString;
    }

    public void setExpirationString(String expirationString) {
        this.expirationString = expirationString;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public CustomSpread getCustomSpread() {
        return customSpread;
    }

    public void setCustomSpread(CustomSpread customSpread) {
        this.customSpread = customSpread;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }
}
