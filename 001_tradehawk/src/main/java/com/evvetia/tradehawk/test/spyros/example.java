/*
 * Stores the file-name and string lists passed in, then shows a save dialog whose parent is a new
 * frame that is never made visible.
 */
package com.evvetia.tradehawk.test.spyros;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class example {
	ArrayList<String> strs = new ArrayList<String>();
	ArrayList<String> fileNames = new ArrayList<String>();

	example(ArrayList<String> fileNames, ArrayList<String> strs) {
		this.strs = strs;
		this.fileNames = fileNames;
		
		
		JFrame parentFrame = new JFrame();
		 
		JFileChooser fileChooser = new JFileChooser();

		if (fileChooser.showSaveDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
			File output = fileChooser.getSelectedFile();
		}
	}
  
}
