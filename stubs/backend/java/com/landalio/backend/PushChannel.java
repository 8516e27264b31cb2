/*
 * Stand-in for the backend's push channel: a minimal MQTT 3.1.1 broker on 127.0.0.1. It does only
 * what the app's Paho client (wmqtt.PushService) uses: CONNECT/CONNACK, SUBSCRIBE/SUBACK (granted
 * qos 0), PINGREQ/PINGRESP and DISCONNECT, and PUBLISH qos 0 from the stand-in to subscribers.
 */
package com.landalio.backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushChannel {
	private final ServerSocket serverSocket;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();

	private static class Client {
		final Socket socket;
		final OutputStream out;
		final Set<String> topics = ConcurrentHashMap.newKeySet();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(byte[] packet) throws IOException {
			out.write(packet);
			out.flush();
		}
	}

	private PushChannel(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon("push-channel", new Runnable() {
			public void run() {
				accept();
			}
		});
	}

	/** Starts the channel on 127.0.0.1:port (0 picks a free port, see port()). */
	public static PushChannel start(int port) {
		try {
			return new PushChannel(port);
		} catch (IOException e) {
			throw new IllegalStateException("push channel cannot bind port " + port, e);
		}
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Client c : clients) {
			close(c);
		}
	}

	/** Sends text (qos 0) to every connected client subscribed to topic; returns how many got it. */
	public int publish(String topic, String text) {
		byte[] t = topic.getBytes(StandardCharsets.UTF_8);
		byte[] m = text.getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[2 + t.length + m.length];
		body[0] = (byte) (t.length >> 8);
		body[1] = (byte) t.length;
		System.arraycopy(t, 0, body, 2, t.length);
		System.arraycopy(m, 0, body, 2 + t.length, m.length);
		byte[] packet = packet(0x30, body);
		int sent = 0;
		for (Client c : clients) {
			// Topics are matched by exact string only, unlike an MQTT broker, which also delivers
			// to clients whose subscribed filter matches through the + and # wildcards.
			if (c.topics.contains(topic)) {
				try {
					c.send(packet);
					sent++;
				} catch (IOException e) {
					close(c);
				}
			}
		}
		return sent;
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Client c = new Client(serverSocket.accept());
				clients.add(c);
				daemon("push-client", new Runnable() {
					public void run() {
						serve(c);
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Client c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			int type;
			while ((type = in.read()) != -1) {
				int len = 0;
				for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
					b = in.readUnsignedByte();
					len |= (b & 0x7f) << shift;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				switch (type >> 4) {
				case 1: // CONNECT -> CONNACK, accepted
					// Every CONNECT is accepted with return code 0, unlike an MQTT 3.1.1 broker,
					// which refuses an unsupported protocol level.
					c.send(new byte[] { 0x20, 2, 0, 0 });
					break;
				case 8: // SUBSCRIBE: packet id, then (topic, qos) pairs -> SUBACK granting qos 0 each
					List<String> topics = new ArrayList<String>();
					for (int i = 2; i + 2 <= body.length; ) {
						int n = ((body[i] & 0xff) << 8) | (body[i + 1] & 0xff);
						topics.add(new String(body, i + 2, n, StandardCharsets.UTF_8));
						i += 2 + n + 1;
					}
					byte[] ack = new byte[2 + topics.size()];
					ack[0] = body[0];
					ack[1] = body[1];
					c.topics.addAll(topics);
					c.send(packet(0x90, ack));
					break;
				case 12: // PINGREQ -> PINGRESP
					c.send(new byte[] { (byte) 0xd0, 0 });
					break;
				case 14: // DISCONNECT
					return;
				// UNSUBSCRIBE and client PUBLISH packets land here and are dropped, so the topics
				// stay subscribed and nothing is forwarded, whereas an MQTT broker answers an
				// unsubscribe with UNSUBACK and passes published messages on to subscribers.
				default:
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close(c);
		}
	}

	private void close(Client c) {
		clients.remove(c);
		try {
			c.socket.close();
		} catch (IOException e) {
		}
	}

	/** A packet of the given first byte with body, the remaining length encoded 7 bits a byte. */
	private static byte[] packet(int first, byte[] body) {
		byte[] len = new byte[4];
		int n = 0;
		int rest = body.length;
		do {
			int b = rest & 0x7f;
			rest >>= 7;
			len[n++] = (byte) (rest > 0 ? b | 0x80 : b);
		} while (rest > 0);
		byte[] p = new byte[1 + n + body.length];
		p[0] = (byte) first;
		System.arraycopy(len, 0, p, 1, n);
		System.arraycopy(body, 0, p, 1 + n, body.length);
		return p;
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
