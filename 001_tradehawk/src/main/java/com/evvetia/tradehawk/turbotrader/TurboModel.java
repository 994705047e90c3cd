/*
 * Table model for the trading grid that stores TurboDataRecord rows, keeps every cell read-only
 * and orders columns by their order value before passing them to THModel.
 */
package com.evvetia.tradehawk.turbotrader;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TurboModel extends THModel {

    String key;

    public TurboModel(String key) {
        super();
        this.key = key;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        super.setValueAt(value, row, col);
    }

    @Override
    public void setColumns(ArrayList<THColumnInfo> columns) {
        // Sorts the caller's list in place, ascending by getOrder, so the list passed in is itself
        // reordered; comparing as Integer avoids the overflow that subtracting orders could cause.
        Collections.sort(columns, new Comparator<THColumnInfo>() {
            public int compare(THColumnInfo o1, THColumnInfo o2) {
                return Integer.valueOf(o1.getOrder()).compareTo(o2.getOrder());
            }
        });
        super.setColumns(columns);
    }

    @Override
    public ArrayList<Object> getData() {
        // When no rows exist, a new empty list is returned but not stored, so anything added to it
        // is lost; rows must go through addData.
        if (this.data == null) {
            return new ArrayList<Object>();
        }
        return data;
    }

    public void addData(TurboDataRecord rec) {
        // Creates the row list on the first add; every add then fires a full data-changed event
        // rather than a single-row insert.
        if (this.data == null) {
            this.data = new ArrayList<Object>();
        }
        this.data.add(rec);
        this.fireTableDataChanged();
    }
}
