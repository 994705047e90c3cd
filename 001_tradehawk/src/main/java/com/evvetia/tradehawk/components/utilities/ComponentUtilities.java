package com.evvetia.tradehawk.components.utilities;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Small window helpers.
 */
public class ComponentUtilities {

	/**
	 * Centres the window in the usable screen area (without task bars); a window larger than that
	 * area is placed at its top left corner.
	 */
	public static void centerFrameOnScreen(Window frame) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Math.max keeps a window larger than the area at its top left corner instead of past it.
		// For example, width 2000 on 1920 gives -40, which becomes 0.
		int x = screen.x + Math.max(0, (screen.width - frame.getWidth()) / 2);
		int y = screen.y + Math.max(0, (screen.height - frame.getHeight()) / 2);
		frame.setLocation(x, y);
	}
}
