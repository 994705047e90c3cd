/*
 * Runs room chat over a RabbitMQ broker and the backend: setUp stores three trader records with
 * different partner ids, posting rights and expiries, and signIn switches the signed-in trader by
 * rewriting email.txt and reloading Util's trader record and partners, which sets
 * Util.roomChatExchange and Util.canPost. Tests post with RabbitSender, read the messages stored
 * for today through THAPI, and read what panels, tickets and notification windows show through
 * texts. Each connection and sender opened is added to open and closed in tearDown, which then
 * signs the first trader back in.
 */
package com.evvetia.tradehawk.roomchat;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.ordertickets.stock.HorizontalStockTicket;
import com.evvetia.tradehawk.responseObjects.RoomChatMessageResponse;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;
import com.google.gson.Gson;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

/**
 * Room chat over the RabbitMQ stand-in (stubs/rabbitmq.sh must be running) and the backend stand-in: the
 * trader's room and posting rights come from the trader record and partner list as Util derives them.
 */
class RoomChatTest {

	private static final String ROOM = "room.trader@mail.example"; // partner 2 (Trader Oasis), may post
	private static final String EXPIRED = "expired.trader@mail.example"; // no partner room, right expired
	private static final String NOT_ALLOWED = "muted.trader@mail.example"; // partner 2's room, right off
	/**
	 * Random for each run, so messages stored by earlier runs on the same day never match.
	 */
	private static final String NONCE = UUID.randomUUID().toString();
	/**
	 * Connections and senders that tearDown closes.
	 */
	private static final List<AutoCloseable> open = new ArrayList<>();
	/**
	 * The trader signed in before the tests, read from email.txt when that file exists.
	 */
	private static String email;

	@BeforeAll
	static void setUp() throws Exception {
		TestServers.start();
		// The look and feel is installed on the event thread before any panel is built.
		edt(() -> WebLookAndFeel.install(DefaultSkin.class));
		email = Files.exists(Paths.get("email.txt")) ? Util.getEmail("email.txt") : "demo.trader@mail.example";
		// Rights expire 30 days ahead for the two live records and one day ago for the expired
		// one.
		storeTrader(ROOM, 2, true, LocalDateTime.now().plusDays(30));
		storeTrader(EXPIRED, 0, true, LocalDateTime.now().minusDays(1));
		storeTrader(NOT_ALLOWED, 2, false, LocalDateTime.now().plusDays(30));
	}

	@AfterAll
	static void tearDown() throws Exception {
		for (AutoCloseable c : open)
			c.close();
		// Rewrites email.txt and reloads Util for the first trader after the others were signed
		// in.
		signIn(email);
	}

	@Test
	void roomMessageReachesTheOtherPartyAndIsKeptForTheDay() throws Exception {
		signIn(ROOM);
		assertEquals("TRADEROASISROOMCHAT", Util.roomChatExchange); // the partner's room-chat name
		assertTrue(Util.canPost);
		String room = Util.roomChatExchange;
		String earlier = text("Ann", "earlier " + NONCE), later = text("Bob", "later " + NONCE);

		// Sent before the panel exists, so the panel can only get it from the stored history.
		sender().sendMessage(earlier, room);
		await("earlier stored", () -> stored(room).contains(earlier)); // stored through THAPI, read back for today

		// Building the panel loads today's stored messages.
		RoomChatPanel panel = onEdt(RoomChatPanel::new);
		await("the history loaded", () -> texts(panel).contains("earlier " + NONCE));
		// This one arrives live, after the panel is built.
		sender().sendMessage(later, room); // another party, live through the panel's receiver
		await("later in the panel", () -> texts(panel).contains("later " + NONCE));
		List<String> shown = texts(panel);
		// The later message must sit above the earlier one.
		assertTrue(shown.indexOf("later " + NONCE) < shown.indexOf("earlier " + NONCE), "newest first: " + shown);
		await("the notification", () -> notifications().stream().anyMatch(t -> t.contains("New RoomChat message from: Bob " + NONCE)));
		await("later stored", () -> stored(room).contains(later));
	}

	@Test
	void tradehawkBroadcastShowsAsDesktopNotification() throws Exception {
		signIn(ROOM);
		RoomChatPanel panel = onEdt(RoomChatPanel::new);
		String news = "maintenance " + NONCE;
		sender().sendMessage(news, "TRADEHAWK"); // the panel bound its TRADEHAWK queue while it was built
		await("the notification", () -> notifications().stream().anyMatch(t -> t.contains("Message from TradeHawk") && t.contains(news)));
		assertFalse(texts(panel).contains(news), "a broadcast is no room message");
	}

	@Test
	void traderWithoutRoomChatRightsCannotPost() throws Exception {
		// Bound before any sign-in or post, so the ticket's post cannot be missed.
		List<String> heard = listen("TRADEHAWK", "TESTROOMCHAT", "TRADEROASISROOMCHAT");
		// Initializes the shared sender only when it has not been initialized yet, and registers
		// done for tearDown.
		if (Util.rabbitSender.channelMonitor == null) {
			Util.rabbitSender.initialize(); // as Util.start does, so the ticket's post reaches the broker
			open.add(Util.rabbitSender::done);
		}

		signIn(NOT_ALLOWED);
		assertFalse(Util.canPost, "canpostroomchat off");
		assertEquals("TRADEROASISROOMCHAT", Util.roomChatExchange, "a member of the room");
		RoomChatPanel panel = onEdt(RoomChatPanel::new);
		// No Post control in the panel for a trader whose right is off.
		assertFalse(texts(panel).contains("Post"), "the room is read-only without the right");
		HorizontalStockTicket ticket = onEdt(() -> new HorizontalStockTicket(null, false));
		assertFalse(texts(ticket).contains("Post Buy") || texts(ticket).contains("Post Sell"));
		signIn(EXPIRED);
		assertFalse(Util.canPost, "room chat right expired");
		// Partner id 0 gives no room, and signIn cleared the previous one, so the field stays
		// null.
		assertNull(Util.roomChatExchange, "no partner, no room");

		// the same listener hears a trader with the right post from the ticket
		signIn(ROOM);
		HorizontalStockTicket allowed = onEdt(() -> new HorizontalStockTicket(null, false));
		assertTrue(texts(allowed).containsAll(List.of("Post Buy", "Post Sell")));
		edt(() -> button(allowed, "Post Buy").doClick());
		// The ticket's post is found in the listener's raw JSON by its ID 100 and its Buy action.
		await("the post heard", () -> heard.stream().anyMatch(m -> m.contains("\"ID\":\"100\"") && m.contains("\"ACTION\":\"Buy\"")));
	}

	// ------------------------------------------------------------------ helpers

	/** A trader record in the backend stand-in with the fields Util.getTraderRecord reads. */
	private static void storeTrader(String mail, int partnerId, boolean canPost, LocalDateTime expiration) throws Exception {
		// firstname is the part of the mail before its first dot; the expiration is sent without
		// nanoseconds in ISO form.
		String json = THAPI.mapper.createObjectNode().put("email", mail).put("username", mail).put("firstname", mail.split("\\.")[0])
				.put("lastname", "Trader").put("partnerid", partnerId).put("canpostroomchat", canPost)
				.put("roomchatexpiration", expiration.withNano(0).toString()).toString();
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Util.getSetting("backend.url") + "api/traders"))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
				HttpResponse.BodyHandlers.ofString());
		// The store must answer 200 or setUp fails.
		assertEquals(200, r.statusCode());
	}

	/** Signs the trader in as Util.start does: the trader record (rights, partner), then the partners (room). */
	private static void signIn(String mail) throws Exception {
		// email.txt is overwritten with a single line, the new trader's mail.
		Files.write(Paths.get("email.txt"), (mail + "\n").getBytes(StandardCharsets.UTF_8));
		Field record = Util.class.getDeclaredField("traderRecord");
		record.setAccessible(true);
		// Clearing the cached private record through reflection makes getTraderRecord fetch it
		// again for the new mail.
		record.set(null, null);
		// Reset so a trader without a partner does not keep the previous trader's room.
		Util.roomChatExchange = null;
		assertNotNull(Util.getTraderRecord());
		Method partners = Util.class.getDeclaredMethod("loadPartners");
		partners.setAccessible(true);
		// loadPartners is private and is called through reflection, after the record, as
		// Util.start orders them.
		partners.invoke(null);
	}

	private static String text(String name, String body) {
		RoomChatMessage m = new RoomChatMessage();
		m.ID = "102";
		m.NAME = name + " " + NONCE;
		m.WHEN = "10:00:00";
		m.MESSAGE = body;
		return new Gson().toJson(m);
	}

	/**
	 * A fresh sender on each call; a null channelMonitor after initialize means no broker
	 * connection, and the test stops there.
	 */
	private static RabbitSender sender() {
		RabbitSender s = new RabbitSender();
		s.initialize();
		assertNotNull(s.channelMonitor, "broker not reachable; run stubs/rabbitmq.sh");
		open.add(s::done);
		return s;
	}

	private static List<String> listen(String... exchanges) throws Exception {
		ConnectionFactory f = new ConnectionFactory();
		f.setHost(Util.getSetting("rabbitmq.host"));
		f.setPort(Integer.parseInt(Util.getSetting("rabbitmq.port")));
		f.setUsername("chatclient");
		f.setPassword("CHANGE_ME");
		f.setVirtualHost("ROOMCHAT");
		// The connection uses TLS with the JVM's default SSL context.
		f.useSslProtocol(SSLContext.getDefault());
		Connection c = f.newConnection();
		open.add(c);
		Channel ch = c.createChannel();
		// The no-argument queueDeclare makes a server-named queue that is exclusive and
		// auto-deleted, then bound to each exchange with an empty routing key.
		String queue = ch.queueDeclare().getQueue();
		for (String x : exchanges)
			ch.queueBind(queue, x, "");
		// Copy-on-write because the consumer thread adds messages while the test thread reads
		// them.
		List<String> heard = new CopyOnWriteArrayList<>();
		ch.basicConsume(queue, true, (tag, d) -> heard.add(new String(d.getBody(), StandardCharsets.UTF_8)), tag -> {
		});
		return heard;
	}

	private static List<String> stored(String exchange) {
		// The bodies of the messages stored for the exchange with today's date.
		return Arrays.stream(THAPI.getRoomChatMessagesForDateAndExchange(exchange, new Date())).map(RoomChatMessageResponse::getMessage).toList();
	}

	/** Texts of the labels, text components and buttons in the component tree. */
	private static List<String> texts(Component root) {
		// Read on the event thread; null and empty texts are dropped, and any other component
		// gives null.
		return onEdt(() -> find(root, Component.class).stream().map(c -> c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent
				? ((JTextComponent) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null)
				.filter(t -> t != null && !t.isEmpty()).toList());
	}

	/** Texts shown in the showing windows (WebLaF desktop notifications are popup windows). */
	private static List<String> notifications() {
		// Texts from every window that is showing, since notifications appear as their own
		// windows.
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> texts(w).stream()).toList();
	}
}
