/*
 * Translates Swing component texts using three maps, one per language, plus a reference to the
 * selected map. Each map is keyed by texts in the most recently loaded language. getAllComponents
 * walks a component array, rewrites each recognised text through getString, and recurses into
 * panels and menu bars. changeHashMaps rebuilds the three maps in place from three classpath files
 * read in lockstep, while setLanguage only repoints the selection.
 */
package com.evvetia.tradehawk.test.language;

import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;

public class LanguageUtilTest extends JPanel{
	
	private String language = "ENG";
	/**
	 * Starts as a separate empty map, so getString returns its input unchanged until setLanguage
	 * points it at one of the three maps below.
	 */
	private HashMap<String, String> selectedLanguage = new HashMap<String, String>();
	private HashMap<String, String> english = new HashMap<String, String>();
	private HashMap<String, String> greek = new HashMap<String, String>();
	private HashMap<String, String> spanish = new HashMap<String, String>();
	
	public static void main(String[] args){
		
	}

	/**
	 * Translates the texts of the given components and of their children
	 * with the selected language.
	 */
	public void getAllComponents(final Component[] comp) {
	
		
		// The type checks are separate ifs, not else-ifs. A component matching several types (a
		// JMenu is also a JMenuItem) goes through getString once per match.
		for(Component c : comp){
			
			if(c instanceof JLabel){
				
				((JLabel) c).setText(this.getString(((JLabel) c).getText()));
			}
			
			if(c instanceof JButton){
				
				((JButton) c).setText(this.getString(((JButton) c).getText()));
			}
			
			if(c instanceof JCheckBox){
				
				((JCheckBox) c).setText(this.getString(((JCheckBox) c).getText()));
			}
			
			if(c instanceof JRadioButton){
				
				((JRadioButton) c).setText(this.getString(((JRadioButton) c).getText()));
			}
			
			if(c instanceof JCheckBoxMenuItem){
				((JCheckBoxMenuItem) c).setText(this.getString(((JCheckBoxMenuItem) c).getText()));
			}
			
			
			
			if(c instanceof JMenu){
				((JMenu) c).setText(this.getString(((JMenu) c).getText()));
				
				// submenuitem
				for (int j = 0; j < ((JMenu) c).getMenuComponentCount(); j++) {
			    	Component compo = ((JMenu) c).getMenuComponent(j);
		
			    	    if (compo instanceof JMenuItem) {
			    	    	JMenuItem item = (JMenuItem) compo;
			    	        String text = item.getText();
			    	        text = this.getString(text);
			    	        item.setText(text);
			    	    }
			    	    if (compo instanceof JCheckBoxMenuItem) {
			    	    	JCheckBoxMenuItem item = (JCheckBoxMenuItem) compo;
			    	        String text = item.getText();
			    	        text = this.getString(text);
			    	        item.setText(text);
			    	    }
			    	    if (compo instanceof JRadioButtonMenuItem) {
			    	    	JRadioButtonMenuItem item = (JRadioButtonMenuItem) compo;
			    	        String text = item.getText();
			    	        text = this.getString(text);
			    	        item.setText(text);
			    	    }
			    	}
			}
			
			if(c instanceof JRadioButtonMenuItem){
				
				((JRadioButtonMenuItem) c).setText(this.getString(((JRadioButtonMenuItem) c).getText()));
			}
			
			if(c instanceof JMenuItem){
				
				((JMenuItem) c).setText(this.getString(((JMenuItem) c).getText()));
			}
			
			if(c instanceof JComboBox){
				// Each item is cast to String, so the combo must hold strings. The rebuilt
				// DefaultComboBoxModel selects its first item, dropping the previous selection.
				String arrayComboBox[] = new String[((JComboBox) c).getItemCount()];
				
				for (int i = 0; i<((JComboBox) c).getItemCount(); i++){
					String item = (String) ((JComboBox) c).getItemAt(i);
					item = this.getString(item);
					arrayComboBox[i] = item;
				}
				((JComboBox) c).setModel(new DefaultComboBoxModel<String>(arrayComboBox));
			}
			
			if(c instanceof JList){
				// Items are read via toString into a fresh model; setting a new model on a JList
				// clears its selection.
				DefaultListModel<String> l1 = new DefaultListModel<String>();
				
				for (int i = 0; i<((JList) c).getModel().getSize(); i++){
					String item = ((JList) c).getModel().getElementAt(i).toString();
					item = this.getString(item);
					l1.addElement(item);
				}
				((JList) c).setModel(l1);
			}
			
			if(c instanceof JMenuBar)
			{
				this.getAllComponents(((JMenuBar) c).getComponents());
			}
			
			if(c instanceof JPanel){
				this.getAllComponents(((JPanel) c).getComponents());
			}
		}
	}
	
	public synchronized String getString(String str)
	{
		// Returns the mapped text when the selected map holds the key, otherwise the input. With a
		// map of Open to X, "Open" gives "X" and "Low" stays "Low".
		if(selectedLanguage.containsKey(str))
			return selectedLanguage.get(str);
		return str;
	}
	
	public String getLanguage(){
		return language;
	}
	
	public void setLanguage(String lang){
		language = lang;
		
		// Codes match case-insensitively. Any other code still updates language but leaves the
		// selected map as it was, and a null code throws.
		if(lang.equalsIgnoreCase("ENG"))
			selectedLanguage = english;
		else if(lang.equalsIgnoreCase("GR"))
			selectedLanguage = greek;
		else if(lang.equalsIgnoreCase("ESP"))
			selectedLanguage = spanish;		
	}
	
	public void changeHashMaps(String language){
		// The maps are cleared and refilled in place. selectedLanguage holds one of these same
		// objects, so it sees the new entries without another setLanguage call.
		this.english.clear();
		this.greek.clear();
		this.spanish.clear();
		BufferedReader br1,br2,br3;
		
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		StringBuilder sb3 = new StringBuilder();
	    String strLine1 = "";
	    String strLine2 = "";
	    String strLine3 = "";
	    String[] splitEnglish = new String[2];
	    String[] splitGreek = new String[2];
	    String[] splitSpanish = new String[2];
	    
	    try {
			 // These are absolute classpath paths; a missing file yields a null stream, which
			 // InputStreamReader rejects. The readers use the platform default charset.
			 br1 = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("/languages/englishMap.txt")));
			 br2 = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("/languages/greekMap.txt")));
			 br3 = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("/languages/spanishMap.txt")));
			
			// The files are read line by line together, so line n of each must describe the same
			// entry. The Greek and Spanish files need at least as many lines as the English one.
			while (strLine1 != null)   {
		  		strLine1 = br1.readLine();
		  		strLine2 = br2.readLine();
		  		strLine3 = br3.readLine();
		  		
		  		sb1.append(strLine1);
		  		sb2.append(strLine2);
		  		sb3.append(strLine3);

		  		sb1.append(System.lineSeparator());
		  		sb2.append(System.lineSeparator());
		  		sb3.append(System.lineSeparator());
		  		
		  		// readLine returns null at the end of the English file; breaking here keeps split
		  		// from running on null.
		  		if(strLine1 == null)
		  			break;
		  		
		  		// The English text is field 0 of its line and the Greek and Spanish texts are
		  		// field 1 of theirs, so those lines must contain the separator.
		  		splitEnglish = strLine1.split("<-->");
			    splitGreek = strLine2.split("<-->");
			    splitSpanish = strLine3.split("<-->");
			    
			    // Keys are the texts of the given language. With lines "A<-->x", "y<-->B" and
			    // "z<-->C", ENG maps english A to A, greek A to B and spanish A to C, while GR
			    // keys the same values by B. A repeated key keeps the later line's values.
			    if(language.equalsIgnoreCase("ENG")){
			    	english.put(splitEnglish[0], splitEnglish[0]);
			    	greek.put(splitEnglish[0], splitGreek[1]);
			    	spanish.put(splitEnglish[0], splitSpanish[1]);
			    }
			    else if(language.equalsIgnoreCase("GR")){
			    	english.put(splitGreek[1], splitEnglish[0]);
			    	greek.put(splitGreek[1], splitGreek[1]);
			    	spanish.put(splitGreek[1], splitSpanish[1]);
			    }
			    else if(language.equalsIgnoreCase("ESP")){
			    	english.put(splitSpanish[1], splitEnglish[0]);
			    	greek.put(splitSpanish[1], splitGreek[1]);
			    	spanish.put(splitSpanish[1], splitSpanish[1]);
			    }
		    }		  	
		br1.close();
		br2.close();
		br3.close();
		
		} catch (IOException e) {
			Util.handleException(e);
		}
	}	
}
