/*
 * Scans each .xml file in the given directory, line by line, for colors written as three
 * comma-separated numbers or as one of five color words. It turns the words into their RGB
 * triples, so both forms end up as one kind of string with no spaces. It then hands the distinct
 * colors, the directory and the Save and Reset buttons to a CreateUI panel, which does the editing
 * and writing.
 */
package com.evvetia.tradehawk.test.spyros;

import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("all")

public class ChangeColor1 extends JPanel 
{
	String directory;
	JButton buttonSave;
	JButton buttonReset;
	ChangeColor1(String directory, JButton buttonSave, JButton buttonReset)
	{
		try
		{
			this.directory = directory;
			this.buttonSave = buttonSave;
			this.buttonReset = buttonReset;
			// Matches three comma-separated digit runs with optional spaces after the commas, such
			// as "10, 20, 30"; only the first match on a line is used.
			String pat = "(([0-9]{1,3})+[,]([ ])*([0-9]{1,3})+[,]([ ]*)([0-9]{1,3})+)";
			// Same shape with a fourth number; a line holding one is skipped for triples, so
			// "10,20,30,40" is not read as a color.
			String pat1 = "(([0-9]{1,3})+[,]([ ])*([0-9]{1,3})+[,]([ ]*)([0-9]{1,3})+[,]([ ]*)([0-9]{1,3}))";
			String pat2 = "\\bblack\\b|\\byellow\\b|\\bred\\b|\\blightGray\\b|\\bwhite\\b";
			ArrayList<String> numbers = new ArrayList<String>();
			File dir = new File(directory);
			if(dir.exists() && dir.isDirectory()) 
			{
				File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
				if(files != null) 
				{
					for(File file : files)  
					{
						String xml = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
						String array[] = xml.split("\\n");
						String x;
						for(int j = 0; j < array.length; j++) 
						{
							Pattern pattern = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);
							Matcher matcher = pattern.matcher(array[j]);
							boolean matchFound = matcher.find(); 
							if(matchFound) 
							{	
								Pattern pattern1 = Pattern.compile(pat1, Pattern.CASE_INSENSITIVE);
								Matcher matcher1 = pattern1.matcher(array[j]);
								boolean matchFound1 = matcher1.find();
								if(!matchFound1)
								{
									// Spaces are stripped, so "10, 20, 30" and "10,20,30" both
									// become the entry "10,20,30".
									numbers.add(matcher.group(1).toString().replace(" ", ""));							
								}
							}  
							Pattern pattern2 = Pattern.compile(pat2, Pattern.CASE_INSENSITIVE);
							Matcher matcher2 = pattern2.matcher(array[j]);
							// Only the first color word on a line is taken, and it is checked even
							// when the same line also gave a triple.
							boolean matchFound2 = matcher2.find();
							if(matchFound2)
							{
								x = matcher2.group().toString(); 
								if(x.equals("black"))
								{
									x = "0,0,0";
								}
								else if(x.equals("white"))
								{
									x = "255,255,255";
								}
								else if(x.equals("lightGray"))
								{
									x = "211,211,211";
								}
								else if(x.equals("yellow"))
								{
									x = "255,255,0";
								}
								else if(x.equals("red"))
								{
									x = "255,0,0";
								}
								numbers.add(x);	
							}
						}
					} 
				}
			}
			// The set drops duplicates, so a color used in many files gets one button; the set's
			// iteration order, not file order, sets the button order.
			HashSet<String> listNumbers = new HashSet<String>(numbers);
			setLayout(new BorderLayout());
			add(new CreateUI(listNumbers, buttonSave, buttonReset,directory), BorderLayout.CENTER);
		}
		catch(Exception e)
		{
			// A read error stops the scan before the panel is added.
			Util.handleException(e);
		}
	}
}
