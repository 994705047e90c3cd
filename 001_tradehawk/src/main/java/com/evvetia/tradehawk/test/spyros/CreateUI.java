/*
 * Shows each found color twice, as a button in a left and a right column; clicking a left button
 * opens a color chooser and writes the pick onto its right partner as "r,g,b" text. The arrays
 * buttons, fields and buttonsName share one index, so slot i is the same color in all three, and
 * fieldList holds the right buttons in that order. Save re-reads the xml files, swaps each
 * original color on a line for the text of its right button, asks for a target directory, writes
 * the files there under their own names and exits. Reset puts every right button back to its
 * original color.
 */
package com.evvetia.tradehawk.test.spyros;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

@SuppressWarnings("all")
public class CreateUI extends JPanel implements ActionListener 
{
	 /**
	  * Distinct color strings from ChangeColor1; one button pair is made for each entry that is a
	  * valid color.
	  */
	 HashSet<String> collection = new HashSet<String>();
	 ArrayList<JButton> fieldList = new ArrayList<JButton>();
	 ArrayList<Color> colorList = new ArrayList<Color>();//save color
	 ArrayList<String> newCollection = new ArrayList<String>();
	 String directory;
	 JButton buttonSave;
	 JButton buttonReset;
	 
	 /**
	  * Sized on each save to the number of xml files, and Save writes one file per entry.
	  */
	 String strs1[] = new String[38];
	 String fileNames1[] = new String[38];
	 
	 ArrayList<String> strs = new ArrayList<String>();
	 ArrayList<String> fileNames = new ArrayList<String>(); 
	 
	 
	 /**
	  * Capacity 64; the constructor fills slots from 0 upward and unused slots stay null.
	  */
	 JButton buttons[] = new JButton [64];//array for colors on the left
 	 JButton fields[] = new JButton[64]; //array for colors on the right
 	 String buttonsName[] = new String[64]; //array for colors names on the left
 	 
	 JButton b;
	 JButton fld;
	 JButton saveButton;
	 JButton resetButton; 

	 /**
	  * Reads the integers in n in order into a three-slot array, so "255,0,0" gives RGB1(255,0,0);
	  * a string with fewer than three numbers leaves the rest at 0.
	  */
	 public static RGB1 getDetails (String n) 
	 {
 	    int selection[] = new int[3];
	    int t = 0;
	    Pattern selectionPattern = Pattern.compile("-?\\d+");
	    Matcher matcher = selectionPattern.matcher(n);
        while (matcher.find()) 
        {
        	selection[t] = Integer.parseInt(matcher.group());
        	t++;
        }
        return new RGB1 (selection[0],selection[1],selection[2]);
	 }

	 /**
	  * The Save and Reset buttons belong to the caller; this panel only sets their commands and
	  * listens to them.
	  */
	 CreateUI( HashSet<String> listNumbers, JButton buttonSave, JButton buttonReset, String directory) 
	 {
    	 setLayout(new BorderLayout());
	     FlowLayout flowLayout=new FlowLayout(FlowLayout.CENTER);
	     JPanel middlePanel = new JPanel (flowLayout);
         JPanel p1 = getPanel(Color.black);
	     JPanel p2 = getPanel(Color.black);
	     p1.setLayout(new BoxLayout(p1, BoxLayout. Y_AXIS));
         p2.setLayout(new BoxLayout(p2, BoxLayout. Y_AXIS));
	     middlePanel.add(p1);
	     middlePanel.add(p2);
	     add (middlePanel);
	     collection = listNumbers;
	     this.buttonSave = buttonSave;
	     this.buttonReset = buttonReset;
	     this.directory = directory;
	     int i = 0;
	     for(String n : collection) 
	     {
	 	    RGB1 rgb1;
	 	    rgb1 = getDetails(n); 
	 	    // Three numbers with one above 255 are no color, so they get no button.
	 	    if (rgb1.color1 > 255 || rgb1.color2 > 255 || rgb1.color3 > 255) continue;
	 	    Color col = new Color(rgb1.color1,rgb1.color2,rgb1.color3);
	 	    colorList.add(col);
		    // Both buttons start with the color string as text; a left button has no action
		    // command set, so its clicks report that text, which actionPerformed uses to find its
		    // slot.
		    b = new JButton(n);
		    fld = new JButton(n);
		    // With the content area unfilled and the button opaque, the plain background color is
		    // what shows.
		    b.setContentAreaFilled(false);
		    fld.setContentAreaFilled(false);
		    b.setBackground(col);
	     	fld.setBackground(col);
	     	b.setOpaque(true);
	     	fld.setOpaque(true);
	    	b.setAlignmentX(Component.CENTER_ALIGNMENT);
	    	fld.setAlignmentX(Component.CENTER_ALIGNMENT);
		    p1.add(b);
		    p2.add(fld);
		    // Only left buttons get a listener; the right ones just display the current choice.
		    b.addActionListener(this);
		    fieldList.add(fld);
		    buttons[i] = b;
     	    fields[i] = fld;
     	    buttonsName[i] = n;
		    i++;
	     }
	     // These commands let actionPerformed tell Save and Reset apart from the left buttons,
	     // whose commands are color strings.
	     buttonSave.setActionCommand("SAVE");
	     buttonReset.setActionCommand("RESET");
	     buttonSave.addActionListener(this);
    	 buttonReset.addActionListener(this);
	 }  
	 
	 private static JPanel getPanel(Color c) 
	 {
	     JPanel result = new JPanel();
	     result.setBorder(BorderFactory.createLineBorder(c));
	     result.setLayout(new BoxLayout(result, BoxLayout.PAGE_AXIS));
	     return result;	    
	 }
	 /**
	  * Routes by action command: SAVE writes edited copies, RESET restores the right column, and
	  * anything else is a left button's color string.
	  */
	 @Override
   	 public void actionPerformed(ActionEvent e) 
	 {
		 if(e.getActionCommand().equalsIgnoreCase("SAVE")) 
	     {
			 try
			 {
				
				 // Same triple patterns ChangeColor1 used, so each line's color is found here the
				 // same way it was collected.
				 String pat = "(([0-9]{1,3})+[,]([ ])*([0-9]{1,3})+[,]([ ]*)([0-9]{1,3})+)";
	 			 String pat1 = "(([0-9]{1,3})+[,]([ ])*([0-9]{1,3})+[,]([ ]*)([0-9]{1,3})+[,]([ ]*)([0-9]{1,3}))";
	 			 String pat2 = "\\bblack\\b|\\byellow\\b|\\bred\\b|\\blightGray\\b|\\bwhite\\b|\\bgreen\\b";
				 File dir = new File(directory);
				 if(dir.exists() && dir.isDirectory()) 
				 {
				     File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
				     if(files != null) 
				     {
				    	 // Cleared so a second Save does not append to the results of the first.
				    	 strs.clear();
				    	 fileNames.clear();
				    	 for(File file : files) 
				    	 {
				    		String fileName = file.getName();
				    		String xml = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
				    		String array[] = xml.split("\\n");// Split xml content according (\n) to save it in an array.
						    for(int j = 0; j < array.length; j++)// for every line.
						    {
								Pattern pattern = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);// Color format matching like this (00, 15, 255)
								Matcher matcher = pattern.matcher(array[j]);
								boolean matchFound = matcher.find(); // if we have a match
								if(matchFound) 
								{	
									Pattern pattern1 = Pattern.compile(pat1, Pattern.CASE_INSENSITIVE);
									Matcher matcher1 = pattern1.matcher(array[j]);
									boolean matchFound1 = matcher1.find();
									if(!matchFound1)
									{
										String x = matcher.group(1).toString();							
										// Unused slots of buttonsName are null and never equal x,
										// so only shown colors match.
										for(int k = 0; k<buttonsName.length; k++) 
										{
											// check which color is the user choise 
											if(x.replace(" ", "").equals(buttonsName[k])) 
											{
												// x holds only digits, commas and spaces, which have
												// no special regex meaning, so every literal
												// occurrence on the line is swapped; e.g. "<c>10,
												// 20, 30</c>" with right text "255,0,0" becomes
												// "<c>255,0,0</c>". An unchanged right button writes
												// back the triple without spaces.
												array[j] = array[j].replaceAll(x, fields[k].getText().toString());//replace that color with the new one
											}
										}
									}
								}	
								// The word check runs on the line as it stands after any triple
								// swap.
								Pattern pattern2 = Pattern.compile(pat2, Pattern.CASE_INSENSITIVE);
								Matcher matcher2 = pattern2.matcher(array[j]);
								boolean matchFound2 = matcher2.find();	
								if(matchFound2)
								{
									String y = matcher2.group().toString();	
									
									// A word is replaced only when its triple is one of the shown
									// colors; e.g. "red" becomes the right text of the "255,0,0"
									// slot.
									if(y.equals("black"))
									{
										String c = "0,0,0";
										for(int k = 0; k<buttonsName.length; k++) 
										{	
											if(c.equals(buttonsName[k]))
											{
												array[j] = array[j].replaceAll(y, fields[k].getText().toString());
											}
										}
									}
									else if(y.equals("white"))
									{
										String c = "255,255,255";
										for(int k = 0; k<buttonsName.length; k++) 
										{	
											if(c.equals(buttonsName[k]))
											{
												array[j] = array[j].replaceAll(y, fields[k].getText().toString());
											}
										}
									}
									else if(y.equals("lightGray"))
									{
										String c = "211,211,211";
										for(int k = 0; k<buttonsName.length; k++) 
										{	
											if(c.equals(buttonsName[k]))
											{
												array[j] = array[j].replaceAll(y, fields[k].getText().toString());
											}
										}
									}
									else if(y.equals("yellow"))
									{
										String c = "255,255,0";
										for(int k = 0; k<buttonsName.length; k++) 
										{	
											if(c.equals(buttonsName[k]))
											{
												array[j] = array[j].replaceAll(y, fields[k].getText().toString());
											}
										}
									}
									else if(y.equals("red"))
									{
										String c = "255,0,0";
										for(int k = 0; k<buttonsName.length; k++) 
										{	
											if(c.equals(buttonsName[k]))
											{
												array[j] = array[j].replaceAll(y, fields[k].getText().toString());
											}
										}
									}
								}
						    }
							String str = String. join("\n", array); // join array content again with "\n"
							strs.add(str);
							// strs and fileNames stay parallel by index. They are cleared at the
							// start of each save.
							fileNames.add(fileName); // save filename again without path
				    	 }
				    	 // The target is asked for only after all files are edited in memory;
				    	 // cancelling writes nothing and leaves the window open.
				    	 JFileChooser fileChooser = new JFileChooser();
				    	 fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					     int r = fileChooser.showSaveDialog(this);
				         if (r == JFileChooser.APPROVE_OPTION) 
			   		     {
			   		    	 File f = fileChooser.getSelectedFile();
			   		    	 System.out.println(f.toString());
			   		    	 try 
			   		    	 {
					    		 int i = 0;
					    		 int j = 0;
					    		 fileNames1 = new String[fileNames.size()];
					    		 strs1 = new String[strs.size()];
					    		 for(String x: fileNames) //convert array list to simple array with filenames
					    		 {
					   		    	 fileNames1[i] = x;
					    			 i++;  
					    		 }
					    		 for(String x: strs) //convert array list to simple array with filenames content
					    		 {
					   		    	 strs1[j] = x;
					    			 j++;  
					    		 }
					    		 // Loops once per xml file, writing inside the chosen directory.
					    		 for(int k = 0; k < fileNames1.length; k++) //print to filenames the content
					    		 {
					    			 // PrintWriter creates or truncates the file, so choosing the
					    			 // source directory overwrites the inputs.
					    			 String x = new File(f, fileNames1[k]).getPath();
					    			 try (PrintWriter out = new PrintWriter(x)) 
									 {
									     out.println(strs1[k]);
									 }
					    		 }
					    	 } catch (IOException t) {
					    		 // On a write error the program stays open, and files already
					    		 // written remain.
					    		 t.printStackTrace();
					    		 return;
					    	 }
			   		    	 // Reached only when every file was written.
			   		    	 System.exit(0);	
				         }				     
				    }
				 } 
			 }
			 catch(Exception r)
			 {
				 r.printStackTrace();
			 }
			 
			 
		}
		else if(e.getActionCommand().equalsIgnoreCase("RESET"))
		{	
			RGB1 rgb1;
			int i = 0;
			// fieldList and buttonsName were filled in the same order, so index i pairs each right
			// button with its original color string.
			for(JButton n : fieldList) 
			{
			    rgb1 = getDetails(buttonsName[i]);
		 	    Color col = new Color(rgb1.color1,rgb1.color2,rgb1.color3);
		 	    n.setText(buttonsName[i]);
		 	    n.setBackground(col);
		 	    i++;
			}
		}
	    else 
	    {
	    	Color initialcolor=Color.WHITE;//set default for a color chooser
	        // A null result means the dialog closed without a pick, so nothing changes.
	        Color color=JColorChooser.showDialog(this,"Select a color",initialcolor);//color chooser UI with returning the color chosen
	        if(color==null) return;
	       		        
	        for(int i = 0 ; i< buttonsName.length; i++) 
	        {  // Check if pressed button name is the same as a button name of left column
	        	// The comparison is by reference; it matches because the left button's text, and
	        	// so its action command, is the same string object stored in buttonsName[i].
	        	if(buttonsName[i] == e.getActionCommand()) 
	        	{
	        		fields[i].setBackground(color);// in which case then change the color background of right button to the color chosen.
	        		// The text becomes the pick as "r,g,b" with no spaces, e.g. "0,128,255", which
	        		// Save later writes into the files.
	        		fields[i].setText(color.getRed()+","+color.getGreen()+","+color.getBlue());
	        	}
	        }  
	    }   	  
	 }
}
