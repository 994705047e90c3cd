/*
 * Small Swing tool that scans every file in a chosen folder and prints each line holding three
 * comma-separated integers. Clicking Load passes the text field's path to load. That method lists
 * the folder and hands each entry to readFile, which scans the file line by line and prints both
 * the line and each matching triple to standard output.
 */
package com.evvetia.tradehawk.skin.skinmaker;

import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SkinMaker extends JPanel
{
	public static void main(String[] args) 
	{
		// Builds and shows the frame on the event dispatch thread, which Swing requires.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() 
			{
				JFrame frame = new JFrame("SkinMaker");
				frame.add (new SkinMaker ());
				frame.pack ();
				frame.setVisible(true);
			}
		});
	}
	
	 public SkinMaker ()
	 {
		 init();
	 }
	 
	 private void init()
	 {
		 setLayout(new BorderLayout());
		 JPanel buttonPanel = new JPanel();
		 buttonPanel.setLayout(new FlowLayout());
		 final JTextField inPath = new JTextField("c:/skinmaker/in");
		 buttonPanel.add(inPath);
		 JButton loadButton = new JButton("Load");
		 buttonPanel.add(loadButton);
		 loadButton.addActionListener(new ActionListener() 
		 {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				load(inPath.getText());	
			}
		 });
		 add(buttonPanel, BorderLayout.NORTH);
		 
	 }
	 
	 /**
	  * Loads all the files in given folder
	  * 
	  * @param folderPath folder whose files are read
	  */
	 private void load(String folderPath)
	 {
		File dir = new File(folderPath);
		String [] pathnames = dir.list();
		// File.list returns null when the path is not a directory or cannot be read, and then
		// nothing is scanned.
		if (pathnames == null)
		{
			return;
		}
		for (String pathname : pathnames)
		{
			System.out.println(pathname);
			readFile(folderPath, pathname);
		}
	 }

	 private void readFile(String folder, String fileName)
	 {
		File file = new File(folder +"/" + fileName);
		try 
		{
			Scanner input = new Scanner(file);
			ArrayList<String> lines = new ArrayList<String>();
			while (input.hasNextLine())
			{
				String line = input.nextLine();
				// Matches three integers separated by commas with optional spaces. For "a 10,
				// 20,30 b 1,2,3" find succeeds twice, and the line is printed before each of "10,
				// 20,30" and "1,2,3".
				String rx = "([0-9]+), *([0-9]+), *([0-9]+)";
				
				Pattern pattern = Pattern.compile(rx);
				Matcher matcher = pattern.matcher(line);
			
				while (matcher.find()) 
				 {
					System.out.println(line);
					  // print the matched substring
					  System.out.println(matcher.group());
				  }
			}
		} 
		catch (FileNotFoundException e) 
		{
			Util.handleException(e);
		}
	 }
	
}
