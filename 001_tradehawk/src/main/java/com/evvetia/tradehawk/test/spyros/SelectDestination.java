/*
 * Swing panel with a scrollable display area above LOAD, SAVE and RESET buttons. Only LOAD gets a
 * listener here. It opens a directory chooser and, when the user approves, replaces the display
 * content with a ChangeColor1 built from the chosen directory path, passing it the SAVE and RESET
 * buttons.
 */
package com.evvetia.tradehawk.test.spyros;

import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectDestination extends JPanel {

	JFileChooser chooser;
	/**
	 * Not assigned in this class, so the chooser title is whatever was set elsewhere in the
	 * package, or null.
	 */
	String choosertitle;
	   
	SelectDestination()  {
		
		try {
			
			//set the layout manager on the panel to border layout manager
			setLayout(new BorderLayout());
			
			JPanel headerPanel = new JPanel();
			JPanel footerPanel = new JPanel();

			JPanel displayPanel = new JPanel();
			displayPanel.setLayout(new BorderLayout());
			JScrollPane sc = new JScrollPane(displayPanel);
			
			sc.setSize(100, 100);
			
			JButton buttonLoad = new JButton("LOAD");
			JButton buttonSave = new JButton("SAVE");

			JButton buttonReset = new JButton("RESET");

			buttonLoad.setAlignmentX(Component.CENTER_ALIGNMENT);
			buttonSave.setAlignmentX(Component.CENTER_ALIGNMENT);
			buttonReset.setAlignmentX(Component.CENTER_ALIGNMENT);

			// footerPanel keeps JPanel's default FlowLayout, which ignores these BorderLayout
			// constraints, so the buttons sit in a row in the order they are added.
			footerPanel.add(buttonLoad, BorderLayout.NORTH);
			footerPanel.add(buttonSave, BorderLayout.CENTER);
			footerPanel.add(buttonReset, BorderLayout.SOUTH);

			add(headerPanel, BorderLayout.NORTH);
			
			add(sc, BorderLayout.CENTER);
			add(footerPanel, BorderLayout.SOUTH);
			
		
			buttonLoad.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					chooser = new JFileChooser(); 
					File file = new File("C:\\Users\\devuser\\Desktop\\tradier\\xml\\input");
					chooser.setCurrentDirectory(file);
			        chooser.setDialogTitle(choosertitle);
			        // Together with the disabled all-files filter, this lets the user pick folders
			        // only.
			        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			        
			        chooser.setAcceptAllFileFilterUsed(false);
			             
			        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) { 
						// Clearing first keeps a single ChangeColor1 on display. revalidate and
						// repaint are needed because the content changes after the panel is
						// already showing.
						displayPanel.removeAll();
						
						displayPanel.add(new ChangeColor1(chooser.getSelectedFile().toString(), buttonSave, buttonReset));
				        
						displayPanel.revalidate();
						displayPanel.repaint();
			        }
				}
			});
		}
		
		catch(Exception e) {
			Util.handleException(e);
		}
	}
}
