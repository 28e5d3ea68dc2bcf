/*
 * Logs a second chat account into the XMPP server named by the "chat.server" system property, on
 * port 5222 with resource "Peer", so tests can talk to the app as a friend's phone would. Every
 * chat that opens on this connection gets a listener that queues message bodies. next() takes them
 * from the queue one by one, send() writes to a phone, and close() disconnects.
 */
package com.talderio;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The other end of a chat: a user on the chat server, as a second phone would be. */
public class ChatPeer {
	private final XMPPConnection connection;
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

	public ChatPeer(StandIn.Account account) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("chat.server"), 5222);
		// With SASL turned off, Smack logs in through its non-SASL path.
		config.setSASLAuthenticationEnabled(false);
		connection = new XMPPConnection(config);
		connection.connect();
		// The listener is added before login, so a message sent as soon as the peer is online
		// still reaches the queue.
		connection.getChatManager().addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MessageListener() {
					@Override
					public void processMessage(Chat chat, Message message) {
						// Bodyless messages are skipped, so next() only returns text.
						if (message.getBody() != null) {
							received.add(message.getBody());
						}
					}
				});
			}
		});
		connection.login(account.phone, account.password, "Peer");
	}

	/** The body of the next message that arrives, within 20 seconds; the app runs meanwhile. */
	public String next() throws Exception {
		// A one-element array lets the lambda hand the polled body back out.
		String[] body = new String[1];
		// Each check waits at most 50 ms, so waitFor regains control between polls.
		AppTestCase.waitFor("a message to the peer", () -> (body[0] = received.poll(50, TimeUnit.MILLISECONDS)) != null);
		return body[0];
	}

	public void send(String phone, String body) throws Exception {
		// The chat is created with no listener of its own; replies still reach the queue through
		// the chat-created listener.
		connection.getChatManager().createChat(phone + "@" + connection.getServiceName(), null).sendMessage(body);
	}

	public void close() {
		connection.disconnect();
	}
}
