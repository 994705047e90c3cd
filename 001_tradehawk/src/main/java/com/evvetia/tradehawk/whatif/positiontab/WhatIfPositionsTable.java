/*
 * Shows what-if position records in a table whose model returns the whole record for every cell,
 * so one shared renderer picks the text for each column index. A click in column 0 flips the
 * record's selected flag, repaints the table and posts a refresh-positions message for this
 * table's key. Editing column 5 goes through QtyTextEditor, which shows implied volatility as a
 * percentage and hands a fraction back to the model's setValueAt.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.WebDefaultCellEditor;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class WhatIfPositionsTable extends THTable {

  TableCellRenderer cellRenderer;

  String key;

  /**
   * The key travels with every refresh message this table posts. Row, column and cell selection
   * are all switched off.
   */
  public WhatIfPositionsTable(THModel m, String key) {
    super(m);
    this.key = key;

    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(false);
    setCellSelectionEnabled(false);

    cellRenderer = new MyTableCellRenderer();

    this.addMouseListener(new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {

        // The record at the clicked row and column is fetched first and only acted on if the click
        // was in column 0.
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());

        WhatIfPositionsTableModel m = (WhatIfPositionsTableModel) getModel();

        WhatIfPositionRecord rec = (WhatIfPositionRecord) m.getValueAt(row, col);

        if (col == 0) {
          rec.setIsselected(!rec.isIsselected());
          m.fireTableDataChanged();
          Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_POSITIONS, key);
        }

      }

      @Override
      public void mousePressed(MouseEvent e) {

      }

      @Override
      public void mouseReleased(MouseEvent e) {

      }

      @Override
      public void mouseEntered(MouseEvent e) {
      }

      @Override
      public void mouseExited(MouseEvent e) {
      }
    });

  }

  @Override
  public TableCellEditor getCellEditor(int row, int col) {

    // Each edit of column 5 gets a new spinner, limited to -10000..10000 in steps of 0.01. Its
    // starting value is replaced by iVol times 100 when QtyTextEditor hands out its component.
    if (col == 5) {

      WhatIfPositionRecord orderRowData = (WhatIfPositionRecord) (((WhatIfPositionsTableModel) getModel()).getRows().get(row));
      double x = orderRowData.getiVol();
      WebSpinner qty = ComponentFactory.getDoubleSpinner(x, -10000, 10000, 0.01, 0);

      Double qtyValue = ((WhatIfPositionRecord) ((WhatIfPositionsTableModel) getModel()).getRows().get(row)).getiVol();

      return new QtyTextEditor(qty, qtyValue);

    } else {
      return super.getCellEditor(row, col);
    }

  }

  /**
   * Unlike the keyed constructor, this one leaves key null and installs no click listener.
   * getCellRenderer still returns MyTableCellRenderer for every cell rather than the renderer
   * passed in.
   */
  public WhatIfPositionsTable(THModel m, TableCellRenderer renderer, ArrayList<THColumnInfo> columns) {
    super(m, renderer, columns);
    cellRenderer = new MyTableCellRenderer();
  }

  /**
   * Every cell, whatever its column, is painted by the one MyTableCellRenderer instance.
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    return cellRenderer;
  }

  /**
   * A single label is restyled and given new text for each cell it paints, so each case sets its
   * own text or returns another component.
   */
  public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;
    private WebCheckBox c = new WebCheckBox();
    private WebTextField text = new WebTextField();
    private WebPanel p;

    public MyTableCellRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);

      text.setHorizontalAlignment(SwingConstants.CENTER);

      p = ComponentFactory.getWebPanel();
      p.setLayout(new FlowLayout(FlowLayout.CENTER));
      p.add(c);

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {

      // The style is chosen in order: table data first, then plain label for unselected rows, then
      // the ATM style in column 1 for original records, which wins even when the row is
      // unselected.
      WhatIfPositionRecord data = (WhatIfPositionRecord) value;
      setStyleId(DefaultStyles.tabledata.at(table));

      if (!data.isIsselected()) {
        setStyleId(DefaultStyles.simplelabel);
      }

      switch (vColIndex) {
      case 0: {
        c.setSelected(data.isIsselected());
        // Returns the checkbox panel instead of this label, so the label styling above does not
        // reach it.
        return p;
      }
      case 1: {
        setText(Util.getContractName(data.getSymbol()));
        if (data.isIsoriginal()) {
          setStyleId(DefaultStyles.atm.at(table));
        }
        break;
      }
      case 2: {
        setText(Util.fInteger(data.getSize()));
        break;
      }
      case 3: {

        if (data.getPositionType() == 2) {
          setText("");
        } else {
          setText(Util.ffDouble(data.getPrice()));

        }
        break;
      }
      case 4: {
        // Type 1 totals are scaled by 100, so price 1.50 and size 2 give 300.00. Other types give
        // price times size, so the same numbers give 3.00.
        if (data.getPositionType() == 1) {
          setText(Util.ffDouble(data.getPrice() * 100 * data.getSize()));
        } else {
          setText(Util.ffDouble(data.getPrice() * data.getSize()));
        }
        break;
      }
      case 5: {
        if (data.getPositionType() != 1) {
          setText("");
        } else {
          // Shown as a percentage in a separate text field, so an iVol of 0.25 reads 25.00.
          text.setText(Util.ffDouble(data.getiVol() * 100));
          return text;
        }
        break;
      }
      case 6: {
        if (data.getPositionType() == 2) {
          setText("");
        } else {
          setText(Util.ffDouble(data.getBid()));

        }
        break;
      }
      case 7:
        if (data.getPositionType() == 2) {
          setText("");
        } else {
          // Mid is the plain average of the quotes: bid 1.00 and ask 1.20 show 1.10.
          setText(Util.ffDouble((data.getBid() + data.getAsk()) / 2));

        }
        break;
      case 8: {

        if (data.getPositionType() == 2) {
          setText("");
        } else {
          setText(Util.ffDouble(data.getAsk()));

        }
        break;
      }
      }
      return this;
    }

    /**
     * These do nothing, so painting the same label for every cell does not set off layout or
     * property-change events.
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
  }

  /**
   * Edits iVol in percent while the record keeps it as a fraction.
   */
  public class QtyTextEditor extends WebDefaultCellEditor<WebSpinner> {

    public QtyTextEditor(final WebSpinner textSpinner, Double textValue) {
      this.editorComponent = textSpinner;
      this.delegate = new EditorDelegate<Double>() {

        private static final long serialVersionUID = 1L;

        @Override
        public void setValue(Double value) {
          textSpinner.setValue(value);
        }

        @Override
        public Double getCellEditorValue() {
          // Divides by 100 on the way out: a spinner at 30 returns 0.30, which the model's
          // setValueAt stores as the new iVol.
          return (Double) textSpinner.getValue() / 100;
        }

      };
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

      WhatIfPositionRecord data = (WhatIfPositionRecord) value;

      if (column == 5) {
        // Only column 5 resets the spinner, to the record's iVol times 100; any other column gets
        // the spinner as it was last set.
        delegate.setValue(data.getiVol() * 100);
      }
      return editorComponent;
    }
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

}
