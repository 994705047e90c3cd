/*
 * Shows an account's history events in a scrollable accordion with one pane per event type, and
 * lets the user filter, reload and export them as CSV. The constructor calls init, which builds
 * the accordion, fetches the last 30 days for the broker account in user settings, adds the header
 * buttons and subscribes to the message dispatcher. Every fetch (default load, reload, filter or
 * account change) replaces the shared rec field and rebuilds all panes from it; export and the
 * filter pop-over both read rec. The filter pop-over reports back through onFilter, which
 * re-queries with the chosen criteria and reveals the remove-filter button; remove-filter, reload
 * and an account change hide it and return to the default range.
 */
package com.evvetia.tradehawk.history;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.accordion.WebAccordion;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Adjustment;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Dividend;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.History;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Interest;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Journal;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.OEvvetiaAccountHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Option;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Trade;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Transfer;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Withdrawal;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
*  The History Panel class
*/
public class HistoryPanel extends WebPanel implements IDispachMessages, IHistoryEvent
{
	//--- Fields
	private static final long		serialVersionUID	= 1L;
	/**
	 * Hosts the accordion as its viewport, so long event lists scroll instead of stretching the
	 * panel.
	 */
	private WebScrollPane			scrollPane;
	/**
	 * Rebuilt from scratch on every populate; holds one pane per event type present in rec, or a
	 * single placeholder pane.
	 */
	WebAccordion					accordion;
	/**
	 * Hidden at start; onFilter shows it, and reload, remove-filter and an account change hide it,
	 * so while it is visible the panes show a filtered result.
	 */
	WebButton						removeFilterButton;
	/**
	 * Built with this panel as its IHistoryEvent, the interface onFilter belongs to.
	 */
	HistoryEventFilter				historyEventFilter;
	/**
	 * Last history record fetched; each load, reload and filter replaces it, and export and the
	 * filter pop-over read it. It holds whatever the API call returned, so it may lack history or
	 * events.
	 */
	OEvvetiaAccountHistory_Rec		rec;

	/**
	 * Instantiates a new history panel
	 */
	public HistoryPanel()
	{
		// init never reads historyEventFilter; only the filter button's click handler does, and by
		// the time it can be clicked this assignment has run.
		init();
		historyEventFilter = new HistoryEventFilter(this);
	}

	/**
	 * Initializes the panel.
	 */
	public void init()
	{
		WebPanel gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());
		add(gridPanel, BorderLayout.CENTER);
		scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		gridPanel.add(scrollPane, BorderLayout.CENTER);
		accordion = new WebAccordion();
		// Up to three panes may be open at once, and an open pane's content gets at least 300
		// pixels.
		accordion.setMaximumExpandedPaneCount(3);
		accordion.setHeaderPosition(BoxOrientation.top);
		accordion.setMinimumPaneContentSize(300);
		scrollPane.setViewportView(accordion);
		// The first fetch happens here, during construction and on the constructing thread, before
		// the header buttons exist.
		loadData();
		// Header row: left-aligned buttons with a 10 pixel horizontal gap and 12 pixel vertical
		// gap.
		WebPanel bot = new WebPanel(DefaultStyles.headerpanel, new FlowLayout(FlowLayout.LEFT, 10, 12));
		createTopPanel(bot);
		add(bot, BorderLayout.NORTH);
		// Registered last, after removeFilterButton exists, because onNewMessage touches that
		// button.
		Util.messageDispacher.addListener(this);
	}

	/**
	 * Load data.
	 */
	public void loadData()
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Adds "end" as today and "start" as 30 days back; no other parameters are sent on the
		// default load.
		defaultTimeRange(nvps);
		// This default load goes through HistoryUtil.API, while reload and filter call OEvvetiaAPI
		// directly.
		rec = HistoryUtil.API.getAccountHistory(Util.userSettings.getBrokerInfo().getAccount(), nvps);
		// Clears and rebuilds every pane from the record just fetched.
		populateAccordionPanel(rec);
	}

	/**
	 * Default time range.
	 *
	 * @param nvps the nvps
	 */
	public void defaultTimeRange(List<NameValuePair> nvps)
	{
		// Dates are sent as year-month-day with no time part. The variable named fromDate holds
		// now and supplies "end"; toDate is moved back and supplies "start". Example: on day 10 of
		// a month whose previous month has 31 days, start is day 11 of the previous month.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar fromDate = Calendar.getInstance();
		nvps.add(new BasicNameValuePair("end", f.format(fromDate.getTime())));
		Calendar toDate = Calendar.getInstance();
		// A negative DAY_OF_MONTH add lets Calendar roll back across month and year boundaries
		// instead of producing a day below 1.
		toDate.add(Calendar.DAY_OF_MONTH, -30);
		nvps.add(new BasicNameValuePair("start", f.format(toDate.getTime())));
	}

	/**
	 * Populate accordion panel.
	 *
	 * @param evvetiaAccountHistory the evvetia account history
	 */
	public void populateAccordionPanel(OEvvetiaAccountHistory_Rec evvetiaAccountHistory)
	{
		// Without this, each reload or filter would stack new panes on top of the old ones.
		accordion.removeAll();
		// Panes appear in EventType declaration order, not in the order events occur in the
		// record.
		for (EventType eventType : EventType.values())
		{
			// Only a type with at least one matching event gets a pane, so empty types never show
			// an empty pane.
			if (checkForEventType(eventType, evvetiaAccountHistory))
			{
				// Each case chooses a panel builder from HistoryEventPanels; default covers any
				// EventType constant with no case of its own.
				switch (eventType)
				{
				case ach:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createAchEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case trade:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createTradeEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case option:
					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createOptionEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case wire:
					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createWireEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;

				case dividend:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createDividendEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case fee:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createFeeEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case tax:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createTaxEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case journal:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createWireEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case check:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createCheckEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;

				case transfer:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createTransferEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case adjustment:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createAdjustmentEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case interest:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createInterestEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;
				case withdrawal:

					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createWithdrawalEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));

					break;

				default:

					// Fallback builder for enum constants not listed above, fed the same filtered
					// events.
					accordion.addPane(createAccordionHeader(eventType.name().toUpperCase()), HistoryEventPanels.createDefaultEventPanel(getEventsByEventType(eventType.name(), evvetiaAccountHistory)));
					break;
				}

			}

		}

		// No panes means the record, its history or its event list was null, or no event type
		// string matched a constant's name; a single "DEFAULT" placeholder pane is shown so the
		// view is never blank.
		if (accordion.getPanes().size() == 0)
		{
			accordion.addPane(createAccordionHeader("Default"), HistoryEventPanels.createNoRecordsEventPanel());
		}

	}

	/**
	 * Check for event type.
	 *
	 * @param eventType the event type
	 * @param evvetiaAccountHistory the evvetia account history
	 * @return true, if successful
	 */
	private boolean checkForEventType(EventType eventType, OEvvetiaAccountHistory_Rec evvetiaAccountHistory)
	{
		// Returns false when the record, its history or its event list is null. Otherwise it
		// compares each event's type string to the constant's name with case-sensitive equals, so
		// "trade" matches EventType.trade but "Trade" does not.
		return evvetiaAccountHistory != null && evvetiaAccountHistory.getHistory() != null && evvetiaAccountHistory.getHistory().getEvent() != null ? evvetiaAccountHistory.getHistory().getEvent().stream().anyMatch(event -> event.getType().equals(eventType.name())) : false;
	}

	/**
	 * Gets the events by event type.
	 *
	 * @param name the name
	 * @param evvetiaAccountHistory the evvetia account history
	 * @return the events by event type
	 */
	private List<Event> getEventsByEventType(String name, OEvvetiaAccountHistory_Rec evvetiaAccountHistory)
	{
		// Keeps the events whose type equals name, in record order. It is only called after
		// checkForEventType has confirmed the event list is non-null and has a match, so the
		// result is non-empty there.
		return evvetiaAccountHistory != null && evvetiaAccountHistory.getHistory() != null ? evvetiaAccountHistory.getHistory().getEvent().stream().filter(event -> event.getType().equals(name)).collect(Collectors.toList()) : new ArrayList<Event>();
	}

	/**
	 * Creates the accordion header.
	 *
	 * @param exp the exp
	 * @return the string
	 */
	private String createAccordionHeader(String exp)
	{
		String str = "";
		try
		{
			// Wrapped in html so the header is rendered as HTML; the result is upper case, e.g.
			// "Default" becomes "<html> Event: DEFAULT</html>". If building it throws, the
			// exception is handled and an empty header is returned.
			str = "<html> Event: " + exp.toLowerCase().toUpperCase() + "</html>";
		}
		catch (Exception e)
		{
			Util.handleException(e);
		}
		return str;
	}

	/**
	 * Creates an account history record filled with sample data.
	 *
	 * @return the account history record
	 */
	private OEvvetiaAccountHistory_Rec createWithDummyData()
	{
		OEvvetiaAccountHistory_Rec evvetiaAccountHistory_Rec = new OEvvetiaAccountHistory_Rec();
		History history = new History();
		List<Event> eventList = new ArrayList<Event>();
		Event event = new Event();
		event.setType(EventType.ach.toString());
		event.setAmount(20);
		event.setDate("2018-05-17T00:00:00Z");
		eventList.add(event);
		event = new Event();
		event.setType(EventType.ach.toString());
		event.setAmount(30);
		event.setDate("2018-06-01T00:00:00Z");
		eventList.add(event);
		event = new Event();
		event.setType(EventType.ach.toString());
		event.setAmount(30);
		event.setDate("2018-06-17T00:00:00Z");
		eventList.add(event);
		event = new Event();
		event.setType(EventType.ach.toString());
		event.setAmount(30);
		event.setDate("2018-06-27T00:00:00Z");
		eventList.add(event);
		event = new Event();
		event.setType(EventType.adjustment.toString());
		event.setAmount(0.73);
		event.setDate("2018-05-17T00:00:00Z");
		Adjustment adjustment = new Adjustment();
		adjustment.setDescription("APPLE INC");
		adjustment.setQuantity(0d);
		event.setAdjustment(adjustment);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.adjustment.toString());
		event.setAmount(0.63);
		event.setDate("2018-05-18T00:00:00Z");
		adjustment = new Adjustment();
		adjustment.setDescription("F INC");
		adjustment.setQuantity(2d);
		event.setAdjustment(adjustment);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.check.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.check.toString());
		event.setDate("2018-06-18T00:00:00Z");
		event.setAmount(30);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.dividend.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Dividend dividend = new Dividend();
		dividend.setDescription("GENERAL ELECTRIC COMPANY");
		dividend.setQuantity(10000d);
		event.setDividend(dividend);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.dividend.toString());
		event.setDate("2018-05-20T00:00:00Z");
		event.setAmount(50);
		dividend = new Dividend();
		dividend.setDescription("APPLE COMPANY");
		dividend.setQuantity(20000d);
		event.setDividend(dividend);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.fee.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.fee.toString());
		event.setDate("2018-05-25T00:00:00Z");
		event.setAmount(60);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.interest.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Interest interest = new Interest();
		interest.setDescription("Interest");
		interest.setQuantity(30d);
		event.setInterest(interest);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.interest.toString());
		event.setDate("2018-08-18T00:00:00Z");
		event.setAmount(10);
		interest = new Interest();
		interest.setDescription("Interest2");
		interest.setQuantity(40d);
		event.setInterest(interest);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.journal.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Journal journal = new Journal();
		journal.setDescription("6YA-00005 TO 6YA-00102");
		journal.setQuantity(1000d);
		event.setJournal(journal);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.journal.toString());
		event.setDate("2018-05-18T00:00:00Z");
		event.setAmount(30);
		journal = new Journal();
		journal.setDescription("6YA-00006 TO 6YA-00103");
		journal.setQuantity(2000d);
		event.setJournal(journal);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.option.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Option option = new Option();
		option.setOptionType("OPTEXP");
		option.setDescription("Expired");
		option.setQuantity(11l);
		event.setOption(option);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.option.toString());
		event.setDate("2018-05-18T00:00:00Z");
		event.setAmount(40);
		option = new Option();
		option.setOptionType("OPTEXP1");
		option.setDescription("Option1");
		option.setQuantity(15l);
		event.setOption(option);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.tax.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.tax.toString());
		event.setDate("2018-03-20T00:00:00Z");
		event.setAmount(30);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.trade.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Trade trade = new Trade();
		trade.setCommission(0d);
		trade.setDescription("GENERAL ELECTRIC COMPANY");
		trade.setPrice(10.60);
		trade.setQuantity(-1l);
		trade.setSymbol("F");
		trade.setTradeType("Equity");
		event.setTrade(trade);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.trade.toString());
		event.setDate("2018-09-23T00:00:00Z");
		event.setAmount(30);
		trade = new Trade();
		trade.setCommission(0d);
		trade.setDescription("APPLE COMPANY");
		trade.setPrice(20.50);
		trade.setQuantity(-2l);
		trade.setSymbol("GE");
		trade.setTradeType("Option");
		event.setTrade(trade);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.transfer.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Transfer transfer = new Transfer();
		transfer.setDescription("GE transer");
		transfer.setQuantity(123d);
		transfer.setSymbol("GE");
		event.setTransfer(transfer);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.transfer.toString());
		event.setDate("2018-08-25T00:00:00Z");
		event.setAmount(90);
		transfer = new Transfer();
		transfer.setDescription("F transer");
		transfer.setQuantity(125d);
		transfer.setSymbol("F");
		event.setTransfer(transfer);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.wire.toString());
		event.setDate("2018-05-17T00:00:00Z");
		event.setAmount(20);
		Withdrawal withdrawal = new Withdrawal();
		withdrawal.setDescription("GE transer");
		withdrawal.setQuantity(123d);
		event.setWithdrawal(withdrawal);
		eventList.add(event);
		event = new Event();
		event.setType(EventType.wire.toString());
		event.setDate("2018-01-26T00:00:00Z");
		event.setAmount(30);
		withdrawal = new Withdrawal();
		withdrawal.setDescription("F transer");
		withdrawal.setQuantity(124d);
		event.setWithdrawal(withdrawal);
		eventList.add(event);
		history.setEvent(eventList);
		evvetiaAccountHistory_Rec.setHistory(history);
		return evvetiaAccountHistory_Rec;
	}

	/**
	 * Creates the top panel.
	 *
	 * @param top the top
	 */
	private void createTopPanel(WebPanel top)
	{
		// Buttons are added in this order and appear left to right: filter, remove filter, export,
		// reload.
		WebButton filterButton = createFilterButton();
		top.add(filterButton);
		// Unlike the other buttons, this one is stored in a field rather than returned, because
		// the handlers and onFilter toggle its visibility.
		createRemoveFilterButton();
		top.add(removeFilterButton);
		WebButton dlButton = createExportButton();
		top.add(dlButton);
		WebButton loadButton = createReloadButton();
		top.add(loadButton);
	}

	/**
	 * Creates the reload button.
	 *
	 * @return the web button
	 */
	private WebButton createReloadButton()
	{
		// The icon path is built from the current theme name, so each theme supplies its own
		// refresh image.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/refresh.png"));
		WebButton loadButton = new WebButton(DefaultStyles.header_panelbutton);
		loadButton.setIcon(icon);
		loadButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{

				// Drops any active filter: hides the remove-filter button and goes back to the
				// default 30-day range for the current account.
				removeFilterButton.setVisible(false);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				defaultTimeRange(nvps);
				rec = OEvvetiaAPI.getAccountHistory(Util.userSettings.getBrokerInfo().getAccount(), nvps);
				// Replaces all panes, so any filtered view is discarded.
				populateAccordionPanel(rec);

			}
		});

		return loadButton;
	}

	/**
	 * Creates the export button.
	 *
	 * @return the web button
	 */
	private WebButton createExportButton()
	{
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));
		WebButton dlButton = new WebButton(DefaultStyles.header_panelbutton);
		dlButton.setIcon(icon);
		dlButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				WebFileChooser fileChooser = new WebFileChooser();
				// Suggests History.csv in an "export" folder under the working directory.
				fileChooser.setSelectedFile(new File("History.csv"));
				fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "export"));
				// The dialog is anchored to the export button and blocks until the user chooses.
				int result = fileChooser.showSaveDialog(dlButton);
				String message = "";
				switch (result)
				{
				case JFileChooser.APPROVE_OPTION:
					// Only the first selected file is written; an empty or null selection returns
					// with no message.
					File[] selectedFiles = fileChooser.getSelectedFiles();
					if (selectedFiles != null && selectedFiles.length > 0)
					{
						try
						{
							// On failure the error is handled, an error notification is shown, and
							// the method returns before the success message.
							exportData(selectedFiles[0]);
						}
						catch (Exception e1)
						{
							Util.handleException(e1);
							message = "An error occured.  The data was not exported.";
							NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
							return;
						}
					}
					else
					{
						return;
					}

					// The success message includes the path of the file written.
					message = "History data exported successfully.  " + selectedFiles[0];
					NotificationManager.showNotification(null, message);
					break;
				// Cancelling closes the dialog silently with no notification.
				case JFileChooser.CANCEL_OPTION:
					return;

				// Any other result, such as JFileChooser.ERROR_OPTION, is reported as a failed
				// export.
				default:
					message = "An error occured.  The data was not exported.";
					NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
					break;

				}

			}

		});
		return dlButton;
	}

	/**
	 * Export data.
	 *
	 * @param file the file
	 * @throws Exception the exception
	 */
	protected void exportData(File file) throws Exception
	{
		// FileWriter without the append flag, so an existing file is overwritten. The header has
		// 24 column names, and each row writes 24 values, all ending in a trailing comma before
		// the newline.
		FileWriter fileWriter = new FileWriter(file);
		fileWriter.write("Date,Type,Amount,Journal:Description,Journal:Quantity,Adjustment:Description,Adjustment:Quantity,Withdrawal:Description,Withdrawal:Quantity,Trade:Commission,Trade:Description,Trade:Price,Trade:Quantity,Trade:Symbol,Trade:TradeType,Option:OptionType,Option:Description,Option:Quantity,Dividend:Description,Dividend:Quantity,Transfer:Description,Trasfer:Quantity,Interest:Description,Interest:Quantity,\n");
		// With no history only the header row is written.
		if (rec.getHistory() != null)
		{
			for (Event event : rec.getHistory().getEvent())
			{
				// Columns with no sub-object stay empty, so every row keeps all 24 columns; e.g. a
				// trade event fills Date, Type, Amount and the six Trade columns and leaves the
				// rest blank. Descriptions go through escapeCsv, which quotes values containing
				// commas, quotes or line breaks and doubles inner quotes, so "APPLE, INC" becomes
				// "\"APPLE, INC\"".
				fileWriter.write(checkForNull(event.getDate()) + "," + checkForNull(event.getType()) + "," + checkForNull(event.getAmount()) + "," + (event.getJournal() == null ? "" : StringEscapeUtils.escapeCsv(event.getJournal().getDescription())) + "," + (event.getJournal() == null ? "" : event.getJournal().getQuantity()) + "," + (event.getAdjustment() == null ? "" : StringEscapeUtils.escapeCsv(event.getAdjustment().getDescription())) + "," + (event.getAdjustment() == null ? "" : event.getAdjustment().getQuantity()) + "," + (event.getWithdrawal() == null ? "" : StringEscapeUtils.escapeCsv(event.getWithdrawal().getDescription())) + "," + (event.getWithdrawal() == null ? "" : event.getWithdrawal().getQuantity()) + "," + (event.getTrade() == null ? "" : event.getTrade().getCommission()) + "," + (event.getTrade() == null ? "" : StringEscapeUtils.escapeCsv(event.getTrade().getDescription())) + "," + (event.getTrade() == null ? "" : event.getTrade().getPrice()) + "," + (event.getTrade() == null ? "" : event.getTrade().getQuantity()) + "," + (event.getTrade() == null ? "" : event.getTrade().getSymbol()) + "," + (event.getTrade() == null ? "" : event.getTrade().getTradeType()) + "," + (event.getOption() == null ? "" : event.getOption().getOptionType()) + "," + (event.getOption() == null ? "" : StringEscapeUtils.escapeCsv(event.getOption().getDescription())) + "," + (event.getOption() == null ? "" : event.getOption().getQuantity()) + "," + (event.getDividend() == null ? "" : StringEscapeUtils.escapeCsv(event.getDividend().getDescription())) + "," + (event.getDividend() == null ? "" : event.getDividend().getQuantity()) + "," + (event.getTransfer() == null ? "" : StringEscapeUtils.escapeCsv(event.getTransfer().getDescription())) + "," + (event.getTransfer() == null ? "" : event.getTransfer().getQuantity()) + "," + (event.getInterest() == null ? "" : StringEscapeUtils.escapeCsv(event.getInterest().getDescription())) + "," + (event.getInterest() == null ? "" : event.getInterest().getQuantity()) + ",\n");
			}
		}
		// Flushed and closed only when every row has been written.
		fileWriter.flush();
		fileWriter.close();
	}

	/**
	 * Check for null.
	 *
	 * @param obj the obj
	 * @return the object, or an empty string if it is null
	 */
	private Object checkForNull(Object obj)
	{

		// Without this, string concatenation would print a null date, type or amount as the text
		// "null" in the CSV; a null now yields an empty column.
		if (obj != null) { return obj; }
		return "";
	}

	/**
	 * Creates the remove filter button.
	 */
	private void createRemoveFilterButton()
	{
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/removeFilter.png"));
		removeFilterButton = new WebButton(DefaultStyles.header_panelbutton);
		removeFilterButton.setIcon(icon);
		// Starts hidden because no filter is active on the first load.
		removeFilterButton.setVisible(false);
		removeFilterButton.setToolTip("Remove Filter");
		removeFilterButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Hides itself and reloads the default 30-day range through loadData, the same
				// path as the first load.
				removeFilterButton.setVisible(false);
				loadData();
			}
		});
	}

	/**
	 * Creates the filter button.
	 *
	 * @return the web button
	 */
	private WebButton createFilterButton()
	{
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/filter.png"));
		WebButton filterButton = new WebButton(DefaultStyles.header_panelbutton);
		filterButton.setIcon(icon);
		filterButton.setToolTip("Filter");
		filterButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				historyEventFilter.closeOldWindow();
				// The pop-over is anchored to the button's window and gets the events currently in
				// rec; a record with no history is passed as an empty list.
				WebPopOver popOver = historyEventFilter.getFilterPanel(CoreSwingUtils.getNonNullWindowAncestor(filterButton), rec.getHistory() == null ? new ArrayList<Event>() : rec.getHistory().getEvent());
				// Opens below the filter button.
				popOver.show(filterButton, PopOverDirection.down);
			}
		});
		return filterButton;
	}

	/**
	 * On new message.
	 *
	 * @param item the item
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item)
	{
		// Only account-change messages trigger work; every other message type is ignored.
		if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT)
		{
			// The UI work runs on the event dispatch thread whichever thread delivered the
			// message.
			CoreSwingUtils.invokeOnEventDispatchThread(() ->
				{
					removeFilterButton.setVisible(false);
					// Refetches the default range for the newly selected account and clears any
					// filter.
					loadData();
				});
		}
	}

	/**
	 * On filter.
	 *
	 * @param symbol the symbol
	 * @param transactionType the transaction type
	 * @param fromDate the from date
	 * @param toDate the to date
	 */
	@Override
	public void onFilter(String symbol, String transactionType, Date fromDate, Date toDate)
	{
		// The fetch runs first, then the remove-filter button appears to mark the panes as
		// filtered.
		applyFilter(symbol, transactionType, fromDate, toDate);
		removeFilterButton.setVisible(true);

	}

	/**
	 * Apply filter.
	 *
	 * @param symbol the symbol
	 * @param transactionType the transaction type
	 * @param fromDate the from date
	 * @param toDate the to date
	 */
	private void applyFilter(String symbol, String transactionType, Date fromDate, Date toDate)
	{

		// Only non-null criteria become query parameters. Example: symbol "GE", type null and both
		// dates set send symbol, start and end; with all four null the request carries only the
		// account.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		if (symbol != null)
		{
			nvps.add(new BasicNameValuePair("symbol", symbol));
		}
		if (transactionType != null)
		{
			nvps.add(new BasicNameValuePair("type", transactionType));
		}
		if (fromDate != null)
		{
			nvps.add(new BasicNameValuePair("start", f.format(fromDate)));
		}
		if (toDate != null)
		{
			nvps.add(new BasicNameValuePair("end", f.format(toDate)));
		}
		// Replaces rec, so export and the next filter pop-over work on the filtered result.
		rec = OEvvetiaAPI.getAccountHistory(Util.userSettings.getBrokerInfo().getAccount(), nvps);
		populateAccordionPanel(rec);

	}

	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args)
	{
		// Settings load first because the panel's constructor fetches history for the broker
		// account from them.
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		// Deriving at 12.0f keeps a 12 point Verdana; labels get the same font.
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		// Installed before the panel is built so its components pick up the look and feel and
		// skin.
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("History", new HistoryPanel());
	}

	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}
}
