package com.evvetia.tradehawk.optionsgrid;

import com.alee.extended.label.WebStyledLabel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.util.Util;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

/**
 * Options chain grid panel; renders call columns on the left, the strike at model column 21 and
 * put columns on the right, and reacts to market data and dispatched messages.
 */
public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

    String selectedSymbol = "";
    double currentStockPrice = 0;
    double lastStockTrade = 0;
    Map<String, GridOrderRecord> orderMap = new TreeMap<>();
    private ArrayList<OptionLegRecord> legs = new ArrayList<>();

    
    /**
     * Shared cell renderer for every grid cell. One label instance is reused for all cells, so
     * each call must reset text and style for its cell; a branch that skips setText leaves the
     * previous cell's text in place.
     */
    public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int rowIndex, int vColIndex) {
            // Layout decisions use the model index so that reordered columns still show the right
            // field, while the call/put style split below uses the view index.
            int ndx = table.convertColumnIndexToModel(vColIndex);
            setOpaque(false);
            OptionPair data = (OptionPair) value;
            // Rows whose call is marked fake are placeholders: they get the plain table style and
            // empty text and skip all other column logic.
            if (data.getCall().isFake()){
               setStyleId(DefaultStyles.tabledata.at(table)); 
               this.setText("");
               return this;
            }
            OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;

            // columns left of the strike column belong to the call side
            if (vColIndex < 21) {
                setStyleId(getstyleId(data.getCall(), 0, false, table));
            } else {
                setStyleId(getstyleId(data.getPut(), 0, false, table));
            }

            // ATM rows override the side style; later cases may still replace it with order,
            // position or strategy styles.
            if (data.getCall().isATM()) {
                setStyleId(DefaultStyles.atm.at(table));
            }

            switch (ndx) {
                case 0:
                    //bid
                    GridOrderRecord gridOrderRecord = new GridOrderRecord();
                    // A bid cell is highlighted only for a working sell order on that contract;
                    // buy orders highlight the ask cell instead.
                    if (orderMap.containsKey(data.getCall().getSymbol()) &&
                                    !orderMap.get(data.getCall().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getCall().getSymbol());
                        setStyleId(DefaultStyles.redlabel);
                        // When the order belongs to a numbered spread, a separate styled label is
                        // returned so the spread number can show as a superscript, e.g. a bid of
                        // 1.25 in spread 3 reads "1.25 {3:sup}". It is a new component each time,
                        // not the shared renderer.
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getCall().getBid()) + 
                                            " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setOpaque(true);
                            webStyledLabel.setBackground(ComponentFactory.colorRed);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            return webStyledLabel;
                        }
                    }
                    
                    // A zero bid is shown blank rather than as 0.00.
                    if (data.getCall().getBid() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getBid()));
                    }
                    break;
                case 1:
                    //theo
                    setText(Util.fDouble(data.getCall().getTheo()));
                    break;
                case 2:
                    //ask
                    gridOrderRecord = new GridOrderRecord();
                    if (orderMap.containsKey(data.getCall().getSymbol()) &&
                                    orderMap.get(data.getCall().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getCall().getSymbol());
                        setStyleId(DefaultStyles.greenlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getCall().getAsk()) +
                                            " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setBackground(ComponentFactory.colorGreen);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            webStyledLabel.setOpaque(true);
                            return webStyledLabel;
                        }
                    }
                    if (data.getCall().getAsk() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getAsk()));
                    }
                    break;
                case 3:
                    //delta
                    setText(Util.fDouble(data.getCall().getDelta() * data.getCall().getContractSize()));
                    break;
                case 4:
                    //gamma
                    setText(Util.fDouble(data.getCall().getGamma() * data.getCall().getContractSize()));
                    break;
                case 5:
                    //vega
                    setText(Util.fDouble(data.getCall().getVega() * data.getCall().getContractSize()));
                    break;
                case 6:
                    //theta
                    setText(Util.fDouble(data.getCall().getTheta() * data.getCall().getContractSize()));
                    break;
                case 7:
                    //rho
                    setText(Util.fDouble(data.getCall().getRho() * data.getCall().getContractSize()));
                    break;
                case 8:
                    //OI
                    setText(Util.fLong(data.getCall().getOpenInterest()));
                    break;
                case 9:
                    //IV
                    setText(Util.fDouble(data.getCall().getIvol() * 100));
                    break;
                case 10:
                    //Pos size
                    TradeHawkPosition tpc = data.getCall().getPosition();
                    // No position, or a zero quantity, leaves the cell blank; otherwise the style
                    // reflects the sign of the quantity.
                    if (tpc == null) {
                        setText("");
                    } else {
                        double pc = tpc.getPosition().getQuantity();
                        if (pc == 0) {
                            setText("");
                        } else {
                            setStyleId(getstyleId(data.getCall(), pc, true, table));
                            setText(Util.fInteger(pc));

                        }
                    }
                    break;
                case 11:
                    //change
                    double change = data.getCall().getLastTrade() - data.getCall().getClose();
                    if (Double.isNaN(change)) {
                        change = 0.0;
                    }
                    setStyleId(getstyleId(data.getCall(), change, true, table));
                    setText(Util.fDouble(change));
                    break;
                case 12:
                    //open
                    if (Double.isNaN(data.getCall().getOpen())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getOpen()));
                    }
                    break;
                case 13:
                    //high
                    if (Double.isNaN(data.getCall().getHigh())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getHigh()));
                    }
                    break;
                case 14:
                    //low
                    if (Double.isNaN(data.getCall().getLow())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getLow()));
                    }
                    break;
                case 15:
                    //close
                    if (Double.isNaN(data.getCall().getClose())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getClose()));
                    }
                    break;
                case 16:
                    //extrin
                    setText(Util.fDouble(data.getCall().getExtrinsic(currentStockPrice)));
                    break;
                case 17:
                    //intrin
                    setText(Util.fDouble(data.getCall().getIntrinsic(currentStockPrice)));
                    break;
                case 18:
                    //volume
                    setText(Util.fLong(data.getCall().getVolume()));
                    break;
                case 19:
                    //ATM straddle mid price as percent of the last stock trade

                    if (data.getPut().isATM()) {
                        double callMidPrice = (data.getCall().getBid() + data.getCall().getAsk()) / 2;
                        double putMidPrice = (data.getPut().getBid() + data.getPut().getAsk()) / 2;
                        double rv = ((callMidPrice + putMidPrice) / lastStockTrade * 100.0);
                        setText("" + Util.round(rv, 2) + " %");
                    } else {
                        setText("");
                    }
                    break;
                case 20:
                    //strategy leg size (call)
                    setText("");
                    // The current style is kept so it can be restored when the strategy legs
                    // belong to another symbol.
                    StyleId originalStyle = getStyleId();
                    try {
                        // Legs are shown only when the first leg belongs to the selected symbol,
                        // either through its option's underlying or its equity symbol. Because &&
                        // binds tighter than ||, a null optionContract on the first leg still
                        // passes if its equitySymbol matches.
                        if (legs != null && legs.size() > 0
                                && (legs.get(0).optionContract != null && selectedSymbol.equals(legs.get(
                                    0).optionContract.getUnderlying())
                                    || (selectedSymbol.equals(legs.get(0).equitySymbol)))) {
                                // The first leg that matches the strike, call type, expiration and
                                // root wins. BUY legs are styled positive and SELL legs negative;
                                // the side is matched by substring.
                                for (OptionLegRecord leg : legs) {
                                    if (leg.optionContract != null && Util.isOption(data.getCall().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isCall() &&
                                            leg.side.contains("BUY") &&
                                            selectedSymbol.equals(leg.optionContract.getUnderlying()) &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot())) {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategypositivedata.at(table));
                                        break;
                                    } else
                                    if (leg.optionContract != null &&
                                            Util.isOption(data.getCall().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isCall() &&
                                            leg.side.contains("SELL") &&
                                            selectedSymbol.equals(leg.optionContract.getUnderlying()) &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot()))
                                    {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategynegativedata.at(table));
                                        break;
                                    }

                                }

                        } else {
                            setStyleId(originalStyle);
                        }
                    } catch (Exception e) {
                        Util.handleException(e);
                    }
                    break;
                case 21:
                    //Strike
                    setText(Util.fDouble3(data.getStrike()));
                    if (data.getCall().isATM()) {
                        setStyleId(DefaultStyles.atm.at(table));
                    } else {
                        setStyleId(DefaultStyles.strike.at(table));
                    }

                    try {
                        // A strike that matches any leg with the same expiration gets the ATM
                        // style whatever its type or underlying, marking the strategy strikes in
                        // the grid.
                        if (legs != null && legs.size() > 0) {
                            for (OptionLegRecord leg : legs) {
                                if (leg.optionContract != null && data.getStrike() == leg.optionContract.getStrike() &&
                                        data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()))
                                {
                                    setStyleId(DefaultStyles.atm.at(table));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.handleException(e);
                    }
                    break;
                case 22:
                    //strategy leg size (put)
                    setText("");
                    originalStyle = getStyleId();

                    try {
                        if (legs != null && legs.size() > 0
                                && (legs.get(0).optionContract != null && selectedSymbol.equals(legs.get(
                                    0).optionContract.getUnderlying())
                                    || (selectedSymbol.equals(legs.get(0).equitySymbol)))) {
                                for (OptionLegRecord leg : legs) {
                                    // This is the put-side counterpart of column 20. The
                                    // expiration and root are read from the call of the pair, so
                                    // both sides of a pair are assumed to share them, and the
                                    // underlying is not checked per leg here.
                                    if (leg.optionContract != null &&
                                            leg.optionContract != null &&
                                            Util.isOption(data.getPut().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isPut() &&
                                            leg.side.contains("BUY") &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot()))
                                    {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategypositivedata.at(table));
                                        break;
                                    } else
                                    if (leg.optionContract != null && leg.optionContract != null &&
                                            Util.isOption(data.getPut().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isPut() &&
                                            leg.side.contains("SELL") &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot())) {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategynegativedata.at(table));
                                        break;
                                    }
                                }
                        } else {
                            setStyleId(originalStyle);
                        }
                    } catch (Exception e) {
                        Util.handleException(e);
                    }
                    break;
                case 23:
                    //ATM straddle mid price as percent of the last stock trade
                    if (data.getPut().isATM()) {
                        double callMidPrice = (data.getCall().getBid() + data.getCall().getAsk()) / 2;
                        double putMidPrice = (data.getPut().getBid() + data.getPut().getAsk()) / 2;
                        double rv = ((callMidPrice + putMidPrice) / lastStockTrade * 100.0);
                        setText("" + Util.round(rv, 2) + " %");
                    } else {
                        setText("");
                    }
                    break;
                case 24:
                    //bid
                    gridOrderRecord = new GridOrderRecord();
                    // This is the put bid, highlighted for a working sell order on the put symbol,
                    // as in column 0.
                    if (orderMap.containsKey(data.getPut().getSymbol()) && 
                            !orderMap.get(data.getPut().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getPut().getSymbol());
                        setStyleId(DefaultStyles.redlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getPut().getBid()) +
                                       " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setBackground(ComponentFactory.colorRed);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            webStyledLabel.setOpaque(true);
                            return webStyledLabel;
                        }
                    }
                    
                    if (data.getPut().getBid() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getBid()));
                    }

                    break;
                case 25:
                    //theo
                    setText(Util.fDouble(data.getPut().getTheo()));
                    break;
                case 26:
                    //ask
                    gridOrderRecord = new GridOrderRecord();
                    if (orderMap.containsKey(data.getPut().getSymbol()) &&
                            orderMap.get(data.getPut().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getPut().getSymbol());
                        setStyleId(DefaultStyles.greenlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getPut().getAsk()) +
                                            " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setBackground(ComponentFactory.colorGreen);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            webStyledLabel.setOpaque(true);
                            return webStyledLabel;
                        }
                    }
                    if (data.getPut().getAsk() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getAsk()));
                    }
                    break;
                case 27:
                    //delta
                    setText(Util.fDouble(data.getPut().getDelta() * data.getCall().getContractSize()));
                    break;
                case 28:
                    //gamma
                    setText(Util.fDouble(data.getPut().getGamma() * data.getCall().getContractSize()));
                    break;
                case 29:
                    //vega
                    setText(Util.fDouble(data.getPut().getVega() * data.getCall().getContractSize()));
                    break;
                case 30:
                    //theta
                    setText(Util.fDouble(data.getPut().getTheta() * data.getCall().getContractSize()));
                    break;
                case 31:
                    //rho
                    setText(Util.fDouble(data.getPut().getRho() * data.getCall().getContractSize()));
                    break;
                case 32:
                    //OI
                    setText(Util.fLong(data.getPut().getOpenInterest()));
                    break;
                case 33:
                    //IV
                    setText(Util.fDouble(data.getPut().getIvol() * 100));
                    break;
                case 34:
                    //Pos size
                    TradeHawkPosition tpp = data.getPut().getPosition();
                    if (tpp == null) {
                        setText("");
                    } else {
                        double pp = tpp.getPosition().getQuantity();
                        if (pp == 0) {
                            setText("");
                        } else {
                            setStyleId(getstyleId(data.getPut(), pp, true, table));
                            setText(Util.fInteger(pp));

                        }
                    }
                    break;
                case 35:
                    //change
                    change = data.getPut().getLastTrade() - data.getPut().getClose();
                    if (Double.isNaN(change)) {
                        change = 0.0;
                    }

                    // Here the text is set before the style, unlike the call change column; the
                    // order does not affect the result.
                    setText(Util.fDouble(change));
                    setStyleId(getstyleId(data.getPut(), change, true, table));
                    break;
                case 36:
                    //open
                    if (Double.isNaN(data.getPut().getOpen())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getOpen()));
                    }
                    break;
                case 37:
                    //high
                    if (Double.isNaN(data.getPut().getHigh())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getHigh()));
                    }
                    break;
                case 38:
                    //low
                    if (Double.isNaN(data.getPut().getLow())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getLow()));
                    }
                    break;
                case 39:
                    //close
                    if (Double.isNaN(data.getPut().getClose())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getClose()));
                    }
                    break;
                case 40:
                    //extrin
                    setText(Util.fDouble(data.getPut().getExtrinsic(currentStockPrice)));
                    break;
                case 41:
                    //intrin
                    setText(Util.fDouble(data.getPut().getIntrinsic(currentStockPrice)));
                    break;
                case 42:
                    //volume
                    setText(Util.fLong(data.getPut().getVolume()));
                    break;
                default:
                    break;
            }

            return this;
        }

        /**
         * These overrides are empty so that the reused renderer does not trigger layout passes or
         * property-change events on every cell paint, a common Swing renderer optimization.
         */
        @Override
        public void validate() {
        }

        @Override
        public void revalidate() {
        }

        @Override
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        }

        @Override
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        }

        /**
         * Returns the UI delegate of the underlying label.
         */
        public ComponentUI getUI_2() {
            return super.getUI();
        }

    }
    
    /**
     * Handles mouse input on the grid. It holds the table and model through weak references, so a
     * disposed grid can be collected while the listener is still registered; every handler returns
     * early once the table is gone.
     */
    public class MouseHandler implements MouseListener, MouseMotionListener {

        private Integer row = null;
        private Integer col = null;
        private Integer targetRow = null;
        private Integer targetCol = null;
        private final WeakReference<GridTable> table;
        private final WeakReference<GridModel> tableModel;

        public MouseHandler(GridTable table, GridModel model) {
            super();
            this.table = new WeakReference<>(table);
            this.tableModel = new WeakReference<>(model);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            JTable table;
            if ((table = this.table.get()) == null) {
                return;
            }
            // Any click restores the default cursor that a press may have set to a hand.
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        public void mousePressed(MouseEvent e) {
            JTable table;
            if ((table = this.table.get()) == null) {
                return;
            }
            // View row and column indices are converted to model indices so that sorting or column
            // reordering does not change which cell is treated as clicked.
            int viewRowIndex = table.rowAtPoint(e.getPoint());
            row = table.convertRowIndexToModel(viewRowIndex);
            int viewColIndex = table.columnAtPoint(e.getPoint());
            col = table.convertColumnIndexToModel(viewColIndex);
            OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;
            // call leg, put leg and strike columns are clickable
            if (col == 20 ||
                    col == 22 ||
                    col == 21)
            {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
    }
}
