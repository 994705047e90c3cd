/*
 * Holds the option grid's display settings and builds its table columns. Fields marked @Expose are
 * written and read by Gson when it is set to skip fields without that annotation. The constructor
 * first builds the master list of 43 columns and then derives each built-in layout from it. Each
 * layout is a copy of the master list with visibility switched on by column name, stored in a
 * name-keyed map. When a stored layout's length differs from the master list, getLayout and
 * reconcileNewColumns line it up by position and copy display properties from same-named columns.
 */
package com.evvetia.tradehawk.settings.user.optiongridsettings;

import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.optionsgrid.ExpirationRecord;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OptionGridSettings {
    /**
     * Plain int mode with default 0; no code here gives its values a meaning.
     */
    @Expose
    private int gridOrientation = 0;
    @Expose
    private String gridLayout = "Simple";
    @Expose
    private Map<String, ArrayList<THColumnInfo>> layouts = new TreeMap<>();
    @Expose
    private ArrayList<THColumnInfo> columnList;
    @Expose
    private int expirations = 0;
    @Expose
    private int numberOfStrikesToDisplay = 10;
    @Expose
    private ArrayList<ExpirationRecord> selectedExpirations;
    @Expose
    private int shadeMode = 0;
    @Expose
    private double shadedDelta = 80.0;
    @Expose
    private boolean normalizeGrid = true;
    @Expose
    private String gridSymbol = "QQQ";
    @Expose
    private boolean singleExpiration = true;
    @Expose
    private boolean realTimeUpdates = true;
    @Expose
    private List<String> symbolList = new ArrayList<>();
    private List<String> userSymbolList = new ArrayList<>();

    public static final String systemLayouts="Simple,Markets,Greeks,Trade";
    /**
     * Static, so every instance shares it; each constructor call appends the built-in names again.
     */
    public static ArrayList<String> systemLayoutsArray=new ArrayList<>();
    /**
     * Column positions: the call side holds 0–20, Strike is 21 and the put side holds 22–42.
     * Spread Leg and RV sit next to Strike on both sides, and prepareColumnInfo uses each value as
     * both the list index and the order.
     */
    public static final int CALLBIDCOLUMN = 0;
    public static final int CALL_THEO_COLUMN = 1;
    public static final int CALLASKCOLUMN = 2;
    public static final int CALL_DELTA_COLUMN = 3;
    public static final int CALL_GAMMA_COLUMN = 4;
    public static final int CALL_VEGA_COLUMN = 5;
    public static final int CALL_THETA_COLUMN = 6;
    public static final int CALL_RHO_COLUMN = 7;
    public static final int CALL_OI_COLUMN = 8;
    public static final int CALL_IVOL_COLUMN = 9;
    public static final int CALL_POS_COLUMN = 10;
    public static final int CALL_CHG_COLUMN = 11;
    public static final int CALL_OPEN_COLUMN = 12;
    public static final int CALL_HIGH_COLUMN = 13;
    public static final int CALL_LOW_COLUMN = 14;
    public static final int CALL_CLOSE_COLUMN = 15;
    public static final int CALL_EXTRINSIC_COLUMN = 16;
    public static final int CALL_INTRINSIC_COLUMN = 17;
    public static final int CALL_VOLUME_COLUMN = 18;
    public static final int CALL_RV_COLUMN = 19;
    public static final int CALLSPREADLEGCOLUMN = 20;
    public static final int STRIKECOLUMN = 21;
    public static final int PUTSPREADLEGCOLUMN = 22;
    public static final int PUT_RV_COLUMN = 23;
    public static final int PUTBIDCOLUMN = 24;
    public static final int PUT_THEO_COLUMN = 25;
    public static final int PUTASKCOLUMN = 26;
    public static final int PUT_DELTA_COLUMN = 27;
    public static final int PUT_GAMMA_COLUMN = 28;
    public static final int PUT_VEGA_COLUMN = 29;
    public static final int PUT_THETA_COLUMN = 30;
    public static final int PUT_RHO_COLUMN = 31;
    public static final int PUT_OI_COLUMN = 32;
    public static final int PUT_IVOL_COLUMN = 33;
    public static final int PUT_POS_COLUMN = 34;
    public static final int PUT_CHG_COLUMN = 35;
    public static final int PUT_OPEN_COLUMN = 36;
    public static final int PUT_HIGH_COLUMN = 37;
    public static final int PUT_LOW_COLUMN = 38;
    public static final int PUT_CLOSE_COLUMN = 39;
    public static final int PUT_EXTRINSIC_COLUMN = 40;
    public static final int PUT_INTRINSIC_COLUMN = 41;
    public static final int PUT_VOLUME_COLUMN = 42;

    /**
     * Order matters: columnList must exist before loadLayouts, because every layout builder copies
     * from it. When Gson creates an instance through this no-arg constructor, any stored fields
     * found in the JSON then replace these defaults, including the layouts map.
     */
    public OptionGridSettings() {
        setSelectedExpirations(new ArrayList<>());
        columnList = createColumns();
        loadLayouts();
        systemLayoutsArray.add("Greeks");
        systemLayoutsArray.add("Markets");
        systemLayoutsArray.add("Simple");
        systemLayoutsArray.add("Trade");
        // loadLayouts checks the same flag, so the Oasis name, the Oasis layout and this default
        // all appear together.
        if (Util.isTraderOasis) {
            systemLayoutsArray.add("Oasis");
            gridLayout = "Oasis";
        }
    }

    /**
     * Rebuilds the master list and resets the built-in layouts, so only layouts under other names
     * can still differ in length. Any layout whose length differs is rebuilt in place by position,
     * and then the user is notified.
     */
    public void reconcileNewColumns() {
        columnList = createColumns();
        loadLayouts();
        // Only the lengths are compared, so a layout of the right length whose columns are in
        // another order returns early without changes.
        boolean foundDif=false;
        for (ArrayList<THColumnInfo> list : layouts.values()) {
            if (list.size() != columnList.size()) {
                foundDif=true;
            }
        }
        if(!foundDif){ //the layout lists are the same size.
            return;
        }
        List<THColumnInfo> newColumnList = new ArrayList<>();
        System.out.println("columns size " + columnList.size());
        for (Map.Entry<String, ArrayList<THColumnInfo>> entry : layouts.entrySet()) {
            ArrayList<THColumnInfo> list = entry.getValue();
            System.out.println(entry.getKey());
            newColumnList=new ArrayList<>();

            // Example: a stored layout of 41 columns against 43 master columns. Positions 0–40 are
            // compared by name, and positions 41 and 42 become fresh copies of the master columns.
            for (int i = 0; i < columnList.size(); i++) {
                if (i >= list.size()) {
                    newColumnList.add(new THColumnInfo(columnList.get(i)));

                } else if (!list.get(i).getName().equalsIgnoreCase(columnList.get(i).getName())) {
                    THColumnInfo column = new THColumnInfo(columnList.get(i));
                    updateProperties(column, list);
                    newColumnList.add(i, column);
                } else {
                    newColumnList.add(i, new THColumnInfo(list.get(i)));
                }
            }

            // Resets each order to the master value, which equals its index, so the rebuilt list
            // always reads 0, 1, 2 … 42.
            for (int i = 0; i < columnList.size(); i++) {
                newColumnList.get(i).setOrder(columnList.get(i).getOrder());
            }
            // Clears and refills the same ArrayList instead of replacing it, so the map entry and
            // any other holder of that list see the new contents.
            list.clear();
            list.addAll(newColumnList);
        }
        // The notification is a Swing call, so it runs on the event dispatch thread; any exception
        // it throws goes to Util.handleException. It is reached only when some layout length
        // differed.
        CoreSwingUtils.invokeOnEventDispatchThread ( new Runnable ()
        {
            public void run ()
            {
                try {
                    NotificationManager.showNotification("New Option Grid columns are available.\nYour custom grid layouts may need to be setup again.\n" +
                            "Please open the Grid settings and verify and save again any custom layouts.");
                } catch (Exception e) {
                    Util.handleException(e);
                }
            }
        } );
    }

    /**
     * Copies the listed display properties from the first entry whose name matches ignoring case;
     * name, order and id stay as the master set them. Call and put columns share names such as
     * Bid, so a match always takes the call-side entry. With no match the column keeps the master
     * defaults.
     */
    private void updateProperties(THColumnInfo column, ArrayList<THColumnInfo> list) {
        for (THColumnInfo col : list) {
            if(!col.getName().equalsIgnoreCase(column.getName())) continue;
            column.setIsVisible(col.getIsVisible());
            column.setToolTip(col.getToolTip());
            column.setFont(col.getFont());
            column.setWidth(col.getWidth());
            column.setForegroundColor(col.getForegroundColor());
            column.setBackgroundColor(col.getBackgroundColor());
            column.setPositiveForeground(col.getPositiveForeground());
            column.setPositiveBackground(col.getPositiveBackground());
            column.setNegativeForeground(col.getNegativeForeground());
            column.setNegativeBackground(col.getNegativeBackground());
            column.setAlert1Foreground(col.getAlert1Foreground());
            column.setAlert1backGround(col.getAlert1backGround());
            break;
        }
    }

    /**
     * put replaces only these built-in keys; layouts stored under other names stay as they are.
     */
    private void loadLayouts() {
        layouts.put("Simple", createSimpleTradingColumns());
        layouts.put("Markets", createMarketsColumns());
        layouts.put("Greeks", createGreeksColumns());
        layouts.put("Trade", createCustomColumns());
        if(Util.isTraderOasis) {
            layouts.put("Oasis", createOasisColumns());
        }
    }

    public ArrayList<String> getLayoutsList() {
        ArrayList<String> result = new ArrayList<>();
        for (Map.Entry<String, ArrayList<THColumnInfo>> entry : layouts.entrySet()) {
            result.add(entry.getKey());
        }
        return result;
    }


    /**
     * Each column's list index equals its order constant. Strike is the only column given its own
     * background colour; all others keep the THColumnInfo defaults apart from width.
     */
    private ArrayList<THColumnInfo> createColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<>();
        THColumnInfo info = prepareColumnInfo("Bid", CALLBIDCOLUMN);
        data.add(info);
        info = prepareColumnInfo("Theo", CALL_THEO_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Ask", CALLASKCOLUMN);
        data.add(info);
        info = prepareColumnInfo("Delta", CALL_DELTA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Gamma", CALL_GAMMA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Vega", CALL_VEGA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Theta", CALL_THETA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Rho", CALL_RHO_COLUMN);
        data.add(info);
        info = prepareColumnInfo("OI", CALL_OI_COLUMN);
        data.add(info);
        info = prepareColumnInfo("iVol", CALL_IVOL_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Pos", CALL_POS_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Chg", CALL_CHG_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Open", CALL_OPEN_COLUMN);
        data.add(info);
        info = prepareColumnInfo("High", CALL_HIGH_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Low", CALL_LOW_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Close", CALL_CLOSE_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Extrinsic", CALL_EXTRINSIC_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Intrinsic", CALL_INTRINSIC_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Volume", CALL_VOLUME_COLUMN);
        data.add(info);
        info = prepareColumnInfo("RV", CALL_RV_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Spread Leg", CALLSPREADLEGCOLUMN);
        data.add(info);
        info = prepareColumnInfo("Strike", STRIKECOLUMN);
        info.setBackgroundColor(new Color(53,60,71));
        data.add(info);
        info = prepareColumnInfo("Spread Leg", PUTSPREADLEGCOLUMN);
        data.add(info);
        info = prepareColumnInfo("RV", PUT_RV_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Bid", PUTBIDCOLUMN);
        data.add(info);
        info = prepareColumnInfo("Theo", PUT_THEO_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Ask", PUTASKCOLUMN);
        data.add(info);
        info = prepareColumnInfo("Delta", PUT_DELTA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Gamma", PUT_GAMMA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Vega", PUT_VEGA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Theta", PUT_THETA_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Rho", PUT_RHO_COLUMN);
        data.add(info);
        info = prepareColumnInfo("OI", PUT_OI_COLUMN);
        data.add(info);
        info = prepareColumnInfo("iVol", PUT_IVOL_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Pos", PUT_POS_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Chg", PUT_CHG_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Open", PUT_OPEN_COLUMN);
        data.add(info);
        info = prepareColumnInfo("High", PUT_HIGH_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Low", PUT_LOW_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Close", PUT_CLOSE_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Extrinsic", PUT_EXTRINSIC_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Intrinsic", PUT_INTRINSIC_COLUMN);
        data.add(info);
        info = prepareColumnInfo("Volume", PUT_VOLUME_COLUMN);
        data.add(info);

        return data;
    }

    /**
     * Every column starts 60 wide; the order argument is the position constant passed in.
     */
    public THColumnInfo prepareColumnInfo(String name, int order) {
        THColumnInfo info = new THColumnInfo();
        info.setName(name);
        info.setWidth(60);
        info.setOrder(order);
        return info;
    }


    /**
     * Builds the layout stored as Simple. Each master column is copied and hidden, and then kept
     * visible only if its name matches. Both call and put columns share these names, so the two
     * sides always match each other.
     */
    private ArrayList<THColumnInfo> createSimpleTradingColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<>();
        for (THColumnInfo c : columnList) {
            THColumnInfo info = new THColumnInfo(c);
            info.setIsVisible(false);
            if (info.getName().equalsIgnoreCase("Strike")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Bid")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Ask")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Pos")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Chg")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Spread Leg")) info.setIsVisible(true);
            data.add(info);
        }
        return data;
    }
    /**
     * Stored under the Trade key in loadLayouts.
     */
    private ArrayList<THColumnInfo> createCustomColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<>();
        for (THColumnInfo c : columnList) {
            THColumnInfo info = new THColumnInfo(c);
            info.setIsVisible(false);
            if (info.getName().equalsIgnoreCase("Strike")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Bid")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Theo")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Ask")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Delta")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("iVol")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Chg")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Extrinsic")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Intrinsic")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Spread Leg")) info.setIsVisible(true);
            data.add(info);
        }
        return data;
    }

    /**
     * Shows Strike, the quotes and every Greek on both sides of the grid.
     */
    private ArrayList<THColumnInfo> createGreeksColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<>();
        for (THColumnInfo c : columnList) {
            THColumnInfo info = new THColumnInfo(c);
            info.setIsVisible(false);
            if (info.getName().equalsIgnoreCase("Strike")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Bid")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Theo")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Ask")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Delta")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Gamma")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Vega")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Theta")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Rho")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("iVol")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Spread Leg")) info.setIsVisible(true);
            data.add(info);
        }
        return data;
    }

    /**
     * Unlike the other builders, this one does not show Spread Leg.
     */
    private ArrayList<THColumnInfo> createOasisColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<>();
        for (THColumnInfo c : columnList) {
            THColumnInfo info = new THColumnInfo(c);
            info.setIsVisible(false);
            if (info.getName().equalsIgnoreCase("Strike")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Bid")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Ask")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Delta")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Theta")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("OI")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("iVol")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Extrinsic")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Volume")) info.setIsVisible(true);
            data.add(info);
        }
        return data;
    }

    /**
     * Shows the session price columns (Open, High, Low, Close), Chg and Volume alongside the
     * quotes.
     */
    private ArrayList<THColumnInfo> createMarketsColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<>();
        for (THColumnInfo c : columnList) {
            THColumnInfo info = new THColumnInfo(c);
            info.setIsVisible(false);
            if (info.getName().equalsIgnoreCase("Strike")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Bid")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Ask")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("OI")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Open")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("High")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Low")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Close")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Chg")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Volume")) info.setIsVisible(true);
            if (info.getName().equalsIgnoreCase("Spread Leg")) info.setIsVisible(true);
            data.add(info);
        }
        return data;
    }

    /**
     * The null check is needed because getLayout dereferences the stored list without checking it.
     */
    public ArrayList<THColumnInfo> getSelectedLayout() {
        return layouts.get(gridLayout)==null? new ArrayList<>():getLayout(gridLayout);
    }
    
    /**
     * Precondition: s must be a key in layouts, or actualList is null and the size call throws.
     * When the length matches, the stored list itself is returned, so callers editing it change
     * the stored layout. Otherwise the result is a new list aligned to the master list in the same
     * way as reconcileNewColumns, and the map is left as it is. A stored list longer than the
     * master list is cut to the master length.
     */
    public ArrayList<THColumnInfo> getLayout(String s) {
        ArrayList<THColumnInfo> list=new ArrayList<>();
        ArrayList<THColumnInfo> actualList = layouts.get(s);
        if(actualList.size()==columnList.size()) return actualList; //we dont need to edit the list.
        for (int i = 0; i < columnList.size(); i++) {
            if (i >= actualList.size()) {
                list.add(new THColumnInfo(columnList.get(i)));

            } else if (!actualList.get(i).getName().equalsIgnoreCase(columnList.get(i).getName())) {
                THColumnInfo column = new THColumnInfo(columnList.get(i));
                updateProperties(column, actualList);
                list.add(i, column);
            } else {
                // Keeps the stored object itself rather than a copy, so the setOrder loop below
                // also changes the order on the stored entries.
                list.add(i, actualList.get(i));
            }
        }

        for (int i = 0; i < columnList.size(); i++) {
            list.get(i).setOrder(columnList.get(i).getOrder());
        }
        return list;
    }

    /**
     * Matches ignoring case; an empty list returns false.
     */
    public boolean checkForStrike(ArrayList<THColumnInfo> actualList) {
        for (THColumnInfo thColumnInfo : actualList) {
            if (thColumnInfo.getName().equalsIgnoreCase("Strike")) return true;
        }
        return false;
    }

    /**
     * Compares names with exact case, unlike the other checks here. Because call and put columns
     * share names, a Bid column matches either side's Bid.
     */
    public boolean checkForCol(THColumnInfo col, List<THColumnInfo> selectedCols) {
        for (THColumnInfo selCol : selectedCols) {
            if (col.getName().equals(selCol.getName())) return true;
        }
        return false;
    }

    /**
     * Copies only id, name, width, order and background colour; fonts, tooltip and the other
     * colours stay at the THColumnInfo defaults, and the copy is always hidden.
     */
    public THColumnInfo getNewColumnInfo(THColumnInfo thColumnInfo) {
        THColumnInfo thInfo = new THColumnInfo();
        thInfo.setId(thColumnInfo.getId());
        thInfo.setName(thColumnInfo.getName());
        thInfo.setWidth(thColumnInfo.getWidth());
        thInfo.setOrder(thColumnInfo.getOrder());
        thInfo.setBackgroundColor(thColumnInfo.getBackgroundColor());
        thInfo.setIsVisible(false);
        return thInfo;
    }


    public int getGridOrientation() {
        return gridOrientation;
    }

    public void setGridOrientation(int gridOrientation) {
        this.gridOrientation = gridOrientation;
    }

    public String getGridLayout() {
        return gridLayout;
    }

    public void setGridLayout(String gridLayout) {
        this.gridLayout = gridLayout;
    }

    public int getExpirations() {
        return expirations;
    }

    public void setExpirations(int expirations) {
        this.expirations = expirations;
    }

    public int getNumberOfStrikesToDisplay() {
        return numberOfStrikesToDisplay;
    }

    public void setNumberOfStrikesToDisplay(int numberOfStrikesToDisplay) {
        this.numberOfStrikesToDisplay = numberOfStrikesToDisplay;
    }

    public ArrayList<ExpirationRecord> getSelectedExpirations() {
        return selectedExpirations;
    }

    public void setSelectedExpirations(ArrayList<ExpirationRecord> selectedExpirations) {
        this.selectedExpirations = selectedExpirations;
    }

    public int getShadeMode() {
        return shadeMode;
    }

    public void setShadeMode(int shadeMode) {
        this.shadeMode = shadeMode;
    }

    public double getShadedDelta() {
        return shadedDelta;
    }

    public void setShadedDelta(double shadedDelta) {
        this.shadedDelta = shadedDelta;
    }

    public boolean isNormalizeGrid() {
        return normalizeGrid;
    }

    public void setNormalizeGrid(boolean normalizeGrid) {
        this.normalizeGrid = normalizeGrid;
    }

    /**
     * Returns the master list itself; changing it affects later layout builds and merges.
     */
    public ArrayList<THColumnInfo> getColumnList() {
        return columnList;
    }

    public String getGridSymbol() {
        return gridSymbol;
    }

    public void setGridSymbol(String gridSymbol) {
        this.gridSymbol = gridSymbol;
    }

    /**
     * Stores the list under the currently selected layout name. The argument must really be an
     * ArrayList, or the cast throws ClassCastException.
     */
    public void addLayer(List<THColumnInfo> selectedGridColumns) {
        layouts.put(gridLayout, (ArrayList<THColumnInfo>) selectedGridColumns);
    }

    /**
     * Removing the selected layout makes getSelectedLayout return an empty list. A built-in layout
     * removed here comes back on the next loadLayouts call.
     */
    public void deleteLayer(String layoutName) {
        layouts.remove(layoutName);
    }

    /**
     * Same cast rule as above; an existing layout with this name is replaced.
     */
    public void addLayer(String layoutName, List<THColumnInfo> records) {
        layouts.put(layoutName, (ArrayList<THColumnInfo>) records);
    }

    /**
     * Returns the stored list exactly as held, or null for an unknown name, without the alignment
     * done in getLayout.
     */
    public ArrayList<THColumnInfo> getOrgLayout(String s) {
        return layouts.get(s);
    }

    public boolean isSingleExpiration() {
        return singleExpiration;
    }

    public void setSingleExpiration(boolean singleExpiration) {
        this.singleExpiration = singleExpiration;
    }

    public boolean isRealTimeUpdates() {
        return realTimeUpdates;
    }

    public void setRealTimeUpdates(boolean realTimeUpdates) {
        this.realTimeUpdates = realTimeUpdates;
    }

    public List<String> getSymbolList() {
        return symbolList;
    }

    public void setSymbolList(List<String> symbolList) {
        this.symbolList = symbolList;
    }

    public List<String> getUserSymbolList() {
        return userSymbolList;
    }

    public void setUserSymbolList(List<String> userSymbolList) {
        this.userSymbolList = userSymbolList;
    }

}
