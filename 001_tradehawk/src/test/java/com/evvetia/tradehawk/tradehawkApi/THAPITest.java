package com.evvetia.tradehawk.tradehawkApi;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.charts.notes.Note;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.db.models.GridLayoutModel;
import com.evvetia.tradehawk.db.models.LayoutModel;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.db.models.PortfolioModel;
import com.evvetia.tradehawk.db.models.RoomChatMessageModel;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.db.models.TraderModel;
import com.evvetia.tradehawk.db.models.TraderPartnerModel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.VirtualAccountRec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.EvvetiaTimeAndSalesVolume;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTowerUtil;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrderRecord;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrdersUtil;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.responseObjects.GridLayoutResponse;
import com.evvetia.tradehawk.responseObjects.LayoutResponse;
import com.evvetia.tradehawk.responseObjects.RoomChatMessageResponse;
import com.evvetia.tradehawk.responseObjects.TraderPartnerDetailResponse;
import com.evvetia.tradehawk.responseObjects.TraderPartnerResponse;
import com.evvetia.tradehawk.responseObjects.TraderResponse;
import com.evvetia.tradehawk.responseObjects.WhatIfSettingResponse;
import com.evvetia.tradehawk.settings.user.UserSettings;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.CustomSpread;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;
import com.evvetia.tradehawk.whatif.settings.WhatIfSettings;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** THAPI against the backend stand-in: each record kind saved, read back, changed and removed as its callers do. */
class THAPITest {

	private static final AtomicLong IDS = new AtomicLong(3_000_000);
	/** The mapper the option grid and portfolio groups read stored JSON with: fields only. */
	private static final ObjectMapper FIELDS = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
			.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);

	private long trader;
	private long savedTrader;
	private String savedAccount;

	@BeforeAll
	static void servers() {
		TestServers.start();
	}

	/** A trader id no other test uses, set as the session's trader (callers read it from the user settings). */
	@BeforeEach
	void freshTrader() {
		savedTrader = Util.userSettings.getBrokerInfo().getTraderId();
		savedAccount = Util.userSettings.getBrokerInfo().getAccount();
		trader = IDS.incrementAndGet();
		Util.userSettings.getBrokerInfo().setTraderId(trader);
		Util.userSettings.getBrokerInfo().setAccount("VA-THAPI-" + trader);
	}

	@AfterEach
	void restoreSession() {
		Util.userSettings.getBrokerInfo().setTraderId(savedTrader);
		Util.userSettings.getBrokerInfo().setAccount(savedAccount);
	}

	@Test
	void tradersAreLookedUpByEmail() {
		TraderResponse demo = THAPI.getTraderforEmail("demo.trader@mail.example");
		assertNotNull(demo);
		assertEquals("VA00000001", demo.getPpt_account());
		assertEquals("demo-paper-token", demo.getPpt_token());
		assertTrue(demo.getPpt_id() > 0);
		assertTrue(Long.valueOf(demo.getId().trim()) > 0); // CommandCenter.main and Util parse it
		assertNull(THAPI.getTraderforEmail("nobody.three@mail.example")); // "User does not exist"
	}

	@Test
	void paperSignUpSavesTheTraderWithItsVirtualAccount() {
		String email = "paper+three@mail.example"; // '+' must reach the backend as itself
		TraderModel t = new TraderModel();
		t.setFirstname("Paper");
		t.setLastname("Three");
		t.setEmail(email);
		t.setPassword("secret-3");
		t.setPromocode("Promo");
		VirtualAccountRec rec = OEvvetiaAPI.createVirtualAccount(t);
		assertNotNull(rec);
		t.setPpt_uuid(rec.getUuid());
		t.setPpt_account(rec.getAccountNumber());
		t.setPpt_token(rec.getToken());
		t.setPpt_date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		THAPI.saveTrader(t);

		TraderResponse back = THAPI.getTraderforEmail(email);
		assertNotNull(back);
		assertEquals("Paper", back.getFirstname());
		assertEquals(rec.getAccountNumber(), back.getPpt_account());
		assertEquals(rec.getToken(), back.getPpt_token());
		TraderResponse demo = THAPI.getTraderforEmail("demo.trader@mail.example");
		assertTrue(back.getPpt_id() > 0 && back.getPpt_id() != demo.getPpt_id(), "own paper trader id");
		assertNotEquals(demo.getId(), back.getId());
	}

	@Test
	void userSettingsRoundTripAsLaunchMenuReadsThem() {
		assertNull(THAPI.getUserSettings(trader)); // LaunchMenu then starts from defaults
		UserSettings us = new UserSettings();
		us.loadSettings();
		us.getCommandCenterSettings().setLanguage("ESP");
		us.getCommandCenterSettings().setTheme(2);
		THAPI.saveUserSettings(trader, us.toJson());

		UserSettings back = UserSettings.fromJson(THAPI.getUserSettings(trader));
		back.optionGridSettings.reconcileNewColumns();
		assertEquals("ESP", back.getCommandCenterSettings().getLanguage());
		assertEquals(2, back.getCommandCenterSettings().getTheme());

		us.getCommandCenterSettings().setLanguage("ENG"); // the next save replaces the stored one
		THAPI.saveUserSettings(trader, us.toJson());
		assertEquals("ENG", UserSettings.fromJson(THAPI.getUserSettings(trader)).getCommandCenterSettings().getLanguage());
	}

	private LayoutModel layout(String name, Long id, byte[] bytes) {
		LayoutModel m = new LayoutModel();
		m.setTraderId(trader);
		m.setLayoutName(name);
		m.setLayout(bytes);
		m.setTabId(1);
		m.setIsDefault("User".equals(name));
		m.setId(id);
		return m;
	}

	@Test
	void commandCenterLayoutsSaveUpdateAndDelete() {
		assertEquals(0, THAPI.getLayoutForTraderId(trader).length);
		int id = THAPI.createLayout(layout("User", null, new byte[] { 1, 2, 3 }));
		assertTrue(id > 0);
		LayoutResponse[] ls = THAPI.getLayoutForTraderId(trader);
		assertEquals(1, ls.length);
		assertEquals("User", ls[0].getLayoutName());
		assertEquals("1", ls[0].getTabId());
		assertEquals(id, Long.valueOf(ls[0].getId()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ls[0].getLayout());

		// saveLayouts passes the id loadLayouts kept: the same record is updated
		assertEquals(id, THAPI.createLayout(layout("User", (long) id, new byte[] { 4, 5 })));
		ls = THAPI.getLayoutForTraderId(trader);
		assertEquals(1, ls.length);
		assertArrayEquals(new byte[] { 4, 5 }, ls[0].getLayout());

		// "Save new" (no id) adds a custom layout; Delete removes it by the listed id
		int custom = THAPI.createLayout(layout("Mine", null, new byte[] { 6 }));
		assertNotEquals(id, custom);
		assertEquals(2, THAPI.getLayoutForTraderId(trader).length);
		THAPI.deleteLayout(custom);
		ls = THAPI.getLayoutForTraderId(trader);
		assertEquals(1, ls.length);
		assertEquals("User", ls[0].getLayoutName());
	}

	private GridLayoutModel grid(Long id, String name, String... columns) {
		List<THColumnInfo> cols = new ArrayList<>();
		for (String c : columns) {
			THColumnInfo i = new THColumnInfo();
			i.setName(c);
			cols.add(i);
		}
		GridLayoutModel g = new GridLayoutModel();
		g.setId(id);
		g.setLayoutName(name);
		g.setTraderId(trader);
		g.setLayoutdata(new GsonBuilder().create().toJson(cols));
		return g;
	}

	private static List<String> names(String layoutData) throws Exception {
		List<String> out = new ArrayList<>();
		for (THColumnInfo c : FIELDS.readValue(layoutData, THColumnInfo[].class))
			out.add(c.getName());
		return out;
	}

	@Test
	void optionGridLayoutsRefuseATakenName() throws Exception {
		String name = "THAPI GRID " + trader;
		int id = THAPI.createGridLayout(grid(null, name, "Bid", "Ask"));
		assertTrue(id > 0);
		assertEquals(0, THAPI.createGridLayout(grid(null, name, "Delta")), "name clash answers 0");
		GridLayoutResponse[] mine = THAPI.getGridLayoutForTraderId(trader);
		assertEquals(1, mine.length);
		assertEquals(name, mine[0].getLayoutName());
		assertEquals(List.of("Bid", "Ask"), names(mine[0].getLayoutData()));

		// Modify sends the stored id through the same call
		assertEquals(id, THAPI.createGridLayout(grid((long) id, name, "Theo")));
		GridLayoutModel[] byName = THAPI.getGridLayoutForLayoutName(name);
		assertEquals(id, byName[0].getId());
		assertEquals(List.of("Theo"), names(byName[0].getLayoutdata()));

		THAPI.deleteGridLayout(Integer.valueOf(mine[0].getId()));
		assertNull(THAPI.getGridLayoutForLayoutName(name));
		assertEquals(0, THAPI.getGridLayoutForTraderId(trader).length);
	}

	private static String spreadName(CustomSpreadModel m) throws Exception {
		return new ObjectMapper().readValue(m.getData(), CustomSpread.class).getCustomSpreadName();
	}

	@Test
	void customSpreadsSaveEditImportAndDelete() throws Exception {
		assertEquals(0, THAPI.getCustomSpreadsForTraderId(trader).length);
		CustomSpread cs = new CustomSpread();
		cs.setCustomSpreadName("Iron 3");
		cs.setCustomSpreadRows(new ArrayList<>());
		CustomSpreadModel m = new CustomSpreadModel();
		m.setEntered(LocalDateTime.now());
		m.setUpdated(LocalDateTime.now());
		m.setTraderid(trader);
		m.setData(new ObjectMapper().writeValueAsString(cs));
		THAPI.saveCustomSpreadsForTraderId(m);
		CustomSpreadModel[] spreads = THAPI.getCustomSpreadsForTraderId(trader);
		assertEquals(1, spreads.length);
		assertEquals("Iron 3", spreadName(spreads[0]));

		// an edit saves the loaded record (its id kept): replaced, not added
		cs.setCustomSpreadName("Iron 3b");
		spreads[0].setData(new ObjectMapper().writeValueAsString(cs));
		THAPI.saveCustomSpreadsForTraderId(spreads[0]);
		spreads = THAPI.getCustomSpreadsForTraderId(trader);
		assertEquals(1, spreads.length);
		assertEquals("Iron 3b", spreadName(spreads[0]));

		// an import sets id 0: a new record
		long kept = spreads[0].getId();
		spreads[0].setId(0L);
		THAPI.saveCustomSpreadsForTraderId(spreads[0]);
		assertEquals(2, THAPI.getCustomSpreadsForTraderId(trader).length);
		THAPI.deleteCustomSpread(kept);
		spreads = THAPI.getCustomSpreadsForTraderId(trader);
		assertEquals(1, spreads.length);
		assertNotEquals(kept, spreads[0].getId());
	}

	/** RememberOrderPanel's save. */
	private void saveOrderHistory() {
		GenericSettingsModel settings = new GenericSettingsModel();
		settings.setKey("ORDERHISTORY");
		settings.setSetting(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(RememberOrdersUtil.getOrders()));
		settings.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
		THAPI.saveGenericSettingsForTraderId(settings);
	}

	private static RememberOrderRecord order(String symbol, int size) {
		RememberOrderRecord r = new RememberOrderRecord();
		r.setSymbol(symbol);
		r.setSize(size);
		r.setType("limit");
		r.setPrice(1.25);
		return r;
	}

	@Test
	void genericSettingsKeepOneRecordPerTraderAndKey() {
		assertNull(THAPI.getGenericSettingsForTraderId(trader, "ORDERHISTORY"));
		RememberOrdersUtil.setOrders(new ArrayList<>(List.of(order("AAPL", 3))));
		saveOrderHistory();
		RememberOrdersUtil.setOrders(new ArrayList<>());
		RememberOrdersUtil.loadData();
		assertEquals(1, RememberOrdersUtil.getOrders().size());
		assertEquals("AAPL", RememberOrdersUtil.getOrders().get(0).getSymbol());

		RememberOrdersUtil.getOrders().add(order("MSFT", 5)); // saved again: the history is replaced
		saveOrderHistory();
		RememberOrdersUtil.setOrders(new ArrayList<>());
		RememberOrdersUtil.loadData();
		assertEquals(2, RememberOrdersUtil.getOrders().size());

		// the chart tower's three keys sit beside it, each read back by its own key
		ChartTowerUtil.addRecord("AAPL", 0.05, 0.10);
		ChartTowerUtil.saveData();
		ChartTowerUtil.addRecord("AAPL", 0.5, 0.9);
		ChartTowerUtil.loadData();
		assertEquals(0.05, ChartTowerUtil.getRecord("AAPL").getStopPct());
		assertEquals(0.10, ChartTowerUtil.getRecord("AAPL").getLimitPct());
		assertNotNull(THAPI.getGenericSettingsForTraderId(trader, "TOWERGLOBAL"));
		RememberOrdersUtil.loadData();
		assertEquals(2, RememberOrdersUtil.getOrders().size(), "tower saves leave ORDERHISTORY alone");
		assertNull(THAPI.getGenericSettingsForTraderId(IDS.incrementAndGet(), "ORDERHISTORY"));
		RememberOrdersUtil.setOrders(new ArrayList<>());
	}

	private StrategyModel strategy(String name, String deleted, String data) throws Exception {
		StrategyModel s = new StrategyModel();
		s.setAccount(Util.userSettings.getBrokerInfo().getAccount());
		s.setComments("From tests");
		s.setName(name);
		s.setDeleted(deleted);
		s.setIsReal(true);
		s.setTraderId(trader);
		s.setUpdated(LocalDateTime.now());
		s.setData(new ObjectMapper().readTree(data));
		return s;
	}

	@Test
	void strategiesCreateAddOrdersAndSoftDelete() throws Exception {
		int id = THAPI.createStrategy(strategy("Wheel", "false", "{\"ordersList\":[]}"));
		assertTrue(id > 0);
		List<StrategyModel> mine = THAPI.getStrategiesForTraderId(trader);
		assertEquals(1, mine.size());
		assertEquals("Wheel", mine.get(0).getName());
		assertEquals(Util.userSettings.getBrokerInfo().getAccount(), mine.get(0).getAccount());
		assertEquals("false", mine.get(0).getDeleted());
		assertTrue(mine.get(0).getIsReal());

		// orders added: written back under the strategy's id
		StrategyModel s = strategy("Wheel", "false", "{\"ordersList\":[{\"symbol\":\"AAPL\"}]}");
		s.setId(id);
		assertEquals(id, THAPI.createStrategy(s));
		List<StrategyModel> byId = THAPI.getStrategiesForStrategyId(id);
		assertEquals(1, byId.size());
		assertEquals("AAPL", byId.get(0).getData().path("ordersList").path(0).path("symbol").asText());

		s.setDeleted("true"); // soft delete keeps the row with the flag
		THAPI.createStrategy(s);
		mine = THAPI.getStrategiesForTraderId(trader);
		assertEquals(1, mine.size());
		assertEquals("true", mine.get(0).getDeleted());
		assertTrue(THAPI.getStrategiesForStrategyId(Integer.MAX_VALUE).isEmpty());
	}

	private void saveGroups(GroupPortfolioPositions... groups) throws Exception {
		PortfolioModel pm = new PortfolioModel();
		pm.setGroupname(groups[groups.length - 1].getGroupName());
		pm.setTraderId(trader);
		pm.setData(THAPI.mapper.writeValueAsString(Arrays.asList(groups)));
		pm.setAccountNumber(Util.userSettings.brokerInfo.getAccount());
		pm.setUpdated(LocalDateTime.now());
		THAPI.savePortfoliosForTraderId(pm);
	}

	private static GroupPortfolioPositions group(String name, Long... ids) {
		GroupPortfolioPositions g = new GroupPortfolioPositions();
		g.setGroupName(name);
		g.setPositionIdList(List.of(ids));
		return g;
	}

	@Test
	void portfolioGroupsAreStoredPerAccount() throws Exception {
		String account = Util.userSettings.brokerInfo.getAccount();
		assertNull(THAPI.getPortfoliosForAccountNumber(account));
		saveGroups(group("Tech", 11L, 12L));
		GroupPortfolioPositions[] read = FIELDS.readValue(THAPI.getPortfoliosForAccountNumber(account).getData(),
				GroupPortfolioPositions[].class);
		assertEquals(1, read.length);
		assertEquals("Tech", read[0].getGroupName());
		assertEquals(List.of(11L, 12L), read[0].getPositionIdList());

		saveGroups(group("Tech", 11L, 12L), group("Energy", 13L)); // the whole list, replacing the record
		read = FIELDS.readValue(THAPI.getPortfoliosForAccountNumber(account).getData(), GroupPortfolioPositions[].class);
		assertEquals(2, read.length);
		assertEquals("Energy", read[1].getGroupName());
	}

	@Test
	void chartSettingsAndDrawingsRoundTrip() throws Exception {
		SwingUtilities.invokeAndWait(() -> WebLookAndFeel.install(DefaultSkin.class)); // the settings fields are WebLaF components
		ChartSettings cs = new ChartSettings();
		cs.setSymbol("MSFT");
		cs.getCandleSize().setValue(7);
		Note n = new Note();
		n.setData("buy zone");
		n.setX(1);
		n.setY(2);
		n.setFontSize(14);
		n.setColor(Color.RED);
		cs.getNotes().put("MSFT", new ArrayList<>(List.of(n)));
		cs.saveSettings();

		ChartSettings back = new ChartSettings();
		back.loadSettings();
		assertEquals("MSFT", back.getSymbol());
		assertEquals(7, back.getCandleSize().getValue());
		assertEquals("buy zone", back.getNotes().get("MSFT").get(0).getData());

		cs.setSymbol("TSLA"); // saved again: the trader's one chart row is replaced
		cs.saveSettings();
		back = new ChartSettings();
		back.loadSettings();
		assertEquals("TSLA", back.getSymbol());
		assertEquals(1, THAPI.getChartsForTraderId(trader).length);
		assertEquals(1, THAPI.getChartSettingsForTraderIdAndKey(trader, "test123415").length);
		assertEquals(0, THAPI.getChartSettingsForTraderIdAndKey(trader, "other").length);
	}

	@Test
	void whatIfSettingsAreSavedWithoutCash() {
		String account = Util.userSettings.getBrokerInfo().getAccount();
		assertNull(THAPI.getWhatIfSettingsForAccount(account));
		WhatIfPositionPanelSettings panel = new WhatIfPositionPanelSettings();
		panel.setKey("AAPL-1");
		panel.setUnderlying("AAPL");
		panel.getPositionRecords().add(new WhatIfPositionRecord("AAPL", 100, 150.0, 0, true, 0.3, "AAPL-1", true));
		panel.getPositionRecords().add(new WhatIfPositionRecord("CASH", 1, 5000.0, 2, true, 0, "AAPL-1", true));
		WhatIfSettings ws = new WhatIfSettings();
		ws.getPositionPanelSettings().add(panel);
		ws.saveSettingsToDB();

		WhatIfSettingResponse r = THAPI.getWhatIfSettingsForAccount(account);
		WhatIfSettings back = new Gson().fromJson(r.getSettings(), WhatIfSettings.class); // WhatIf.loadFromSettings
		assertEquals(1, back.getPositionPanelSettings().size());
		WhatIfPositionPanelSettings p = back.getPositionPanelSettings().get(0);
		assertEquals("AAPL-1", p.getKey());
		assertEquals(1, p.getPositionRecords().size(), "cash is not stored");
		assertEquals(100, p.getPositionRecords().get(0).getSize());
	}

	@Test
	void oratsRowsAreOldestFirstAndScaled() {
		List<ORATsModel> rows = THAPI.getORATsForTicker("AAPL", 1.0);
		assertTrue(rows.size() > 30);
		for (int i = 1; i < rows.size(); i++)
			assertTrue(rows.get(i - 1).getTradedate().compareTo(rows.get(i).getTradedate()) < 0, "oldest first");
		ORATsModel last = rows.get(rows.size() - 1);
		assertTrue(last.getIv30d() > 0 && last.getIv30d() < 5, "a fraction, as the callers divide it by sqrt(252)");

		List<ORATsModel> pct = THAPI.getORATsForTicker("AAPL", 100.0);
		assertEquals(rows.size(), pct.size());
		assertEquals(100 * last.getIv30d(), pct.get(pct.size() - 1).getIv30d(), 0.01);
		assertEquals(last.getStockprice(), pct.get(pct.size() - 1).getStockprice());

		List<ORATsModel> all = THAPI.getORATsForTickerAllData("AAPL");
		assertTrue(all.size() >= rows.size());
		assertEquals(last.getTradedate(), all.get(all.size() - 1).getTradedate());
		assertTrue(THAPI.getORATsForTicker("NOSUCH", 1.0).isEmpty(), "empty list, never null");
	}

	@Test
	void indexQuotesComeBackInTheBrokersRecord() {
		OEvvetiaQuotes_Rec rec = THAPI.getQuotes("SPX,NOSUCH,"); // live mode's list keeps a trailing comma
		assertNotNull(rec);
		assertEquals(1, rec.getQuotes().getQuote().size());
		assertEquals("SPX", rec.getQuotes().getQuote().get(0).getSymbol());
		assertTrue(rec.getQuotes().getQuote().get(0).getLast() > 0);
		assertTrue(rec.getQuotes().getQuote().get(0).getBid() < rec.getQuotes().getQuote().get(0).getAsk());
		OEvvetiaQuotes_Rec none = THAPI.getQuotes("NOSUCH");
		assertTrue(none == null || none.getQuotes() == null || none.getQuotes().getQuote() == null
				|| none.getQuotes().getQuote().isEmpty());
	}

	private static long volume(EvvetiaTimeAndSalesVolume v) {
		return v.getSeries().getData().stream().mapToLong(d -> d.getVolume().longValue()).sum();
	}

	@Test
	void timeAndSalesSumsCoverTheAskedSpan() {
		List<ORATsModel> rows = THAPI.getORATsForTicker("AAPL", 1.0);
		String day = rows.get(rows.size() - 1).getTradedate(); // the stand-ins' trading day
		EvvetiaTimeAndSalesVolume whole = THAPI.getTimeAndSalesSum("AAPL", "tick", day + " 09:30", day + " 23:59:59");
		EvvetiaTimeAndSalesVolume morning = THAPI.getTimeAndSalesSum("AAPL", "tick", day + " 09:30", day + " 11:59:59");
		EvvetiaTimeAndSalesVolume rest = THAPI.getTimeAndSalesSum("AAPL", "tick", day + " 12:00", day + " 23:59:59");
		assertTrue(volume(morning) > 0 && volume(rest) > 0);
		assertEquals(volume(whole), volume(morning) + volume(rest));
		assertEquals(whole.getSeries().getData().size(),
				whole.getSeries().getData().stream().map(d -> d.getPrice()).distinct().count(), "one row per price");
		assertNull(THAPI.getTimeAndSalesSum("NOSUCH", "tick", day + " 09:30", day + " 16:00"));
	}

	private TraderPartnerModel access(long traderId, long partner, boolean has, String rights) {
		TraderPartnerModel m = new TraderPartnerModel();
		m.setTraderId(traderId);
		m.setPartnerid(partner);
		m.setHasaccess(has);
		m.setAccessrights(rights);
		m.setEmail("partner.three@mail.example");
		m.setPhone("555-0103");
		m.setAgreementaccepted(true);
		return m;
	}

	@Test
	void partnerAccessRequestAcceptAndRemove() {
		TraderModel t = new TraderModel();
		t.setFirstname("Partner");
		t.setLastname("Three");
		t.setEmail("partner.three@mail.example");
		THAPI.saveTrader(t);
		long traderId = THAPI.getTraderforEmail("partner.three@mail.example").getPpt_id();
		long partner = trader; // a partner of its own, so the lists hold only this test's rows

		assertEquals(0, THAPI.savePartnerAccess(access(traderId, partner, false, "{}")), "0 is success");
		TraderPartnerDetailResponse[] pending = THAPI.getTradersByPartnerIdAndHasAccess(partner, false);
		assertEquals(1, pending.length);
		assertEquals("Partner", pending[0].getFirstname());
		assertEquals(traderId, pending[0].getTraderid());
		assertEquals(0, THAPI.getTradersByPartnerIdAndHasAccess(partner, true).length);

		assertEquals(0, THAPI.savePartnerAccess(access(traderId, partner, true, "{\"isRoomChat\":true}"))); // admin accepts
		assertEquals(0, THAPI.getTradersByPartnerIdAndHasAccess(partner, false).length);
		TraderPartnerDetailResponse[] accepted = THAPI.getTradersByPartnerIdAndHasAccess(partner, true);
		assertEquals(1, accepted.length);
		assertEquals("{\"isRoomChat\":true}", accepted[0].getAccessrights());

		TraderPartnerResponse d = THAPI.getTraderPartnerDetailsForTraderId(traderId);
		assertEquals(traderId, d.getTraderid());
		assertEquals(partner, d.getPartnerid());
		assertTrue(d.isHasaccess());
		assertEquals("555-0103", d.getPhone());

		THAPI.deletePartnerAccess(traderId);
		assertNull(THAPI.getTraderPartnerDetailsForTraderId(traderId));
		assertEquals(0, THAPI.getTradersByPartnerIdAndHasAccess(partner, true).length);
	}

	/** Messages of the exchange on the day(s) between before and after (a save may straddle midnight). */
	private static List<RoomChatMessageResponse> messages(String exchange, Date before, Date after) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<RoomChatMessageResponse> out = new ArrayList<>(Arrays.asList(THAPI.getRoomChatMessagesForDateAndExchange(exchange, before)));
		if (!day.format(before).equals(day.format(after)))
			out.addAll(Arrays.asList(THAPI.getRoomChatMessagesForDateAndExchange(exchange, after)));
		return out;
	}

	@Test
	void roomChatMessagesByDayAndExchange() throws Exception {
		String exchange = "THAPIROOM" + trader;
		Date before = new Date();
		for (String text : new String[] { "{\"text\":\"first\"}", "{\"text\":\"second\"}" }) {
			RoomChatMessageModel m = new RoomChatMessageModel(); // RabbitSender's save
			m.setExchange(exchange);
			m.setMessage(text);
			THAPI.saveRoomChatMessageForTrader(m);
		}
		List<RoomChatMessageResponse> today = messages(exchange, before, new Date());
		assertEquals(2, today.size());
		assertEquals("{\"text\":\"first\"}", today.get(0).getMessage(), "oldest first");
		assertEquals(0, THAPI.getRoomChatMessagesForDateAndExchange("OTHER" + exchange, before).length);
		assertEquals(0, THAPI.getRoomChatMessagesForDateAndExchange(exchange, new SimpleDateFormat("yyyy-MM-dd").parse("2001-01-02")).length);
	}
}
