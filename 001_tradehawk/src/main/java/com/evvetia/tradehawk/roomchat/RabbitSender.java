/*
 * Publishes room chat messages to RabbitMQ exchanges and also saves each one through the TradeHawk
 * API. initialize opens a TLS connection and one channel from the rabbitmq settings; sendMessage
 * and done use that channel, so initialize must run first. Failures are passed to
 * Util.handleException rather than thrown.
 */
package com.evvetia.tradehawk.roomchat;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.evvetia.tradehawk.db.models.RoomChatMessageModel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import javax.net.ssl.SSLContext;

public class RabbitSender {

    ConnectionFactory factory;
    Connection connection;
    Channel channelMonitor;

    /**
     * The settings and virtual host match the receiver's, so both sides reach the same exchanges.
     */
    public void initialize() {
        try {
            factory = new ConnectionFactory();
            factory.setHost(Util.getSetting("rabbitmq.host"));
            factory.setPort(Integer.parseInt(Util.getSetting("rabbitmq.port")));
            factory.setUsername(Util.getSetting("rabbitmq.username"));
            factory.setPassword(Util.getSetting("rabbitmq.password"));
            factory.setVirtualHost("ROOMCHAT");
            factory.useSslProtocol(SSLContext.getDefault());
            connection = factory.newConnection();
            channelMonitor = connection.createChannel();
        } catch (Exception e) {
            Util.handleException(e);
        }
    }

    public void done() {
        try {
            channelMonitor.close();
            connection.close();
        } catch (Exception e) {
            Util.handleException(e);
        }
    }

    public void sendMonitorMessage(String message) {
    }

    /**
     * Publishes with an empty routing key and no properties; a null exchange means nothing is sent
     * or saved.
     */
    public void sendMessage(final String message, final String exchange) {
        try {
            if (exchange == null) return;
            // UTF-8, as the receiver decodes bodies.
            channelMonitor.basicPublish(exchange, "",null, message.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Persist the message in the background
            Thread t = new Thread() {
                @Override
                public void run() {
                    // The save runs on a new thread for each call, so sendMessage returns once the
                    // publish is done, and an exception from the save is not caught by the handler
                    // below.
                    RoomChatMessageModel settings = new RoomChatMessageModel();
                    settings.setExchange(exchange);
                    settings.setMessage(message);
                    THAPI.saveRoomChatMessageForTrader(settings);
                }
            };
            t.start();
        } catch (Exception e) {
            Util.handleException(e);
        }
    }

}
