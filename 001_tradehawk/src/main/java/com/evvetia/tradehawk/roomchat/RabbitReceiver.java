/*
 * Subscribes to a RabbitMQ fanout exchange over TLS and passes each delivery to the UI. initialize
 * reads host, port and credentials from settings, declares the exchange, binds a server-named
 * queue to it and starts an auto-acknowledging consumer. done closes what initialize opened, so it
 * must come after it. On the exchange named TRADEHAWK (any case), messages become desktop
 * notifications. On any other exchange, the UTF-8 text goes to the parent set through setParent.
 */
package com.evvetia.tradehawk.roomchat;

import com.alee.laf.WebLookAndFeel;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import javax.net.ssl.SSLContext;
import java.awt.Font;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

public class RabbitReceiver {

    private Connection connection;
    private Channel channel;
    private String channelStr ="";
    private IRoomChat parent;

    /**
     * Stand-alone entry point: installs the look and feel with 12-point Verdana fonts and the
     * light theme, then subscribes to a test exchange.
     */
    public static void main(String[] args) throws IOException, TimeoutException, KeyManagementException, NoSuchAlgorithmException {
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.setLightTheme();
        RabbitReceiver receiver = new RabbitReceiver();
        receiver.initialize("TESTROOMCHAT");
    }

    public void initialize(String EXCHANGE_NAME) throws IOException, TimeoutException, KeyManagementException, NoSuchAlgorithmException {
        // With no room chat exchange configured this returns at once, leaving connection and
        // channel unset.
        if (Util.roomChatExchange==null) return;
        channelStr = EXCHANGE_NAME;
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(Util.getSetting("rabbitmq.host"));
        // The port setting must parse as an integer, or NumberFormatException is thrown before any
        // connection is made.
        factory.setPort(Integer.parseInt(Util.getSetting("rabbitmq.port")));
        factory.setUsername(Util.getSetting("rabbitmq.username"));
        factory.setPassword(Util.getSetting("rabbitmq.password"));
        factory.setVirtualHost("ROOMCHAT");
        factory.useSslProtocol(SSLContext.getDefault());
        connection = factory.newConnection();
        channel = connection.createChannel();
        // Fanout ignores routing keys, so every bound queue gets a copy of each message.
        channel.exchangeDeclare(EXCHANGE_NAME, "fanout", true);
        // The no-argument queueDeclare makes an exclusive, auto-delete queue, so each receiver has
        // its own copy that goes away with the connection.
        String queueName = channel.queueDeclare().getQueue();
        channel.queueBind(queueName, EXCHANGE_NAME, "");
        Consumer consumer = null;
        if (EXCHANGE_NAME.equalsIgnoreCase("TRADEHAWK")) {
            // Broadcast messages are shown as desktop notifications
            consumer = new DefaultConsumer(channel) {
                @Override
                public synchronized void handleDelivery(String consumerTag, Envelope envelope,
                                                        AMQP.BasicProperties properties, byte[] body) throws IOException {
                    // Deliveries arrive on a client thread, so the notification is posted to the
                    // Swing event dispatch thread.
                    CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NotificationManager.showNotification("Message from TradeHawk: \n"+new String(body, "UTF-8"));
                            } catch (Exception e) {
                                Util.handleException(e);
                            }
                        }
                    });
                }
            };
        } else {
            consumer = new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope,
                                           AMQP.BasicProperties properties, byte[] body) throws IOException {
                    // Runs on the client's delivery thread; a message that arrives while no parent
                    // is set is dropped.
                    if (parent!=null) parent.onRoomChatMessage(new String(body, "UTF-8"));
                }
            };
        }
        // With autoAck true, the broker counts each message as handled once it is sent.
        channel.basicConsume(queueName, true, consumer);
    }

    public void done() throws IOException, TimeoutException {
        channel.close();
        connection.close();
    }

    public IRoomChat getParent() {
        return parent;
    }

    public void setParent(IRoomChat parent) {
        this.parent = parent;
    }

}
