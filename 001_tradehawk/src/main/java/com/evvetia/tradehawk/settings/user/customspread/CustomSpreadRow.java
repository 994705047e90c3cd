/*
 * Mutable bean for one leg of a custom spread: quantity, expiration, strike value, call/put type,
 * buy/sell side and how the strike value is measured. SpreadEditorPanel binds each instance to one
 * row of its grid and writes control changes straight into it.
 */
package com.evvetia.tradehawk.settings.user.customspread;

public class CustomSpreadRow {
    private int quantity;
    private int expiration;
    /**
     * Holds a whole number in the strike and delta modes and a fractional amount in dollar mode.
     */
    private double stikeChoice;
    private String type;
    private String side;
    private String strikeOption;

    public CustomSpreadRow(){

    }
    /**
     * The strike value comes in as an int and is widened into the double field, so only
     * setStikeChoice can set a fractional dollar amount.
     */
    public CustomSpreadRow(int quantity, int expiration, int stikeChoice, String type, String side, String strikeOption){
        this.quantity = quantity;
        this.expiration = expiration;
        this.stikeChoice=stikeChoice;
        this.type=type;
        this.side=side;
        this.strikeOption = strikeOption;
    }

    public String getStrikeOption() {
        return strikeOption;
    }

    public void setStrikeOption(String strikeOption) {
        this.strikeOption = strikeOption;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getExpiration() {
        return expiration;
    }

    public double getStikeChoice() {
        return stikeChoice;
    }

    public String getType() { return type; }

    public String getSide() {
        return side;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public void setStikeChoice(double stikeChoice) {
        this.stikeChoice = stikeChoice;
    }

    public void setType(String type) { this.type = type; }

    public void setSide(String side) {
        this.side = side;
    }

}
