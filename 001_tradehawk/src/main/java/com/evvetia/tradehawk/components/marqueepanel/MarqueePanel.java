package com.evvetia.tradehawk.components.marqueepanel;

import com.alee.laf.panel.WebPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A panel whose children scroll from right to left in one row, like a ticker tape. Children are
 * added with add(Component) and removed with removeAll, as with any panel. With wrap on, the
 * start of the row follows its end after a gap; with wrap off, the row re-enters from the right
 * once it has left on the left. When scrollWhenFocused is off, scrolling pauses while the mouse
 * is over the panel, so its entries can be clicked. Preferred width and height are WebPanel's
 * (setPreferredWidth/Height; -1 leaves the row's own size).
 */
public class MarqueePanel extends WebPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final Timer timer;
	private int scrollFrequency;
	private int scrollAmount;
	private boolean wrap = false;
	private int wrapAmount = 50;
	private boolean scrollWhenFocused = true;
	/** Pixels the row has moved left from its start. */
	private int offset = 0;

	/**
	 * @param scrollFrequency moves per second
	 * @param scrollAmount    pixels per move
	 */
	public MarqueePanel(int scrollFrequency, int scrollAmount) {
		super(new RowLayout());
		this.scrollAmount = scrollAmount;
		// The delay given here is replaced at once by setScrollFrequency, which sets both the
		// repeat and the initial delay.
		timer = new Timer(1000, this);
		setScrollFrequency(scrollFrequency);
	}

	public void startScrolling() {
		timer.start();
	}

	public void stopScrolling() {
		timer.stop();
	}

	public boolean isScrolling() {
		return timer.isRunning();
	}

	public void setScrollFrequency(int scrollFrequency) {
		// Clamped to at least 1 so the division below never divides by zero; 0 or a negative value
		// means one move per second.
		this.scrollFrequency = Math.max(1, scrollFrequency);
		// Milliseconds between moves, at least 1. For example, 25 moves per second gives 40 ms,
		// and 2000 gives 0, raised to 1.
		int delay = Math.max(1, 1000 / this.scrollFrequency);
		timer.setDelay(delay);
		timer.setInitialDelay(delay);
	}

	public int getScrollFrequency() {
		return scrollFrequency;
	}

	public void setScrollAmount(int scrollAmount) {
		this.scrollAmount = scrollAmount;
	}

	public int getScrollAmount() {
		return scrollAmount;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		repaint();
	}

	public boolean isWrap() {
		return wrap;
	}

	/** Gap in pixels between the end of the row and its wrapped start. */
	public void setWrapAmount(int wrapAmount) {
		this.wrapAmount = Math.max(0, wrapAmount);
	}

	public void setScrollWhenFocused(boolean scrollWhenFocused) {
		this.scrollWhenFocused = scrollWhenFocused;
	}

	public boolean isScrollWhenFocused() {
		return scrollWhenFocused;
	}

	@Override
	public void removeAll() {
		super.removeAll();
		offset = 0;
	}

	/** One move of the row, run by the timer on the event thread. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The offset does not advance while the panel is off screen.
		if (!isShowing())
			return;
		// Passing true counts the mouse over a child as over the panel.
		if (!scrollWhenFocused && getMousePosition(true) != null)
			return;
		int rowWidth = RowLayout.rowWidth(this);
		// With no visible children there is nothing to move.
		if (rowWidth == 0)
			return;
		offset += scrollAmount;
		if (wrap) {
			// The period is row width plus gap. With row 300 and gap 50, an offset of 360 becomes
			// 10, so the copy painted at +350 stands where the start was.
			if (offset >= rowWidth + wrapAmount)
				offset -= rowWidth + wrapAmount;
		} else if (offset > rowWidth) {
			// A negative offset puts the row's left edge at the panel's right edge.
			offset = -getWidth();
		}
		// The offset reaches the children only through their bounds, so repaint alone would not
		// move them.
		doLayout();
		repaint();
	}

	/** With wrap on, the row is painted a second time after its end and the gap. */
	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		if (wrap && getComponentCount() > 0) {
			// Must match the period used in actionPerformed, or the copy jumps when the offset
			// wraps.
			int shift = RowLayout.rowWidth(this) + wrapAmount;
			Graphics g2 = g.create();
			try {
				g2.translate(shift, 0);
				super.paintChildren(g2);
			} finally {
				g2.dispose();
			}
		}
	}

	/**
	 * Lays the children out left to right at their preferred widths, full height, shifted left
	 * by the marquee's offset.
	 */
	private static class RowLayout implements LayoutManager {

		static int rowWidth(Container parent) {
			int w = 0;
			for (Component c : parent.getComponents())
				if (c.isVisible())
					w += c.getPreferredSize().width;
			return w;
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			// Only a MarqueePanel parent carries an offset.
			int x = in.left - (parent instanceof MarqueePanel ? ((MarqueePanel) parent).offset : 0);
			int h = parent.getHeight() - in.top - in.bottom;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				int w = c.getPreferredSize().width;
				c.setBounds(x, in.top, w, h);
				x += w;
			}
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Insets in = parent.getInsets();
			int h = 0;
			for (Component c : parent.getComponents())
				if (c.isVisible())
					h = Math.max(h, c.getPreferredSize().height);
			return new Dimension(rowWidth(parent) + in.left + in.right, h + in.top + in.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Insets in = parent.getInsets();
			// Width is the insets alone, so the panel may be narrower than the row, which is then
			// clipped.
			return new Dimension(in.left + in.right, preferredLayoutSize(parent).height);
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
