/*
 * Lets the user resize registered windows by dragging within five pixels of an edge or corner. It
 * listens to every mouse and mouse-motion event through the toolkit-wide AWT listener and maps
 * each event to the window that holds its source, dropping events of other windows. A left press
 * on an edge records the edge mask, the window, the screen point and the starting bounds. Each
 * drag then rebuilds the bounds from those start values, and a release clears the drag. Mouse
 * moves swap the cursor of the component under the mouse for a resize cursor and restore it off
 * the edge band.
 */
package com.evvetia.tradehawk.components.utilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Lets the user resize undecorated windows by dragging their edges and corners. It watches the
 * mouse events of the whole window (children included), so the edges work whatever they hold.
 * A maximised frame is not resized.
 */
public class ComponentResizer implements AWTEventListener {

	/**
	 * Width of the grip band inside each window edge; on any window, x values 0 to 4 count as the
	 * left edge.
	 */
	private static final int BORDER = 5;

	/**
	 * Copy-on-write, so the contains() checks in eventDispatched can run while register or
	 * deregister change the list.
	 */
	private final List<Window> windows = new CopyOnWriteArrayList<Window>();
	/**
	 * Smallest width and height a drag can produce; 300 by 200 until setMinimumSize is called.
	 */
	private Dimension minimumSize = new Dimension(300, 200);

	/** Edge mask of the press that started a resize: 1 left, 2 right, 4 top, 8 bottom. */
	private int dragEdges;
	/**
	 * Window being resized; the event filter also lets its events through, so a drag in progress
	 * keeps working.
	 */
	private Window dragWindow;
	/**
	 * Screen point of the press and window bounds at the press; every drag step is measured
	 * against these two, not against the previous step.
	 */
	private Point dragStart;
	private Rectangle startBounds;
	/**
	 * Component whose cursor was replaced, and the cursor it had set itself (null if it inherited
	 * one).
	 */
	private Component cursorOwner;
	private Cursor savedCursor;

	public void registerComponent(Window... components) {
		// Checked before adding, so the global listener is installed only when the list goes from
		// empty to non-empty and is never added twice.
		boolean first = windows.isEmpty();
		for (Window w : components)
			if (!windows.contains(w))
				windows.add(w);
		if (first && !windows.isEmpty())
			Toolkit.getDefaultToolkit().addAWTEventListener(this,
					AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void deregisterComponent(Window... components) {
		for (Window w : components)
			windows.remove(w);
		// Runs even when the list was already empty, so an unmatched call still removes the
		// listener.
		if (windows.isEmpty())
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	}

	public void setMinimumSize(Dimension minimumSize) {
		this.minimumSize = minimumSize;
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		// Both masks deliver only mouse events; the check guards the cast.
		if (!(event instanceof MouseEvent))
			return;
		MouseEvent e = (MouseEvent) event;
		Component src = e.getComponent();
		Window w = src instanceof Window ? (Window) src : SwingUtilities.getWindowAncestor(src);
		// Events of windows that are not registered are ignored, except those of the window being
		// dragged.
		if (w == null || (!windows.contains(w) && w != dragWindow))
			return;
		// Converted to window coordinates so edges() tests against the window size whichever child
		// got the event. A point (2,10) in a child placed at (3,0) becomes (5,10), which is
		// outside the band.
		Point p = SwingUtilities.convertPoint(src, e.getPoint(), w);
		switch (e.getID()) {
		case MouseEvent.MOUSE_MOVED:
			showCursor(src, resizable(w) ? edges(w, p) : 0);
			break;
		case MouseEvent.MOUSE_PRESSED:
			int ed = resizable(w) ? edges(w, p) : 0;
			// Only a left press on an edge of a window that is not maximised starts a drag.
			if (ed != 0 && SwingUtilities.isLeftMouseButton(e)) {
				dragEdges = ed;
				dragWindow = w;
				dragStart = e.getLocationOnScreen();
				startBounds = w.getBounds();
				e.consume();
			}
			break;
		case MouseEvent.MOUSE_DRAGGED:
			// Drags are acted on only for the window that took the press.
			if (dragWindow == w && dragEdges != 0) {
				resize(e.getLocationOnScreen());
				e.consume();
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			// A release of any button ends the drag.
			if (dragEdges != 0) {
				dragEdges = 0;
				dragWindow = null;
				e.consume();
			}
			break;
		case MouseEvent.MOUSE_EXITED:
			// Skipped while dragging, because the mouse can leave the component during a drag and
			// the resize cursor should stay.
			if (dragEdges == 0)
				showCursor(src, 0);
			break;
		default:
			break;
		}
	}

	private boolean resizable(Window w) {
		// Windows that are not frames are always resizable. A frame is resizable unless it is
		// maximised both ways, so MAXIMIZED_HORIZ alone still allows a resize.
		return !(w instanceof Frame) || (((Frame) w).getExtendedState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH;
	}

	/**
	 * Builds a mask with at most one horizontal and one vertical bit, and left and top are tested
	 * first. On a 400 by 300 window, point (398,2) gives 2|4 = 6, the top right corner.
	 */
	private int edges(Window w, Point p) {
		int r = 0;
		if (p.x < BORDER)
			r |= 1;
		else if (p.x >= w.getWidth() - BORDER)
			r |= 2;
		if (p.y < BORDER)
			r |= 4;
		else if (p.y >= w.getHeight() - BORDER)
			r |= 8;
		return r;
	}

	/**
	 * For the left or top edge the origin moves so the opposite edge stays put. With x 100, width
	 * 400 and dx -50 the width becomes 450 and x becomes 50. With dx +150 the width is clamped to
	 * max(300,250)=300 and x becomes 200, so the right edge stays at 500.
	 */
	private void resize(Point screen) {
		int dx = screen.x - dragStart.x;
		int dy = screen.y - dragStart.y;
		Rectangle b = new Rectangle(startBounds);
		if ((dragEdges & 1) != 0) {
			int wdt = Math.max(minimumSize.width, startBounds.width - dx);
			b.x = startBounds.x + startBounds.width - wdt;
			b.width = wdt;
		} else if ((dragEdges & 2) != 0) {
			b.width = Math.max(minimumSize.width, startBounds.width + dx);
		}
		if ((dragEdges & 4) != 0) {
			int hgt = Math.max(minimumSize.height, startBounds.height - dy);
			b.y = startBounds.y + startBounds.height - hgt;
			b.height = hgt;
		} else if ((dragEdges & 8) != 0) {
			b.height = Math.max(minimumSize.height, startBounds.height + dy);
		}
		dragWindow.setBounds(b);
		// Lays out the children again for the new size.
		dragWindow.validate();
	}

	/** Shows the resize cursor for the edges on the component under the mouse, or restores its own. */
	private void showCursor(Component c, int edges) {
		if (edges == 0) {
			if (cursorOwner != null) {
				cursorOwner.setCursor(savedCursor);
				cursorOwner = null;
			}
			return;
		}
		// On moving to another component, the previous one gets its cursor back before the new
		// one's cursor is saved.
		if (cursorOwner != c) {
			if (cursorOwner != null)
				cursorOwner.setCursor(savedCursor);
			cursorOwner = c;
			// null is saved when the cursor is inherited, so setCursor(null) later restores the
			// inheritance.
			savedCursor = c.isCursorSet() ? c.getCursor() : null;
		}
		c.setCursor(Cursor.getPredefinedCursor(cursorType(edges)));
	}

	private static int cursorType(int edges) {
		switch (edges) {
		case 1: return Cursor.W_RESIZE_CURSOR;
		case 2: return Cursor.E_RESIZE_CURSOR;
		case 4: return Cursor.N_RESIZE_CURSOR;
		case 8: return Cursor.S_RESIZE_CURSOR;
		case 5: return Cursor.NW_RESIZE_CURSOR;
		case 6: return Cursor.NE_RESIZE_CURSOR;
		case 9: return Cursor.SW_RESIZE_CURSOR;
		// Mask 10 (right with bottom) lands here as the south-east cursor.
		default: return Cursor.SE_RESIZE_CURSOR;
		}
	}
}
