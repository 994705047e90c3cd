/*
 * Takes file names and edited contents as two parallel lists, then opens a window with a SUBMIT
 * button and a text field for a directory path. On submit, each content is written under its name
 * inside the typed directory and the program exits; closing the window also exits.
 */
package com.evvetia.tradehawk.test.spyros;

import com.evvetia.tradehawk.util.Util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("all")
public class FinalDestination implements ActionListener
{
	JButton b;
    JTextField t;
    ArrayList<String> fileNames = new ArrayList<String>();
    ArrayList<String> strs = new ArrayList<String>();
    /**
     * Replaced in the constructor by arrays sized to the lists; index j pairs a name with its
     * content.
     */
    String strs1[] = new String[38];
	String fileNames1[] = new String[38];
    FinalDestination(ArrayList<String> fileNames, ArrayList<String> strs)
    {
    	try
    	{
    		 this.fileNames = fileNames;
    		 this.strs = strs;
    		 
    		 // Copies the lists into arrays sized to match them.
    		 int i = 0;
    		 int j = 0;
    		 fileNames1 = new String[fileNames.size()];
    		 strs1 = new String[strs.size()];
    		 for(String x: fileNames)
    		 {
   		    	 fileNames1[i] = x;
    			 i++;  
    		 }
    		 for(String x: strs)
    		 {
   		    	 strs1[j] = x;
    			 j++;  
    		 }
    		 
    		 b= new JButton("SUBMIT");
    		 b.addActionListener(this);
    		 t= new JTextField(28);
    		 FlowLayout flowLayout1 = new FlowLayout (FlowLayout.CENTER);
    		 JPanel p = new JPanel (flowLayout1);
	    	 p.add(b);
	    	 p.add(t);
	    	 JFrame frameForDirectory = new JFrame("SELECT DIRECTORY TO SAVE");
	    	 frameForDirectory.setPreferredSize(new Dimension(800, 200));
	    	 frameForDirectory.setLocationRelativeTo(null);
	    	 frameForDirectory.add(p);
	    	 frameForDirectory.pack();
	    	 frameForDirectory.setVisible(true);
	    	 // Closing this window ends the whole program rather than only hiding the frame.
	    	 frameForDirectory.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	}
    	catch(Exception e)
    	{
    		Util.handleException(e);
    	}

    	 
    }
	 @Override
 	 public void actionPerformed(ActionEvent e) {
	        try {
	          // Writes each collected file inside the typed directory.
	          for(int j = 0; j < fileNames1.length; j++) 
	          {
	        	  String x = new File(t.getText(), fileNames1[j]).getPath();
	        	  // FileWriter creates or truncates the file, so a file of the same name in that
	        	  // directory is overwritten.
	        	  FileWriter myWriter = new FileWriter(x);
	        	  myWriter.write(strs1[j]);
			      myWriter.close();
	          }
	        } catch (IOException t) {
	          // An IOException stops the loop, leaves earlier files written and keeps the window
	          // open for another try.
	          t.printStackTrace();
	          return;
	        }  
	        // Exits only after every file is written.
	        System.exit(0);
		}

}
