package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's message server (udp_service_host/udp_service_port): a TCP port for
 * tcp.SelnotiaMsgService and a UDP port of the same number for basic.UdpImActivity. Every packet is
 * a 4-byte big-endian length and UTF-8 JSON. A client is known by the phone_uid of its keepalive or
 * of the messages it sends; what a shop sends a user is pushed to the user's known clients.
 * Started on demand (start), so that only the run that chats holds the port.
 */
public final class ChatPorts {
	private static final Map<StandInServer, ChatPorts> RUNNING = new HashMap<>();

	private final StandInServer server;
	private final ServerSocket tcp;
	private final DatagramSocket udp;
	private final Map<String, List<Socket>> tcpClients = new HashMap<>();
	private final Map<String, SocketAddress> udpClients = new HashMap<>();

	private ChatPorts(StandInServer server, int port) throws IOException {
		this.server = server;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		tcp = new ServerSocket(port, 50, local);
		udp = new DatagramSocket(new InetSocketAddress(local, port));
		daemon(this::acceptLoop);
		daemon(this::udpLoop);
	}

	/** The chat ports of this server, started on the port on first use. */
	public static synchronized ChatPorts start(StandInServer server, int port) throws IOException {
		ChatPorts c = RUNNING.get(server);
		if (c == null) {
			c = new ChatPorts(server, port);
			RUNNING.put(server, c);
		}
		return c;
	}

	/** Whether a client has named the user (by keepalive or message) on either port. */
	public synchronized boolean knows(String uid) {
		return !tcpClients.getOrDefault(uid, new ArrayList<>()).isEmpty() || udpClients.containsKey(uid);
	}

	/** Sends a packet to every client the user is known by; nothing when the ports are not running. */
	static void push(StandInServer server, String uid, JSONObject packet) {
		ChatPorts c;
		synchronized (ChatPorts.class) {
			c = RUNNING.get(server);
		}
		if (c == null) {
			return;
		}
		byte[] frame = encode(packet.toString());
		List<Socket> sockets;
		SocketAddress addr;
		synchronized (c) {
			sockets = new ArrayList<>(c.tcpClients.getOrDefault(uid, new ArrayList<>()));
			addr = c.udpClients.get(uid);
		}
		for (Socket s : sockets) {
			try {
				OutputStream out = s.getOutputStream();
				synchronized (s) {
					out.write(frame);
					out.flush();
				}
			} catch (IOException e) {
				c.forget(s);
			}
		}
		if (addr != null) {
			try {
				c.udp.send(new DatagramPacket(frame, frame.length, addr));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = tcp.accept();
				daemon(() -> readLoop(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				String uid = received(new JSONObject(new String(body, StandardCharsets.UTF_8)));
				if (uid != null) {
					synchronized (this) {
						List<Socket> list = tcpClients.computeIfAbsent(uid, k -> new ArrayList<>());
						if (!list.contains(s)) {
							list.add(s);
						}
					}
				}
			}
		} catch (Exception e) {
			forget(s);
		}
	}

	private void udpLoop() {
		byte[] buf = new byte[65536];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
				byte[] body = new byte[b.getInt()];
				b.get(body);
				String uid = received(new JSONObject(new String(body, StandardCharsets.UTF_8)));
				if (uid != null) {
					synchronized (this) {
						udpClients.put(uid, p.getSocketAddress());
					}
				}
			} catch (Exception e) {
				if (udp.isClosed()) {
					return;
				}
				e.printStackTrace();
			}
		}
	}

	/** Keeps a user's message to a shop; returns the user the packet names. */
	private String received(JSONObject o) throws Exception {
		String uid = o.optString("phone_uid", null);
		if ("shop_im".equals(o.optString("kind"))) {
			synchronized (server.store) {
				ShopRoutes.saveMessage(server.store, o.optString("shop_id"), uid, "user", o.optString("msg"));
			}
		}
		return uid == null || uid.isEmpty() || uid.equals("null") ? null : uid;
	}

	private synchronized void forget(Socket s) {
		for (List<Socket> list : tcpClients.values()) {
			list.remove(s);
		}
		try {
			s.close();
		} catch (IOException e) {
			// closed already
		}
	}

	static byte[] encode(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "standin-chat");
		t.setDaemon(true);
		t.start();
	}
}
