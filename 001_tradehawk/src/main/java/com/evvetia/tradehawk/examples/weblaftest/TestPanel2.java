/*
 * Builds a Swing demo panel of resizable areas whose menus add titled text-area blocks at runtime.
 * The constructor nests a horizontal multi-split pane inside a vertical one and fills them with
 * two side panels from createSide and a tabbed middle from createMidle. Every menu item shares one
 * listener that reads the event's action command and passes it to createPanel, which returns a
 * title, a separator and a scrolling text area. The side panels append that block directly, while
 * the middle adds it as a new tab named by the same command. createPanelH builds the same block in
 * a horizontal flow.
 */
package com.evvetia.tradehawk.examples.weblaftest;

import com.alee.api.data.Orientation;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.split.WebMultiSplitPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.separator.WebSeparator;
import com.alee.laf.text.WebTextArea;
import com.alee.managers.hotkey.Hotkey;
import com.alee.utils.swing.menu.JMenuBarGenerator;
import com.alee.utils.swing.menu.MenuGenerator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class TestPanel2 extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The vertical pane holds the horizontal pane followed by the side built with layout 1, and
	 * the horizontal pane holds the layout-0 side followed by the middle. So the layout-1 side
	 * shares the outer pane with the inner pane as a whole, not with the middle alone.
	 */
	public TestPanel2 ()
    {
        setLayout(new BorderLayout());

        final WebMultiSplitPane splitPaneV = new WebMultiSplitPane ( ExampleStyles.shaded, Orientation.vertical );
        final WebMultiSplitPane splitPane = new WebMultiSplitPane ( ExampleStyles.shaded, Orientation.horizontal );

        splitPaneV.add ( splitPane, -1.0 );
        splitPaneV.add ( createSide ( 1 ), -1.0 );

        splitPane.add ( createSide ( 0 ), -1.0 );
        splitPane.add ( createMidle (), -1.0 );

        add ( splitPaneV, BorderLayout.CENTER );
    }

    /**
     * Layout 1 switches the panel to a horizontal flow; any other value, such as the constructor's
     * 0, keeps the vertical flow. The panel gets the menu bar first, then a separator and
     * text-area block, and each menu click appends another createPanel block after them.
     */
    protected JComponent createSide ( final int layout )
    {
        final WebPanel panel = new WebPanel ( ExampleStyles.shaded, new VerticalFlowLayout ( 8, true, false ) );

        if ( layout == 1 )
        {
            panel.setLayout ( new HorizontalFlowLayout () );
        }

        final JMenuBar menuBar = new JMenuBar ();
        menuBar.putClientProperty ( "styleId", "jmenubar" );
        final JMenuBarGenerator generator = new JMenuBarGenerator ( menuBar );
        // All seven items share this listener. The new block's title is the event's action
        // command, and the block is added to the same panel that holds the menu bar.
        final ActionListener action = new ActionListener ()
        {
            @Override
            public void actionPerformed ( final ActionEvent e )
            {
                panel.add ( createPanel ( e.getActionCommand (), panel ) );
            }
        };


        MenuGenerator fileMenu = generator.addSubMenu ( "Menu" );
        fileMenu.addItem ( "Options", action );
        fileMenu.addItem ( "Chart", action );
        fileMenu.addItem ( "Watch List", action );
        fileMenu.addItem ( "Portfolio", action );
        fileMenu.addItem ( "Orders", action );
        fileMenu.addItem ( "Cost Basis", action );
        fileMenu.addItem ( "Room Chat", action );
        // The second setText overwrites this one, so the menu shows "Menu".
        fileMenu.getMenu ().setText ( "Add" );

        fileMenu.getMenu ().setText ( "Menu" );
        menuBar.add ( fileMenu.getMenu ());
        
        
        panel.add ( menuBar);






        // This trailing block has a separator and a text area but no title, unlike the blocks
        // createPanel returns.
        final WebPanel cont = new WebPanel ( ExampleStyles.shaded, new VerticalFlowLayout ( true, true ) );

        final WebSeparator separator = new WebSeparator ( ExampleStyles.line.at ( panel ) );
        cont.add ( separator );

        final WebScrollPane scrollPane = new WebScrollPane ( ExampleStyles.scroll.at ( panel ) );
        // The horizontal scrollbar is never shown, and 3 rows and 20 columns are passed to the
        // text area.
        scrollPane.setHorizontalScrollBarPolicy ( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.getViewport ().setView ( new WebTextArea ( ExampleStyles.text.at ( scrollPane ), 3, 20 ) );
        cont.add ( scrollPane );

        panel.add ( cont );

        return panel;
    }

    /**
     * The tabbed pane is created before the listener because the listener captures it. Each action
     * adds a tab whose tab title and header label both come from the action command. The WebPanel
     * is passed to createPanel only for its style lookups, and it holds the menu bar followed by
     * the tabbed pane.
     */
    protected JComponent createMidle ()
    {
        final JTabbedPane tabbedPane= new JTabbedPane();

        final WebPanel panel = new WebPanel  ( ExampleStyles.shaded, new VerticalFlowLayout ( 8, true, true ) );



        final JMenuBar menuBar = new JMenuBar ();
        menuBar.putClientProperty ( "styleId", "jmenubar" );
        final JMenuBarGenerator generator = new JMenuBarGenerator ( menuBar );
        final ActionListener action = new ActionListener ()
        {
            @Override
            public void actionPerformed ( final ActionEvent e )
            {
                tabbedPane.add (e.getActionCommand() , createPanel ( e.getActionCommand (), panel ) );
            }
        };

        MenuGenerator fileMenu = generator.addSubMenu ( "File" );
        fileMenu.addItem ( "Options", action );
        fileMenu.addItem ( "Chart", action );
        fileMenu.addItem ( "Watch List", action );
        fileMenu.addItem ( "Portfolio", action );
        fileMenu.addItem ( "Orders", action );
        fileMenu.addItem ( "Events", action );
        fileMenu.addItem ( "Room Chat", action );
        fileMenu.getMenu ().setText ( "Add Tab" );

        // The undo and redo items, bound to Ctrl+Z and Ctrl+Y, share the same listener, so
        // choosing them also adds a tab named by their command.
        MenuGenerator editMenu = generator.addSubMenu ( "edit" );
        editMenu.addItem ( "undo", Hotkey.CTRL_Z, action );
        editMenu.addItem ( "redo",  Hotkey.CTRL_Y, action );

        menuBar.add ( fileMenu.getMenu () );
        menuBar.add ( editMenu.getMenu () );




        panel.add ( menuBar );






        panel.add ( tabbedPane );

        return panel;
    }
    
    
    /**
     * str becomes the title label text. panel is only the argument to the title, line and scroll
     * style lookups and does not become the parent, so the caller must add the returned container
     * itself.
     */
    public JComponent createPanel ( final String str, final WebPanel panel )
    {
        final WebPanel cont = new WebPanel ( ExampleStyles.shaded, new VerticalFlowLayout ( true, true ) );

        
        final WebLabel title = new WebLabel ( ExampleStyles.title.at ( panel ), str );


        
        cont.add ( title  );

        final WebSeparator separator = new WebSeparator ( ExampleStyles.line.at ( panel ) );
        cont.add ( separator );

        final WebScrollPane scrollPane = new WebScrollPane ( ExampleStyles.scroll.at ( panel ) );
        scrollPane.setHorizontalScrollBarPolicy ( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.getViewport ().setView ( new WebTextArea ( ExampleStyles.text.at ( scrollPane ), 3, 20 ) );
        cont.add ( scrollPane );

        return cont;
    }
    
    
    
    /**
     * Holds the same title, separator and text area as createPanel, but lays them out left to
     * right in a horizontal flow.
     */
    public JComponent createPanelH ( final String str, final WebPanel panel )
    {
        final WebPanel cont = new WebPanel ( ExampleStyles.shaded, new HorizontalFlowLayout  ( 10, true ) );

        final WebLabel title = new WebLabel ( ExampleStyles.title.at ( panel ), str );
        
        cont.add ( title);

        final WebSeparator separator = new WebSeparator ( ExampleStyles.line.at ( panel ) );
        cont.add ( separator );

        final WebScrollPane scrollPane = new WebScrollPane ( ExampleStyles.scroll.at ( panel ) );
        scrollPane.setHorizontalScrollBarPolicy ( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.getViewport ().setView ( new WebTextArea ( ExampleStyles.text.at ( scrollPane ), 3, 20 ) );
        cont.add ( scrollPane );

        return cont;
    }
    
    


}
