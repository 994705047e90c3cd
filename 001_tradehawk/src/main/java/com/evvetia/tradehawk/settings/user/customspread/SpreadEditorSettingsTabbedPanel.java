/*
 * Builds the settings panel for custom spreads: a list of the trader's saved spreads beside a
 * SpreadEditorPanel, with Save, Delete, Create, Import and Export buttons. Records come from THAPI
 * for the current trader id. loadSpreads parses each record's JSON data into a CustomSpread, puts
 * its name in the list model and keys layoutMap by that name, so each change to the stored spreads
 * is followed by clearing both and reloading. Selecting a name loads that record into the editor,
 * and the Save, Delete and Export handlers read it back from there. Save, Delete and Export are
 * enabled only after a spread has been selected or created; the other handlers switch them back
 * off.
 */
package com.evvetia.tradehawk.settings.user.customspread;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.label.WebLabel;
import com.alee.laf.list.WebList;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.laf.text.WebTextPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.CustomSpread;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.StringUtils;

public class SpreadEditorSettingsTabbedPanel extends WebPanel{
	private static final long serialVersionUID = 1L;


	/**
	 * Maps each displayed spread name to the stored record it was parsed from. Only loadSpreads
	 * fills it, and callers clear it first. Duplicate names keep the last record.
	 */
	HashMap<String,CustomSpreadModel> layoutMap = new HashMap<String,CustomSpreadModel>();

	/**
	 * Shared editor. It holds the spread name, its rows and the record being edited, and every
	 * handler reads the current spread from here.
	 */
	SpreadEditorPanel spreadEditorPanel = new SpreadEditorPanel();

	/**
	 * Labelled Save. It is disabled until a spread is open in the editor.
	 */
	WebButton addButton = new WebButton("Save");
	WebButton deleteButton = new WebButton("Delete");

	WebButton createButton = new WebButton("Create");

	WebButton importButton = new WebButton("Import");
	WebButton exportButton = new WebButton("Export");

	/**
	 * Names shown in layoutList, in the order THAPI returned the records. It is kept in step with
	 * layoutMap by clearing both before each loadSpreads call.
	 */
	DefaultListModel<String> model = new DefaultListModel<String>();

	/**
	 * Created in getLayoutPanel after the model has been filled, so it shows the already loaded
	 * names.
	 */
	WebList layoutList;


	public SpreadEditorSettingsTabbedPanel(){
		init();
	}

	private void init(){
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());

		add(getCenterPanel(),BorderLayout.CENTER);

	}

	/**
	 * Lays out the editor area between vertical struts, followed by an empty trailing panel, in a
	 * horizontal flow with a gap of 10.
	 */
	private WebPanel getCenterPanel(){
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10,true));

		sp.add(Box.createVerticalStrut(50));
		sp.add(getLayoutPanel());

		sp.add(Box.createVerticalStrut(50));
		sp.add(Box.createVerticalStrut(50));
		sp.add(ComponentFactory.getWebPanel());

		return sp;
	}

	/**
	 * Builds the heading, help button and a GridBagLayout grid. Column 0 holds the spread list
	 * spanning 6 rows, column 1 holds the five buttons in rows 0 to 4, columns 2 and 3 hold spacer
	 * struts, and column 4 holds the editor. It also wires every button handler and loads the
	 * spreads once.
	 */
	private WebPanel getLayoutPanel(){
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new VerticalFlowLayout());

		// Start state: nothing is open, so only Create and Import can act.
		spreadEditorPanel.setVisible(false);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);

		importButton.setEnabled(true);
		exportButton.setEnabled(false);

		WebStyledLabel label = new WebStyledLabel("Custom Spread Editor",WebStyledLabel.CENTER);

		label.setStyleId(DefaultStyles.separator);
		sp.add(label);
		sp.add(Box.createVerticalStrut(10));

		// The icon is looked up under the folder of the current theme, so each theme supplies its
		// own image.
		ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName()+"/images/buttons/information.png"));

		WebButton infoButton = new WebButton("  What is a spread editor?");
		infoButton.setStyleId(DefaultStyles.header_panelbutton);
		infoButton.setIcon(infoIcon);

		WebPanel infoPanel = ComponentFactory.getWebPanel();
		infoPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		infoPanel.add(ComponentFactory.getHelpButton("https://help.example/article/145-introducing-the-spread-editor-build-custom-spreads-with-ease"));
		sp.add(infoPanel);

		infoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Help text rendered as HTML in the popover below. It describes how legs are
				// defined by expiration offset, strike mode (delta, strike or dollars), type and
				// side.
				String text = "<p><b><font size=\"6\" color=\"blue\">  How to create a custom spread</font></b> <br><br>"
						+ "1. Click the Gear Icon in the lower left corner of the Trading Container. <br>"
						+ "2. Choose Spread Editor from the left-hand menu <br>"
						+ "3. Hit Create <br>"
						+ "4. Name your Spread! <br>"
						+ "5. Add legs by clicking on the &ldquo;+&rdquo; button. <br>"
						+ "6. Define each leg relative to ATM or Delta (using Delta, type in a positive number for both calls and puts); (for legs &ldquo;relative&rdquo; to ATM, use + and - numbers to define moving up or down relative to ATM. Negatives go lower in strike and positives go higher. <br>"
						+ "7. Use your custom spread from either the Options Grid (right click anywhere within an expiration to display your custom spreads). Or, <br>"
						+ "8. Use the lightning bolt icon in the Order Ticket to choose your spread. <br><br>"
						+ "<b><font size=\"5\" color=\"blue\">Some notes:</font></b><br><br>"
						+ "&bull; <b>The Quantity Column:</b> is for the ratio of the legs (for spreads) or for the number of contracts for single legs. <br>"
						+ "&bull; <b>Expiration Column:</b> a 0 (zero) represents the first expiration or, if you right click in a particular month, that expiration is &ldquo;expiration 0&rdquo;. Use positives and negative numbers here to create mixed month spreads. Strike Column: this column defines how you navigate the strikes to be used. There are 3 choices: Deltas, Strikes, Dollars. Deltas: for both puts and calls use positive whole numbers (the system will know puts are negative deltas and calls are positive deltas. Strikes: relative to the ATM. Use positive or negative whole numbers here. Positive values go higher than ATM by the amount chosen and negatives go lower. Dollars: relative to ATM. Use positive or negative whole numbers here. Positive values go higher than ATM by the amount chosen and negatives go lower in actual dollar amounts. <br>"
						+ "&bull; <b>Type Column:</b> Call or Put leg. Note, you can make single leg options not just spreads. <br>"
						+ "&bull; <b>Side:</b> choose buy or sell for your leg.</p>"
						+ "<p>After creating your custom spread, be sure to click the SAVE button. Your spread will appear in the window. To use a custom spread, right click on an expiration month on the Options Grid, choose your custom spread, and the legs will appear in the ticket window and on your O-Grid. Adjust if needed. Method 2: click the Lightning Bolt Icon on the Order Ticket, choose Custom Spreads, and pick the appropriate one. The spread fills in the ticket as well. Adjust accordingly, and send out.<br></p>";


			   final WebTextPane edit1 = new WebTextPane();
			   edit1.setContentType("text/html");
			   edit1.setText(text);

				WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane,edit1);

				// Scrolls the pane back to the top after setText, so the popover opens at the
				// heading.
				edit1.setCaretPosition ( 0 );

				final WebPopOver popOver = new WebPopOver ( SpreadEditorSettingsTabbedPanel.this );


				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
						container.add(Box.createVerticalStrut(10),BorderLayout.SOUTH);
						container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
						container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
						container.add(pane,BorderLayout.CENTER);
						container.setPreferredWidth(700);

			   popOver.add(container);
			   // The popover closes by itself when it loses focus, so no close button is added.
			   popOver.setCloseOnFocusLoss(true);
			   popOver.setWindowOpaque(true);
			   popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
			   popOver.getRootPane().setOpaque(true);

			   popOver.show(infoButton, PopOverDirection.right);

			}
		});

		WebPanel pane = new WebPanel(DefaultStyles.headerpanel,new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell below. Fields set earlier, such as
		// insets and gridheight, carry over to later adds unless reset.
		c.fill = GridBagConstraints.HORIZONTAL;

		c.anchor = GridBagConstraints.WEST;

		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveCustomSpread();

			}
		});

		c.gridx = 1;
	    c.gridy = 0;
	    c.insets = new Insets(10,2,0,0);
		pane.add(addButton,c);

		c.gridx = 1;
	    c.gridy = 1;
		pane.add(deleteButton,c);


		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {


				// Delete works on the name currently shown in the editor, not on the list
				// selection, so an empty name is rejected before asking.
				if(StringUtils.isEmpty(spreadEditorPanel.getSpreadName())){
					WebOptionPane.showMessageDialog(null, "Please enter a custom spread name for delete.");
					return;
				}

				// Confirm deletion with the user
				int resutl = WebOptionPane.showConfirmDialog(deleteButton, "Are you sure you want to delete "+spreadEditorPanel.getSpreadName()+" custom spread?",
					    "Custom Spread",
					    WebOptionPane.YES_NO_OPTION);
				if(resutl == WebOptionPane.YES_OPTION) {
					// The record is found by name through layoutMap. Its database id is what THAPI
					// deletes.
					CustomSpreadModel customSpreadModel = layoutMap.get(spreadEditorPanel.getSpreadName());
					if (customSpreadModel == null){
						WebOptionPane.showMessageDialog(deleteButton, "Spread name "+spreadEditorPanel.getSpreadName()+" not found in the list");
						return;
					}

					try{
						//Delete it from the db
						THAPI.deleteCustomSpread(customSpreadModel.getId());
						//now update the list view from the db
						model.clear();
						layoutMap.clear();
						loadSpreads(model);

						// After a delete nothing is open, so the buttons return to the start
						// state.
						spreadEditorPanel.setVisible(false);
						deleteButton.setEnabled(false);
						addButton.setEnabled(false);
						importButton.setEnabled(true);
						exportButton.setEnabled(false);
						createButton.setEnabled(true);
					}
					catch(Exception ex){
						Util.handleException(ex);
					}
				}
			}
		});



	    c.gridx = 1;
	    c.gridy = 2;
		pane.add(createButton,c);
		createButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popover is parented to the window that holds the Create button, so it floats
				// above this settings frame.
				WebPopOver popOver = getActionPanel(CoreSwingUtils.getNonNullWindowAncestor(createButton));
				popOver.show(createButton, PopOverDirection.down);
			}
		});


		c.gridx = 1;
	    c.gridy = 3;
		pane.add(importButton,c);
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				WebFileChooser fileChooser = new WebFileChooser();
				// Starts in the export folder under the working directory, the same folder Export
				// uses.
				fileChooser.setCurrentDirectory(new java.io.File(System.getProperty("user.dir")+System.getProperty("file.separator")+"export"));


				// A save-style dialog is used to pick the file to read. Only APPROVE_OPTION
				// continues to importData.
				int result = fileChooser.showSaveDialog(importButton);

		        String message = "";

				switch (result) {
				case JFileChooser.ERROR_OPTION:
				   // error occurred
					message = "An error occured.  The data was not exported.";

					NotificationManager.showNotification(null,message, NotificationIcon.error.getIcon());

				   break;

				case JFileChooser.CANCEL_OPTION:
				    return;

				case JFileChooser.APPROVE_OPTION:

				    // Only the first selected file is read, even if several are returned.
				    File[] selectedFiles = fileChooser.getSelectedFiles();

				    // When no file is chosen, nothing is imported and no message is shown.
				    if (selectedFiles != null && selectedFiles.length > 0) {
				    	// importData rethrows IO and JSON errors, so a bad file ends here with the
				    	// error notification and no success message.
				    	try{
				    		importData(selectedFiles[0]);
				    	}
				    	catch(Exception ee) {
				    		 Util.handleException(ee);

				    		 message = "An error occured.  The data was not exported.";

									NotificationManager.showNotification(null,message, NotificationIcon.error.getIcon());
				    		return;
				    	}
				    }

				    if (selectedFiles == null || selectedFiles.length == 0) {
				    	return;
				    }
				    message = spreadEditorPanel.getSpreadName()+"  data imported successfully.  "+selectedFiles[0];
				    NotificationManager.showNotification(null,message);

				    break;

				default:
					message = "An error occured.  The data was not exported.";

					NotificationManager.showNotification(null,message, NotificationIcon.error.getIcon());
				   break;
				}


			}
		});



		c.gridx = 1;
	    c.gridy = 4;
		pane.add(exportButton,c);
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				WebFileChooser fileChooser = new WebFileChooser();
				// Proposes the editor's spread name as the file name.
				fileChooser.setSelectedFile(new File(spreadEditorPanel.getSpreadName()));
				fileChooser.setCurrentDirectory(new java.io.File(System.getProperty("user.dir")+System.getProperty("file.separator")+"export"));


				int result = fileChooser.showSaveDialog(exportButton);

		        String message = "";

				switch (result) {
				case JFileChooser.ERROR_OPTION:
				   // error occurred
					message = "An error occured.  The data was not exported.";

					NotificationManager.showNotification(null,message, NotificationIcon.error.getIcon());

				   break;

				case JFileChooser.CANCEL_OPTION:
				    return;

				case JFileChooser.APPROVE_OPTION:
				    File[] selectedFiles = fileChooser.getSelectedFiles();

				    if (selectedFiles != null && selectedFiles.length > 0) {
				    	try{
				    		// exportData writes the record currently in the editor, which
				    		// selectCustomSpread or a create has loaded.
				    		exportData(selectedFiles[0]);
				    	}
				    	catch(Exception ee) {
				    		 Util.handleException(ee);

				    		 message = "An error occured.  The data was not exported.";

									NotificationManager.showNotification(null,message, NotificationIcon.error.getIcon());
				    		return;
				    	}
				    }

				    if (selectedFiles == null || selectedFiles.length == 0) {
				    	return;
				    }
				    message = spreadEditorPanel.getSpreadName()+"  data exported successfully.  "+selectedFiles[0];
				    NotificationManager.showNotification(null,message);

				    break;

				default:
					message = "An error occured.  The data was not exported.";

					NotificationManager.showNotification(null,message, NotificationIcon.error.getIcon());
				   break;
				}
			}
		});
	    // Filled before layoutList exists, so the list starts with the saved names.
	    loadSpreads(model);


		c.gridx = 2;
	    c.gridy = 0;
	    // gridheight 6 makes the struts and the editor span the same rows as the button column.
	    c.gridheight=6;
		pane.add(Box.createHorizontalStrut(10),c);

		c.gridx = 3;
	    c.gridy = 0;
	    c.gridheight=6;
		pane.add(Box.createHorizontalStrut(10),c);

		c.gridx = 4;
	    c.gridy = 0;
	    c.gridheight=6;

		pane.add(spreadEditorPanel,c);


		layoutList = new WebList(model);
		layoutList.setPreferredWidth(200);
		layoutList.setVisibleRowCount(7);

		layoutList.addListSelectionListener ( new ListSelectionListener ()
        {
            @Override
            public void valueChanged ( ListSelectionEvent event )
            {
            	// Fires on every selection change, including the clear caused by model.clear().
            	// selectCustomSpread ignores a null value.
            	selectCustomSpread();

            }
        } );

		c.gridx = 0;
	    c.gridy = 0;
	    c.gridheight=6;
	    // The list cell spans rows 0 to 5 at the left, beside the buttons.
	    c.insets = new Insets(10,2,0,0);
	    c.fill = GridBagConstraints.HORIZONTAL;

		pane.add(new WebScrollPane(DefaultStyles.th_scrollpane,layoutList),c);

		sp.add(pane);
		return sp;
	}


	/**
	 * Serialises the editor's current record, including its id, data and timestamps, to indented
	 * JSON. LocalDateSerializer handles the LocalDateTime fields. IO errors are reported through
	 * Util.handleException and not rethrown, and the writer is closed in finally.
	 */
	private void exportData(File file){
		CustomSpreadModel customSpreadModel = spreadEditorPanel.getCustomSpreadModel();

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
		// Only deserialisation reads this feature. The mapper here only writes.
		objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		SimpleModule module = new SimpleModule();
	    module.addSerializer(LocalDateTime.class, new LocalDateSerializer());

	    objectMapper.registerModule(module);


	    FileWriter fileWriter = null;

        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(objectMapper.writeValueAsString(customSpreadModel));
        }
        catch (IOException e) {
            Util.handleException(e);
        }
        finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

	}



	/**
	 * Reads a JSON record written by exportData, stores it as a spread of the current trader, and
	 * reloads the list. IOException, which includes Jackson parse errors, is reported and then
	 * rethrown to the import handler. Any exception from THAPI also propagates to that handler.
	 */
	private void importData(File file) throws Exception {
		CustomSpreadModel customSpreadModel = spreadEditorPanel.getCustomSpreadModel();

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
		objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		SimpleModule module = new SimpleModule();
	    module.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer());

	    objectMapper.registerModule(module);


	    FileReader fileReader = null;

        try {

            fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            StringBuilder jsonString = new StringBuilder();

			// Lines are joined without separators. This still parses, because JSON treats line
			// breaks only as whitespace between tokens.
			while((line = bufferedReader.readLine()) != null){
				jsonString.append(line);
			}

			customSpreadModel =  objectMapper.readValue(jsonString.toString(), CustomSpreadModel.class);
			// Replaces the id from the file with 0, and the timestamps with the current time, so
			// the saved record carries only what this import sets.
			customSpreadModel.setId(0L);
			customSpreadModel.setEntered(LocalDateTime.now());
			customSpreadModel.setUpdated(LocalDateTime.now());
			// Assigns the record to the logged-in trader, whatever trader id the file contained.
			customSpreadModel.setTraderid(Util.userSettings.brokerInfo.getTraderId());

			THAPI.saveCustomSpreadsForTraderId(customSpreadModel);

			//now update the list view from the db
			model.clear();
			layoutMap.clear();
			loadSpreads(model);

			// After importing, nothing is open in the editor, so Save, Delete and Export go back
			// to disabled.
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			createButton.setEnabled(true);

			importButton.setEnabled(true);
			exportButton.setEnabled(false);


        }
        catch (IOException e) {
            Util.handleException(e);
            throw e;
        }
        finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }

	}





	/**
	 * Builds the Create popover: a name field with Cancel and Create buttons. Cancel only disposes
	 * the popover. Create passes the field, the popover and the button to
	 * createCustomSpreadTemplate, which disposes the popover after an attempted save.
	 */
	protected WebPopOver getActionPanel ( Window parent )
    {
        // Popup creation
        final WebPopOver popOver = new WebPopOver ( parent );

        popOver.setPadding(15);
        popOver.setWindowOpaque(true);
        popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
        popOver.getRootPane().setOpaque(true);



        WebPanel layoutcontainer = new WebPanel(DefaultStyles.headerpanel);
		WebPanel container = new WebPanel(DefaultStyles.headerpanel);
		container.setLayout(new GridBagLayout());
		layoutcontainer.setLayout(new BorderLayout());
		layoutcontainer.add(container, BorderLayout.CENTER);
		WebLabel label = ComponentFactory.getSimpleLabel("Custom Spread ");
		WebTextField spreadNameTxt = new WebTextField();

		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Create");

		// Grid: row 1 holds the label, a 5 pixel strut and the name field, row 2 holds a 25 pixel
		// gap, and row 6 holds the buttons. The gridwidth of 2 set for Cancel also applies to
		// Create.
		GridBagConstraints c2 = new GridBagConstraints();


		c2.anchor = GridBagConstraints.CENTER;
	    c2.gridx = 1;
	    c2.gridy = 1;
	    container.add(label, c2);

	    c2.anchor = GridBagConstraints.CENTER;
	    c2.gridx = 2;
	    c2.gridy = 1;
	    container.add(Box.createHorizontalStrut(5), c2);

	    // Seven columns sets the field's preferred width. It does not limit the length of the
	    // name.
	    spreadNameTxt.setColumns(7);

		c2.anchor = GridBagConstraints.CENTER;
	    c2.gridx = 3;
	    c2.gridy = 1;
	    container.add(spreadNameTxt, c2);

	    c2.anchor = GridBagConstraints.CENTER;
	    c2.gridx = 3;
	    c2.gridy = 2;
	    container.add(Box.createVerticalStrut(25), c2);

	    cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				popOver.dispose();
			}
		});

		c2.anchor = GridBagConstraints.EAST;
	    c2.gridx = 1;
	    c2.gridwidth = 2;
	    c2.gridy = 6;
	    container.add(cancel, c2);

	    ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createCustomSpreadTemplate(popOver,spreadNameTxt,ok);

			}
		});

		c2.anchor = GridBagConstraints.WEST;
	    c2.gridx = 3;
	    c2.gridy = 6;
	    container.add(ok, c2);

        // Adding content
        popOver.add(layoutcontainer);

        return popOver;
    }

    /**
     * Fetches all records for the current trader and appends them to the given model and to
     * layoutMap. It never clears either one, so callers must clear both first.
     * Util.customSpreadModels is cleared and refilled only when THAPI returns a non-null array. A
     * record whose data fails to parse is reported and skipped, and the loop continues with the
     * next one.
     */
    public void loadSpreads(DefaultListModel<String> model){

		CustomSpreadModel[] customSpreadModels = THAPI.getCustomSpreadsForTraderId(Util.userSettings.brokerInfo.getTraderId());

		if(customSpreadModels != null){

			Util.customSpreadModels.clear();

			for(int i = 0; i < customSpreadModels.length; i++){
				try {
					// The display name is not a column of the record. It lives inside the JSON
					// data as customSpreadName.
					String data = customSpreadModels[i].getData();

					ObjectMapper objectMaper = new ObjectMapper();

					CustomSpread customSpread = objectMaper.readValue(data, CustomSpread.class);

					model.addElement(customSpread.getCustomSpreadName());
					layoutMap.put(customSpread.getCustomSpreadName(), customSpreadModels[i]);

					Util.customSpreadModels.add(customSpreadModels[i]);
				}
				catch(Exception e) {
					Util.handleException(e);
				}

			}

		}
    }


    /**
     * Creates a spread from the typed name. An empty name shows a message. A name already in
     * layoutMap shows a message and keeps the popover open. Otherwise it opens an empty editor,
     * saves a record whose data holds the name and an empty row list, reloads the list and selects
     * the new name.
     */
    public void createCustomSpreadTemplate(WebPopOver popOver,WebTextField spreadNameTxt,WebButton ok){
    	if(!StringUtils.isEmpty(spreadNameTxt.getText())){
    		CustomSpreadModel customSpreadModel = layoutMap.get(spreadNameTxt.getText());

			if (customSpreadModel != null){
				WebOptionPane.showMessageDialog(null, "custom spread name alread exisit.");
				return;
			}
			if(customSpreadModel == null) {
				customSpreadModel = new CustomSpreadModel();
				// Only the entered time is set here. The updated time and the trader are set just
				// before saving.
				customSpreadModel.setEntered(LocalDateTime.now());

				spreadEditorPanel.setSpreadName(spreadNameTxt.getText());
				// The new spread starts with no legs, so buildCenter shows an empty editor.
				spreadEditorPanel.setSpreadRows(new ArrayList<>());
				spreadEditorPanel.buildCenter();
				spreadEditorPanel.setVisible(true);

			}



			CustomSpread customSpread = new CustomSpread();

			try{
	    		customSpread.setCustomSpreadName(spreadNameTxt.getText());
	    		customSpread.setCustomSpreadRows(new ArrayList<>());

				// The stored data is the serialised CustomSpread. For example, name X gives a
				// customSpreadName of X and empty customSpreadRows.
				customSpreadModel.setData(new ObjectMapper().writeValueAsString(customSpread));

				customSpreadModel.setTraderid(Util.userSettings.brokerInfo.getTraderId());

				customSpreadModel.setUpdated(LocalDateTime.now());

				THAPI.saveCustomSpreadsForTraderId(customSpreadModel);

				//now update the list view from the db
				model.clear();
				layoutMap.clear();
				loadSpreads(model);

				// Selecting the saved name fires the list listener. selectCustomSpread then loads
				// the stored record, with its database id, into the editor.
				layoutList.setSelectedValue(spreadEditorPanel.getSpreadName());

				addButton.setEnabled(true);
				deleteButton.setEnabled(true);
				createButton.setEnabled(true);

				importButton.setEnabled(true);
				exportButton.setEnabled(true);
			}
			catch(Exception ex){
				Util.handleException(ex);
			}

			// Reached whether or not the save succeeded, so the popover always closes once a
			// non-empty, unused name is submitted.
			popOver.dispose();

    	}else{
			WebOptionPane.showMessageDialog(ok, "Please enter a custom spread name for delete.");
		}
    }

    /**
     * Writes the editor's name and rows back into the record the editor holds, after a confirm
     * dialog, and then reloads the list. The record comes from the last selectCustomSpread, so a
     * spread must have been selected or created first.
     */
    public void saveCustomSpread(){

    	if(StringUtils.isEmpty(spreadEditorPanel.getSpreadName())){
			WebOptionPane.showMessageDialog(null, "Please enter a custom spread name.");
			return;
		}

		// Confirm saving with the user
		int resutl = WebOptionPane.showConfirmDialog(addButton, "Are you sure you want to save "+spreadEditorPanel.getSpreadName()+" custom spread?",
				"Custom Spread",
			    WebOptionPane.YES_NO_OPTION);

		if(resutl == WebOptionPane.YES_OPTION) {


			try{
				CustomSpreadModel customSpreadModel = spreadEditorPanel.getCustomSpreadModel();


				// The name stored in the record before editing, used to tell a rename from an
				// unchanged name.
				CustomSpread oldCustomSpread = new ObjectMapper()
						.readValue(customSpreadModel.getData(), CustomSpread.class);

				//If it is there on the screen and also there in the list
				if(layoutMap.get(spreadEditorPanel.getSpreadName()) != null){
					// Rejects the save when the name now in the editor belongs to another listed
					// spread. For example, if spread A is renamed to an existing name B, the old
					// name is A, not B, so the save stops.
					if(!oldCustomSpread.getCustomSpreadName().equals(spreadEditorPanel.getSpreadName())) {
						WebOptionPane.showMessageDialog(addButton, "Spread name "+spreadEditorPanel.getSpreadName()+" is there in the list");
						return;
					}
				}


	    		CustomSpread customSpread = new CustomSpread();
	    		customSpread.setCustomSpreadName(spreadEditorPanel.getSpreadName());
	    		customSpread.setCustomSpreadRows(spreadEditorPanel.getSpreadRows());
				// The record's data is replaced whole with the current name and rows. Its id is
				// kept, so the same stored record is updated.
				customSpreadModel.setData(new ObjectMapper().writeValueAsString(customSpread));

				customSpreadModel.setTraderid(Util.userSettings.brokerInfo.getTraderId());
				customSpreadModel.setUpdated(LocalDateTime.now());

				THAPI.saveCustomSpreadsForTraderId(customSpreadModel);

				//now update the list view from the db
				model.clear();
				layoutMap.clear();
				loadSpreads(model);

				// After saving, the editor is hidden and the buttons return to the start state
				// until a name is selected again.
				spreadEditorPanel.setVisible(false);
				addButton.setEnabled(false);
				deleteButton.setEnabled(false);

				importButton.setEnabled(true);
				exportButton.setEnabled(false);

				createButton.setEnabled(true);
			}
			catch(Exception ex){
				Util.handleException(ex);
			}
		}
    }

    /**
     * Loads the selected name's record into the editor: the name, the rows parsed from its JSON
     * data, and the record itself for later saves and exports. It then enables every button. A
     * null selection, for example after the list model is cleared, is ignored.
     */
    public void selectCustomSpread() {
		String rec = (String) layoutList.getSelectedValue();

	    if(rec == null){
	    	return;
	    }

		try{

			CustomSpreadModel customSpreadModel = layoutMap.get(rec);

			spreadEditorPanel.setVisible(true);
			spreadEditorPanel.setSpreadName(rec);
			// The rows are parsed from the record's data. A parse failure is caught below and
			// reported through Util.handleException.
			spreadEditorPanel.setSpreadRows(new ObjectMapper()
					.readValue(customSpreadModel.getData(), CustomSpread.class)
					.getCustomSpreadRows());
			spreadEditorPanel.buildCenter();
			spreadEditorPanel.setCustomSpreadModel(customSpreadModel);

			createButton.setEnabled(true);
			addButton.setEnabled(true);

			importButton.setEnabled(true);
			exportButton.setEnabled(true);

			deleteButton.setEnabled(true);

		}
		catch(Exception e) {
			Util.handleException(e);
		}

    }

	/**
	 * Launches the panel on its own: it loads user settings, sets a 12 point Verdana control and
	 * label font, installs the skin, and shows the panel in a frame. The font must be set before
	 * install so the skin picks it up.
	 */
	public static void main(String[] args){
		Util.userSettings.loadSettings();


		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN,12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);

		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Custom Spread Editor Settings", new SpreadEditorSettingsTabbedPanel());
	}


	/**
	 * Returns the UI delegate from the superclass.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
