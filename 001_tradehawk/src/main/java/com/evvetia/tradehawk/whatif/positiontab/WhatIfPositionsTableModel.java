/*
 * Keeps the list of what-if position records behind the positions table and works out totals from
 * it. Only iVol in column 5 is editable, and a change is written to the record before a
 * refresh-trades message is posted with this model's key. addData, delData and updatePrices change
 * the list or its quotes and repaint the whole table. getCost and getStrikes count only records
 * whose Use flag is set.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;

public class WhatIfPositionsTableModel extends THModel {

  String key;

  public WhatIfPositionsTableModel(String key) {
    this.key = key;
  }

  @Override
  public boolean isCellEditable(int row, int column) {

    if (column == 5) {
      return true;
    }

    return false;
  }

  @Override
  public void setValueAt(Object value, int row, int col) {

    // value is the editor's fraction, as returned by QtyTextEditor. The change triggers a trades
    // refresh for this key.
    if (col == 5) {
      // The value is parsed from its toString form and written into the record in place.
      WhatIfPositionRecord orderRowData = (WhatIfPositionRecord) getData().get(row);
      orderRowData.setiVol(Double.valueOf(value.toString()));
      Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
      fireTableCellUpdated(row, col);
    } else {
      super.setValueAt(value, row, col);
    }

  }

  public void addData(WhatIfPositionRecord rec) {
    // The list is created on the first add, so a new model can start with data set to null.
    if (data == null) {
      data = new ArrayList();
    }
    data.add(rec);
    this.fireTableDataChanged();
  }

  public void delData(WhatIfPositionRecord rec) {
    if (data == null) {
      return;
    }

    // Removes only the first record whose symbol matches, ignoring case. With no match nothing is
    // removed, but the table still repaints.
    int ndx = -1;
    for (int i = 0; i < data.size(); i++) {
      if (((WhatIfPositionRecord) data.get(i)).getSymbol().equalsIgnoreCase(rec.getSymbol())) {
        ndx = i;
        break;
      }
    }

    if (ndx >= 0) {
      data.remove(ndx);
    }
    this.fireTableDataChanged();
  }

  public double getCost() {
    double result = 0;

    for (Object o : data) {
      WhatIfPositionRecord p = (WhatIfPositionRecord) o;

      // Unselected rows are skipped. Type 1 adds -100 x size x price, so 2 at 1.50 gives -300.
      // Type 0 adds -size x price, so 100 at 20 gives -2000. Any other type adds +size x price.
      if (p.isIsselected()) {
        if (p.getPositionType() == 1) {
          result += -100 * p.getSize() * p.getPrice();
        } else {
          if (p.getPositionType() == 0) {
            result += -1 * p.getSize() * p.getPrice();
          } else {
            result += p.getSize() * p.getPrice();
          }
        }
      }
    }

    return result;
  }

  public ArrayList<Double> getStrikes() {
    ArrayList<Double> tmp = new ArrayList<Double>();

    for (Object o : data) {
      WhatIfPositionRecord p = (WhatIfPositionRecord) o;
      if (p.isIsselected()) {
        if (p.getPositionType() == 1) {
          // Each strike appears once, in the order it is first met; contains compares by equals,
          // so the same strike from two legs is listed once.
          if (!tmp.contains(p.getContract().getStrike())) {
            tmp.add(p.getContract().getStrike());
          }
        }
      }
    }

    return tmp;
  }

  public void updatePrices(String symbol, double bid, double ask) {
    if (data == null) {
      return;
    }

    for (Object o : data) {
      WhatIfPositionRecord p = (WhatIfPositionRecord) o;
      // Only the first record whose symbol matches, ignoring case, gets the quote, and the table
      // repaints even when nothing matched.
      if (p.getSymbol().equalsIgnoreCase(symbol)) {
        p.setBid(bid);
        p.setAsk(ask);
        break;
      }
    }
    this.fireTableDataChanged();
  }
}
