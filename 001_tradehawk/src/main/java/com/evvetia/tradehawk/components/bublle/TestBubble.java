/*
 * Small demo panel that opens a pop-over holding a LeftArrowBubble when its button is clicked.
 * main installs the look and feel with the dark theme and shows the panel in a frame.
 */
package com.evvetia.tradehawk.components.bublle;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.plaf.ComponentUI;

public class TestBubble extends WebPanel {
    public static void main(String[] args){

        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.setDarkTheme();
        TestBubble bubbleTest = new TestBubble();
        ComponentFactory.createFrame("bubble test",bubbleTest);


    }

    public TestBubble() {
            setStyleId(DefaultStyles.headerpanel);
            setLayout(new HorizontalFlowLayout());
            final WebButton button = new WebButton("Click me");
            add(button);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A new pop-over is built on each click. It is anchored to this panel, opens
                    // to the right of the button and closes when it loses focus.
                    WebPopOver popOver = new WebPopOver(TestBubble.this);
                    popOver.add(new LeftArrowBubble());
                    popOver.setCloseOnFocusLoss(true);
                    // Makes the pop-over's root pane paint its own background behind the bubble.
                    popOver.getRootPane().setOpaque(true);
                    popOver.show(button, PopOverDirection.right);
                }
            });
    }

    /**
     * Returns the inherited getUI() result unchanged.
     */
    public ComponentUI getUI_2(){
        return super.getUI();
    }

}
