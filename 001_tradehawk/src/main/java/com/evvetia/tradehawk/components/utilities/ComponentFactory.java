/*
 * Holds the program's shared palette as mutable static colors and color-name strings, which
 * setDarkTheme, setLightTheme and setBWTheme overwrite in place, and builds frames, labels, menus,
 * spinners, panels and help links that get their text through Util.languageUtil and their look
 * from DefaultStyles. Other code reads these fields directly, so a theme method has to run before
 * building anything that should show that theme. Several label builders swap the literal
 * "TradeHawk" for Util.systemName before translating it. The help button and help label open a URL
 * in the desktop browser and show a five-second notification if that fails.
 */
package com.evvetia.tradehawk.components.utilities;

import com.alee.extended.label.WebStyledLabel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class ComponentFactory {
	
	/**
	 * These starting values match what setDarkTheme assigns, so the dark palette is mostly in
	 * place before any theme method runs. whatIfGroupColors is the exception: it stays empty until
	 * a theme method fills it.
	 */
	public static Color dwBackGround = new Color(10, 15, 29);
	public static Color dwTHColor = new Color(224, 154, 30);
	
	public static Color colorBackGround = new Color(10, 15, 29);
	public static Color colorBackGround2 = new Color(53, 60, 71);
	
	public static Color colorTHColor = new Color(224, 154, 30);
	public static Color colorGray = Color.gray;
	
	/**
	 * RGB triples kept as text beside the matching Color fields, for example "10, 15, 29" for
	 * colorBackGround. Each theme method updates both forms together so they stay in step.
	 */
	public static String colorBackGroundString = "10, 15, 29";
	public static String colorTHColorString = "224, 154, 30";
	
	public static String colorGreenString = "31, 167, 100";
	public static Color colorGreen = new Color(31, 167, 100);
	public static Color colorGreenWhatIfChart = new Color(31, 167, 100);
	
	public static String colorRedString = "237, 84, 84";
	public static Color colorRed = new Color(237, 84, 84);
	public static Color colorRedWhatIfChart =  new Color(237, 84, 84); 
	
	public static Color colorWhatIfMonteCarlo = Color.gray;
	
	public static Color white = Color.white;
	public static Color lightGray = Color.LIGHT_GRAY;
	public static Color black = Color.black;
	
	public static Color volStatsTickLabelColor = Color.white; 
	public static Color volStatsOuterLineColor = Color.white;
	
	public static Color volCurveLabelColor = new Color(224, 154, 30);
	public static Color volCurveLegendColor = Color.white;
	
	/**
	 * Color names as strings rather than Color objects. setBWTheme sets all three to "black"; the
	 * other two themes keep red, green and yellow.
	 */
	public static String itmRedColor = "red";
	public static String itmGreenColor = "green";
	public static String ordYellowColor = "yellow";
	
	
	
	/**
	 * Only setLightTheme and setBWTheme assign these (to black); setDarkTheme leaves them
	 * unchanged.
	 */
	public static Color axisLinePoint = Color.LIGHT_GRAY;
	public static Color tickLavelPaint = Color.LIGHT_GRAY;
	public static Color labelPaint = Color.LIGHT_GRAY;
	
	
	/**
	 * Only setBWTheme reassigns these three; the dark and light themes leave whatever values they
	 * already hold.
	 */
	public static Color accountViewStock = new Color(10, 127, 220);
	public static Color accountViewOption = Color.ORANGE;
	public static Color accountViewCash = Color.GREEN;
	
	
	/**
	 * Each theme method clears this list and then adds six colors, so repeated theme switches
	 * never grow it past six entries. The list holds the Color objects current when it was filled,
	 * so reassigning colorGreen later does not change an entry already in it.
	 */
	public static ArrayList<Color> whatIfGroupColors = new ArrayList<Color>();
	
	
	public static int componentSpacingY = 9;
	
	public static Color strategiesNotes = Color.black;
	
	
	/**
	 * Only strictly negative values get the negative style; zero and NaN fail value<0, so both get
	 * positivedata, as does 0.5, while -0.01 gets negativedata.
	 */
	public static void setStyle(WebLabel label, double value){
		
		if(value<0)
			label.setStyleId(DefaultStyles.negativedata);
		else
			label.setStyleId(DefaultStyles.positivedata);
		
	}
	
	/**
	 * Restores the startup palette, with two differences from the field initializers:
	 * colorWhatIfMonteCarlo becomes LIGHT_GRAY instead of gray, and strategiesNotes becomes white
	 * instead of black.
	 */
	public static void setDarkTheme(){
		ComponentFactory.colorBackGround = new Color(10, 15, 29);
		ComponentFactory.colorTHColor = new Color(224, 154, 30);
		ComponentFactory.colorGray = Color.gray;
		
		ComponentFactory.colorBackGroundString = "10, 15, 29";
		ComponentFactory.colorTHColorString = "224, 154, 30";
		
		ComponentFactory.colorBackGround2 = new Color(53, 60, 71);
		
		ComponentFactory.colorGreenString = "31, 167, 100";
		ComponentFactory.colorGreen = new Color(31, 167, 100);
		ComponentFactory.colorGreenWhatIfChart = new Color(31, 167, 100);
		
		ComponentFactory.colorRedString = "237, 84, 84";
		ComponentFactory.colorRed = new Color(237, 84, 84);
		ComponentFactory.colorRedWhatIfChart =  new Color(237, 84, 84); 
		
		ComponentFactory.colorWhatIfMonteCarlo = Color.LIGHT_GRAY;
		
		ComponentFactory.white = Color.white;
		ComponentFactory.lightGray = Color.LIGHT_GRAY;
		ComponentFactory.black = Color.black;
		
		
		
		dwBackGround = new Color(10, 15, 29);
		dwTHColor = new Color(224, 154, 30);
		
		volStatsTickLabelColor = Color.white; 
		volStatsOuterLineColor = Color.white;
		 
		volCurveLabelColor = new Color(224, 154, 30);
		volCurveLegendColor = Color.white;
		
		// The list is rebuilt from the fields assigned just above, so it picks up the dark values,
		// plus yellow and cyan as the last two entries.
		whatIfGroupColors.clear();
			
		whatIfGroupColors.add(ComponentFactory.colorTHColor);
		whatIfGroupColors.add(ComponentFactory.colorGreen);
		whatIfGroupColors.add(ComponentFactory.colorRed);
		whatIfGroupColors.add(ComponentFactory.lightGray);
		whatIfGroupColors.add(Color.yellow);
		whatIfGroupColors.add(Color.cyan);
		
		
		
		strategiesNotes = Color.white;
		
		
		itmRedColor = "red";
		itmGreenColor = "green";
		ordYellowColor = "yellow";
		
	}
	
	/**
	 * Inverts the palette for a white background: the fields named white and lightGray become
	 * black and the one named black becomes white, so code painting with ComponentFactory.white
	 * draws dark text. colorGreen and colorRed get alpha 20 out of 255, making them faint tints,
	 * while their string forms are opaque darker values such as "0, 155, 0".
	 */
	public static void setLightTheme(){
		ComponentFactory.colorBackGround = new Color(255, 255, 255);
		ComponentFactory.colorTHColor = new Color(0, 0, 0);
		ComponentFactory.colorGray = new Color(200, 200, 200);
		
		ComponentFactory.colorBackGroundString = "255, 255, 255";
		ComponentFactory.colorTHColorString = "0, 0, 0";
		
		ComponentFactory.colorBackGround2 = new Color(155, 155, 155);
		
		ComponentFactory.colorGreenString = "0, 155, 0";
		ComponentFactory.colorGreen = new Color(0, 255, 0, 20); 
		ComponentFactory.colorGreenWhatIfChart = Color.DARK_GRAY;
		
		ComponentFactory.colorRedString = "155, 0, 0";
		ComponentFactory.colorRed = new Color(255, 0, 0, 20);
		ComponentFactory.colorRedWhatIfChart =  Color.black; 
		
		ComponentFactory.colorWhatIfMonteCarlo = Color.black;
		
		ComponentFactory.white = Color.black;
		ComponentFactory.lightGray = Color.black;
		ComponentFactory.black = Color.white;
		
		
		
		dwBackGround = new Color(200, 200, 200);
		dwTHColor = new Color(0, 0, 0);
		
		volStatsTickLabelColor = Color.black; 
		volStatsOuterLineColor = Color.black;
		 
		volCurveLabelColor = Color.gray;
		volCurveLegendColor = Color.black;
		
		axisLinePoint = Color.BLACK;
		tickLavelPaint = Color.BLACK;
		labelPaint = Color.BLACK;
		
		// Built after the reassignments, so entries 0 and 3 are both black (colorTHColor and
		// lightGray), entries 1 and 2 are the translucent green and red, and blue and pink replace
		// yellow and cyan.
		whatIfGroupColors.clear();
			
		whatIfGroupColors.add(ComponentFactory.colorTHColor);
		whatIfGroupColors.add(ComponentFactory.colorGreen);
		whatIfGroupColors.add(ComponentFactory.colorRed);
		whatIfGroupColors.add(ComponentFactory.lightGray);
		whatIfGroupColors.add(Color.blue);
		whatIfGroupColors.add(Color.pink);
		
		
		
		strategiesNotes = Color.black;
		
		
		itmRedColor = "red";
		itmGreenColor = "green";
		ordYellowColor = "yellow";
		
	}
	
	/**
	 * Maps every hue to white, gray or black: green and red both become Color.gray and their
	 * strings "0, 0, 0". This is also the only theme that changes the account view colors.
	 */
	public static void setBWTheme(){
		ComponentFactory.colorBackGround = new Color(255, 255, 255);
		ComponentFactory.colorTHColor = new Color(0, 0, 0);
		ComponentFactory.colorGray = new Color(200, 200, 200);
		
		ComponentFactory.colorBackGroundString = "255, 255, 255";
		ComponentFactory.colorTHColorString = "0, 0, 0";
		
		ComponentFactory.colorBackGround2 = new Color(155, 155, 155);
		
		ComponentFactory.colorGreenString = "0, 0, 0";
		ComponentFactory.colorGreen = Color.gray;
		ComponentFactory.colorGreenWhatIfChart = Color.DARK_GRAY;
		
		ComponentFactory.colorRedString = "0, 0, 0";
		ComponentFactory.colorRed = Color.gray;
		ComponentFactory.colorRedWhatIfChart =  Color.black; 
		
		ComponentFactory.colorWhatIfMonteCarlo = Color.black;
		
		ComponentFactory.white = Color.black;
		ComponentFactory.lightGray = Color.black;
		ComponentFactory.black = Color.white;
		
		
		
		dwBackGround = new Color(200, 200, 200);
		dwTHColor = new Color(0, 0, 0);
		
		volStatsTickLabelColor = Color.black; 
		volStatsOuterLineColor = Color.black;
		 
		volCurveLabelColor = Color.gray;
		volCurveLegendColor = Color.black;
		
		itmRedColor = "black";
		itmGreenColor = "black";
		ordYellowColor = "black";
		
		
		axisLinePoint = Color.BLACK;
		tickLavelPaint = Color.BLACK;
		labelPaint = Color.BLACK;
		
		accountViewStock = new Color(200, 200, 200);
		accountViewOption = Color.GRAY;
		accountViewCash = Color.BLACK;
		
		
		// Six black entries, so any index from 0 to 5 that callers use still gets a color.
		whatIfGroupColors.clear();
		
		whatIfGroupColors.add(Color.BLACK);
		whatIfGroupColors.add(Color.BLACK);
		whatIfGroupColors.add(Color.BLACK);
		whatIfGroupColors.add(Color.BLACK);
		whatIfGroupColors.add(Color.BLACK);
		whatIfGroupColors.add(Color.BLACK);
		
		strategiesNotes = Color.black;
		
		itmRedColor = "black";
		itmGreenColor = "black";
		ordYellowColor = "black";
	}
	
	/**
	 * In TraderOasis mode the title "TradeHawk" is replaced whatever its case, and the icon comes
	 * from the current theme's directory instead of /jpg/hawk.jpg. The frame is packed before it
	 * is shown, so it opens at the root panel's preferred size. Closing it disposes it rather than
	 * exiting the program.
	 */
	public static JFrame createFrame(String title, JPanel rootPanel){
		
		
		String hawkIcon =  "/jpg/hawk.jpg";
		
		
		if(Util.isTraderOasis){
			if(title.equalsIgnoreCase("TradeHawk"))
				title = "TraderOasis";
			hawkIcon = Util.getThemeName() + "/images/traderoasis/traderoasisicon.png";
		}
		
		
		
		JFrame frame = new JFrame(title);
		ImageIcon icon = new ImageIcon(Util.class.getResource(hawkIcon));
		frame.setIconImage(icon.getImage());
		frame.getContentPane().add(rootPanel);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		return frame;	
	}
	
	/**
	 * Applies the same title and icon rules as the two-argument version but adds no content, does
	 * not pack, leaves the default close operation (hide), and does not show the frame. The caller
	 * has to do all of those.
	 */
	public static JFrame createFrame(String title){
		
		String hawkIcon =  "/jpg/hawk.jpg";
		
		
		if(Util.isTraderOasis){
			if(title.equalsIgnoreCase("TradeHawk"))
				title = "TraderOasis";
			hawkIcon = Util.getThemeName() + "/images/traderoasis/traderoasisicon.png";
		}
		
		JFrame frame = new JFrame(title);
		ImageIcon icon = new ImageIcon(Util.class.getResource(hawkIcon));
		frame.setIconImage(icon.getImage());
		
		return frame;	
	}
	
	/**
	 * The synchronized factory methods are static, so they all share the lock on
	 * ComponentFactory.class and build components one at a time. This one translates the key
	 * without the "TradeHawk" swap.
	 */
	public static synchronized WebLabel getWebLabel(String label){
		return new WebLabel(Util.languageUtil.getString(label));
	}
	
	/**
	 * The swap happens before translation, so Util.systemName is itself looked up in languageUtil.
	 * Bold is applied only when command-center settings exist and their theme is 2; null settings
	 * just skip the bold.
	 */
	public static synchronized WebLabel getTHLabel(String label){
		
		if(label.equalsIgnoreCase("TradeHawk"))
			label = Util.systemName;
		
		WebLabel webLabel = new WebLabel(DefaultStyles.thlabel ,Util.languageUtil.getString(label));
		
		if(Util.userSettings.getCommandCenterSettings()!=null && Util.userSettings.getCommandCenterSettings().getTheme()==2)
			webLabel.setBoldFont();
		
	
		return webLabel;
	}
	
	/**
	 * Unlike getTHLabel, a "TradeHawk" key returns Util.systemName untranslated and returns before
	 * the theme-2 bold check, so that label is never bolded.
	 */
	public static synchronized WebLabel getSimpleLabel(String label){
		
		if(label.equalsIgnoreCase("TradeHawk"))
			return new WebLabel(DefaultStyles.simplelabel, Util.systemName);
		
		WebLabel webLabel = new WebLabel(DefaultStyles.simplelabel ,Util.languageUtil.getString(label));
		
		if(Util.userSettings.getCommandCenterSettings()!=null && Util.userSettings.getCommandCenterSettings().getTheme()==2)
			webLabel.setBoldFont();
		
		return webLabel;
	}
	
	/**
	 * Same style and theme-2 bold rule as getSimpleLabel, centered, but without the "TradeHawk"
	 * swap.
	 */
	public static synchronized WebLabel getSimpleLabelCenter(String label){
		WebLabel webLabel = new WebLabel(DefaultStyles.simplelabel ,Util.languageUtil.getString(label), SwingConstants.CENTER);
		if(Util.userSettings.getCommandCenterSettings()!=null && Util.userSettings.getCommandCenterSettings().getTheme()==2)
			webLabel.setBoldFont();
		
		return webLabel;
	}
	
	/**
	 * Value labels get the swap and the translation but never the theme-2 bold.
	 */
	public static synchronized WebLabel getValueLabel(String str){
		
		if(str.equalsIgnoreCase("TradeHawk"))
			str = Util.systemName;
		
		return new WebLabel(DefaultStyles.valuelabel, Util.languageUtil.getString(str));
	}
	
	public static synchronized WebLabel getValueLabelCentered(String str){
		
		if(str.equalsIgnoreCase("TradeHawk"))
			str = Util.systemName;
		return new WebLabel(DefaultStyles.valuelabel, Util.languageUtil.getString(str), SwingConstants.CENTER);
	}
	
	/**
	 * The separator text is used as given, without going through languageUtil.
	 */
	public static synchronized WebStyledLabel getSeparator(String text){
		return new WebStyledLabel(DefaultStyles.separator, text, SwingConstants.CENTER);
	}
	
	public static synchronized JMenuItem getMenuItem(String label){
		return new JMenuItem(Util.languageUtil.getString(label));
	}
	
	public static synchronized WebRadioButtonMenuItem getWebRadioButtonMenuItem(String label){
		return new WebRadioButtonMenuItem(Util.languageUtil.getString(label));
	}
	
	public static synchronized WebMenu getWebMenu(String label){
		return new WebMenu(Util.languageUtil.getString(label));
	}
	
	public static synchronized WebMenuItem getWebMenuItem(String label){
		return new WebMenuItem(Util.languageUtil.getString(label));
	}
	
	public static synchronized JMenu getJMenu(){
		return new JMenu();
	}
	
	public static synchronized JMenu getJMenu(String label){
		return new JMenu(Util.languageUtil.getString(label));
	}
	
	/**
	 * SpinnerNumberModel throws IllegalArgumentException when def lies outside start..end, for
	 * example def 5 with range 10..20. align takes a SwingConstants value such as
	 * SwingConstants.RIGHT. The editor cast holds because a number model gives a NumberEditor,
	 * which extends DefaultEditor.
	 */
	public static WebSpinner getIntSpinner(int def, int start, int end, int step, int align){
		
		SpinnerModel model = new SpinnerNumberModel(def, start, end, step);
		WebSpinner spinner = new WebSpinner(model);
		JComponent comp = spinner.getEditor();
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) comp;
		editor.getTextField().setHorizontalAlignment(align);
		
		return spinner;
	}
	
	/**
	 * The NumberEditor cast gives access to its DecimalFormat. applyPattern("#,##0.00") also fixes
	 * the fraction digits at exactly two, so 1234.5 is shown as "1,234.50".
	 */
	public static WebSpinner getDoubleSpinner(double def, double start, double end, double step, int align){
		SpinnerModel model = new SpinnerNumberModel(def, start, end, step);
		WebSpinner spinner = new WebSpinner(model);
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinner.getEditor();
		JSpinner.DefaultEditor editor2 = (JSpinner.DefaultEditor) editor;
		editor2.getTextField().setHorizontalAlignment(align);
		DecimalFormat format = editor.getFormat();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		format.applyPattern("#,##0.00");
		return spinner;
	}
	
	public static WebSpinner getDoubleSpinnerFormat(double def, double start, double end, double step, int align){
		SpinnerModel model = new SpinnerNumberModel(def, start, end, step);
		WebSpinner spinner = new WebSpinner(model);
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinner.getEditor();
		JSpinner.DefaultEditor editor2 = (JSpinner.DefaultEditor) editor;
		editor2.getTextField().setHorizontalAlignment(align);
		// Same as getDoubleSpinner, except that the field's starting text is written with
		// Util.fDouble(def) before the format pattern is changed.
		editor2.getTextField().setText(Util.fDouble(def));
		DecimalFormat format = editor.getFormat();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		format.applyPattern("#,##0.00");
		return spinner;
	}
	
	/**
	 * The empty border replaces whatever border the header panel style would give, so the panel
	 * adds no edge or inset.
	 */
	public static synchronized WebPanel getWebPanel(){
		WebPanel wp = new WebPanel(DefaultStyles.headerpanel);
		wp.setBorder(BorderFactory.createEmptyBorder());
		return wp;
	}
	
	/**
	 * A URL with bad syntax, a platform without Desktop support, and a failed browser launch all
	 * land in the single Exception catch, which prints the trace and shows a notification.
	 * Visibility is settled once here: always hidden for TraderOasis or Sigma, otherwise copied
	 * from isShowHelpIcons at creation, so later changes to that setting do not reach existing
	 * buttons.
	 */
	public static WebButton getHelpButton(String url){
		
		// A final copy so the anonymous listener can capture it.
		final String helpUrl = url;
		ImageIcon info = new ImageIcon(Util.class.getResource(Util.getThemeName() + "/images/buttons/help.png"));
		WebButton helpButton = new WebButton(info);
		helpButton.setStyleId(DefaultStyles.header_panelbutton);
		helpButton.setFocusable(false);
		helpButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
		            java.awt.Desktop.getDesktop().browse(new java.net.URI(helpUrl));
		           
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		    	     WebNotification  errorNotification = NotificationManager.showNotification("Operation failed!");
		    		 errorNotification.setDisplayTime( 5000 );
		    		 errorNotification.setAnimate(true);
		    		 errorNotification.setFadeStepSize(0.01f);
		    		 
		    		 return; 
		        }
			
			}
			
		});
		
		if(Util.isTraderOasis() || Util.isSigma())
			helpButton.setVisible(false);
		else
			helpButton.setVisible(Util.userSettings.getCommandCenterSettings().isShowHelpIcons());
				
		return helpButton;		
	}
	
	
	/**
	 * A label rather than a button: the icon plus the translated four-space text, which sits to
	 * the left of the icon, and a "Help video" tooltip built with getValueLabel.
	 */
	public static WebLabel getHelpLabel(String url){
		final String helpUrl = url;
		ImageIcon info = new ImageIcon(Util.class.getResource(Util.getThemeName() + "/images/buttons/play2.png"));
		WebLabel helpLabel = getSimpleLabel("    ");
		helpLabel.setIcon(info);
		helpLabel.addToolTip(getValueLabel("Help video"));
		helpLabel.setHorizontalTextPosition(WebLabel.LEFT);
		helpLabel.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e) {
				
			}

			// The browser opens on press rather than on click, so it fires even when the mouse is
			// released outside the label. The other listener methods are empty.
			@Override
			public void mousePressed(MouseEvent e) {
				try {
		            java.awt.Desktop.getDesktop().browse(new java.net.URI(helpUrl));
		           
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        	ex.printStackTrace();
		    	     WebNotification  errorNotification = NotificationManager.showNotification("Operation failed!");
		    		 errorNotification.setDisplayTime( 5000 );
		    		 errorNotification.setAnimate(true);
		    		 errorNotification.setFadeStepSize(0.01f);
		    		 
		    		 return; 
		        }
			
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
						
		});
		
		// Same visibility rule as getHelpButton, decided once when the label is built.
		if(Util.isTraderOasis() || Util.isSigma())
			helpLabel.setVisible(false);
		else
			helpLabel.setVisible(Util.userSettings.getCommandCenterSettings().isShowHelpIcons());
		return helpLabel;
	}
}
