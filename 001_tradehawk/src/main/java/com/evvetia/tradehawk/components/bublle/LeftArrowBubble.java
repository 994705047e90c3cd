/*
 * Draws a filled blue speech bubble with its pointer at the top-left corner and a label inside.
 * main shows the bubble in a message dialog under the dark theme for a quick visual check.
 */
package com.evvetia.tradehawk.components.bublle;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LeftArrowBubble extends JPanel {
    public static void main(String[] args){

        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.setDarkTheme();
        LeftArrowBubble leftArrowBubble = new LeftArrowBubble();
        JOptionPane.showMessageDialog(null, leftArrowBubble);


    }
    private int strokeThickness = 5;
    /**
     * Integer division makes this 2.
     */
    private int padding = strokeThickness / 2;
    private int radius = 10;
    private int arrowSize = 6;

    public LeftArrowBubble()
    {
        init();
    }

    private void init()
    {
        // The label added with this layout fills the bubble's body.
        setLayout(new BorderLayout());
        add(ComponentFactory.getTHLabel("Hello!"));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D graphics2D = (Graphics2D) g;
        RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        qualityHints.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        graphics2D.setRenderingHints(qualityHints);
        graphics2D.setPaint(new Color(80, 150, 180));
        int width = getWidth();
        int height = getHeight();
        // Traced for a 100 by 40 panel: the pointer tip is at (0,0), and its base joins the top
        // edge at (20,0). The top edge runs to x 90, and the corners are rounded with a fixed 10
        // pixel reach. The left edge sits at x 5 and runs from y 30 up to y 15 before the path
        // closes back to the start at (5,10).
        GeneralPath path = new GeneralPath();
        path.moveTo(5, 10);
        /* Left side upper portion*/
        path.curveTo(5,10, 7, 5, 0, 0);
        path.curveTo(0,0, 12, 0, 12,5 );
        path.curveTo(12,5, 12, 0, 20, 0);
        path.lineTo(width-10, 0);
        path.curveTo(width - 10, 0, width, 0, width, 10);
        path.lineTo(width, height -10);
        path.curveTo(width, height -10, width, height, width - 10, height);
        path.lineTo(15, height);
        path.curveTo(15, height, 5, height, 5, height - 10);
        path.lineTo(5,15);
        path.closePath();
        graphics2D.fill(path);
    }
}
