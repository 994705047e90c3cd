/*
 * Holds one chat message as public string fields and renders it as display text. toString picks
 * the layout from ID: 102 is plain text, 100 a single trade line, and 101 a spread with a header
 * and up to four legs. Any other ID gives an empty string.
 */
package com.evvetia.tradehawk.roomchat;

import com.evvetia.tradehawk.util.Util;

import java.text.SimpleDateFormat;

public class RoomChatMessage {

    public String WHEN;
    public String ACTION;
    public String PRICE;
    public String LS;
    public String SIZE;
    public String ID;
    public String SYMBOLS;
    public String NAME;
    public String SYMBOLS1;
    public String SYMBOLS2;
    public String SYMBOLS3;
    public String SYMBOLS4;
    public String SIZE1;
    public String SIZE2;
    public String SIZE3;
    public String SIZE4;
    public String LS1;
    public String LS2;
    public String LS4;
    public String LS3;
    public String SIDE;
    public String ACTION4;
    public String ACTION3;
    public String ACTION2;
    public String ACTION1;
    public String QTY;
    public String SPREAD;
    public String MESSAGE;

    public RoomChatMessage() {
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
        // ID is compared case-insensitively and must be non-null here.
        if (ID.equalsIgnoreCase("102")) {
            return NAME+"\n"+WHEN+"\n"+MESSAGE;
        } else if (ID.equalsIgnoreCase("100")) {
            // Symbol codes are shown through Util.getContractName.
            return NAME+"\n"+WHEN+"\n"+ACTION+ " "+LS+" "+SIZE+" "+Util.getContractName(SYMBOLS)+ " at "+PRICE;
        } else if (ID.equalsIgnoreCase("101")) {
            String result = NAME+"\n"+WHEN+"\n";
            result = result + SIDE + " " + QTY + " " + SPREAD + " at " + PRICE + "\n";
            // A leg is printed only when its SIZE field is set; with SIZE1 and SIZE3 set, lines
            // for legs 1 and 3 follow the header and leg 2 is skipped.
            if (SIZE1 != null) result = result+ACTION1+" "+LS1+" "+ SIZE1+" "+Util.getContractName(SYMBOLS1) + "\n";
            if (SIZE2 != null) result = result+ACTION2+" "+LS2+" "+ SIZE2+" "+Util.getContractName(SYMBOLS2)+ "\n";
            if (SIZE3 != null) result = result+ACTION3+" "+LS3+" "+ SIZE3+" "+Util.getContractName(SYMBOLS3) + "\n";
            if (SIZE4 != null) result = result+ACTION4+" "+LS4+" "+ SIZE4+" "+Util.getContractName(SYMBOLS4)+ "\n";
            return result;
            } else return "";
    }

}
