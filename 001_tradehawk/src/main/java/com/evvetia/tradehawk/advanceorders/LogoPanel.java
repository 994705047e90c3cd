/*
 * Builds a small header badge: a white label laid over a filled, anti-aliased circle in a
 * caller-chosen color, pinned to the top of a BorderLayout panel. The circle's diameter and the
 * inner panel's preferred size both come from the shared size field, so changing it resizes both.
 */
package com.evvetia.tradehawk.advanceorders;

import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

public class LogoPanel extends WebPanel {
	int size = 30;

	public LogoPanel(String text, Color color) {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		CirclePanel panel = new CirclePanel(color);
		panel.setLayout(new GridBagLayout());
		panel.setPreferredSize(size, size);
		// Non-opaque so that only the painted circle shows, with no rectangular background behind
		// it.
		panel.setOpaque(false);

		// A single default GridBag constraint centers the label inside the circle panel.
		GridBagConstraints cl = new GridBagConstraints();
		cl.gridy = 0;

		WebLabel l = ComponentFactory.getSimpleLabel(text);
		l.setForeground(ComponentFactory.white);

		panel.add(l, cl);

		add(panel, BorderLayout.NORTH);

	}

	public class CirclePanel extends WebPanel {

		Color background = new Color(0, 0, 0);

		public CirclePanel(Color background) {
			this.background = background;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(background);
			// The circle is drawn at the fixed size from the top-left corner, whatever the
			// component's actual bounds are.
			Ellipse2D.Double circle = new Ellipse2D.Double(0, 0, size, size);
			g2d.fill(circle);
		}

	}
}
