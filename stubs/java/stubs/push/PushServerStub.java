// Stand-in for the push server (it commands other machines and is not rebuilt): a TCP server on
// 127.0.0.1 that speaks the service's framing (varint32 length + LPWrapProtocol, checksummed),
// accepts every auth with a token, answers heartbeats and binds, records message receipts, and
// sends a message when a test or the start asks it to. The service reaches it through its stored
// server info (LPLocalDataModel.saveServerInfo(address())).
package stubs.push;

import com.google.protobuf.Buf;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtobufDecoder;
import com.lenovo.pushservice.message.protocol.LPProtobufEncoder;
import com.lenovo.pushservice.message.protocol.LPProtocolConfig;
import com.lenovo.pushservice.message.protocol.LPProtocolManager;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;
import com.lenovo.pushservice.message.protocol.util.LPMessageUtil;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServerStub {
	private static final int AUTH = 0x00010F01, AUTH_RESULT = 0x00050F02;
	private static final int HEARTBEAT = 0x00020F01, HEARTBEAT_REPLY = 0x00020F02;
	private static final int BIND_APP = 0x01020F01, BIND_APP_RESULT = 0x01030F02;
	private static final int BATCH_BIND_APP = 0x01070F01;
	private static final int UNBIND_APP = 0x01030F01, UNBIND_APP_RESULT = 0x01040F02;
	private static final int MSG_STATUS = 0x01040F01, MESSAGE = 0x01020F02;

	private ServerSocket serverSocket;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	public final AtomicInteger connections = new AtomicInteger();
	public final AtomicInteger auths = new AtomicInteger();
	public final AtomicInteger heartbeats = new AtomicInteger();
	public final List<String> boundAppids = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());
	/** Cleared, heartbeats are counted but not answered (a connection that silently died). */
	public volatile boolean answerHeartbeats = true;

	public void start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						clients.add(s);
						connections.incrementAndGet();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						}, "push-stub-client").start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "push-stub-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** "127.0.0.1:port", the form the service's stored server info takes. */
	public String address() {
		return "127.0.0.1:" + serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		dropConnections();
	}

	/** Closes every client connection (the clients see the connection drop). */
	public void dropConnections() {
		for (Socket s : clients) {
			close(s);
		}
		clients.clear();
	}

	/** Sends a message for appid to every connected client. */
	public void sendMessage(String appid, String msgid, String msg) throws IOException {
		broadcast(MESSAGE, messageFields(appid, msgid, msg), true);
	}

	/** The same message with a checksum that does not match its contents. */
	public void sendMessageWithBadChecksum(String appid, String msgid, String msg) throws IOException {
		broadcast(MESSAGE, messageFields(appid, msgid, msg), false);
	}

	private Map<Integer, Object> messageFields(String appid, String msgid, String msg) {
		Map<Integer, Object> fields = new HashMap<Integer, Object>();
		fields.put(1, appid);
		fields.put(3, System.currentTimeMillis());
		fields.put(5, msgid);
		fields.put(6, msg);
		return fields;
	}

	private void broadcast(int id, Map<Integer, Object> fields, boolean goodChecksum) throws IOException {
		byte[] frame = frame(id, fields, goodChecksum);
		for (Socket s : clients) {
			write(s, frame);
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			int first;
			while ((first = in.read()) >= 0) {
				byte[] body = new byte[CodedInputStream.readRawVarint32(first, in)];
				in.readFully(body);
				LPWrapProtocol proto = LPProtobufDecoder.decode(Buf.wrappedBuffer(body));
				if (!LPMessageUtil.createCheckSum(proto).equalsIgnoreCase(String.valueOf(proto.getCheckSum()))) {
					continue;
				}
				Map values = LPProtobufDecoder.decodeBody(proto);
				handle(s, proto.getId(), values == null ? new HashMap() : values);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			clients.remove(s);
			close(s);
		}
	}

	private void handle(Socket s, int id, Map values) throws IOException {
		Map<Integer, Object> reply = new HashMap<Integer, Object>();
		switch (id) {
		case AUTH: {
			boolean ok = values.get(1) != null && !"".equals(values.get(1));
			if (ok) {
				auths.incrementAndGet();
			}
			reply.put(1, ok ? 0 : -1);
			reply.put(2, ok ? "ok" : "no token");
			write(s, frame(AUTH_RESULT, reply, true));
			break;
		}
		case HEARTBEAT:
			heartbeats.incrementAndGet();
			if (answerHeartbeats) {
				write(s, frame(HEARTBEAT_REPLY, reply, true));
			}
			break;
		case BIND_APP:
			bound(s, (String) values.get(1), (String) values.get(2));
			break;
		case BATCH_BIND_APP: {
			List appids = (List) values.get(1);
			List openids = (List) values.get(2);
			for (int i = 0; appids != null && i < appids.size(); i++) {
				bound(s, (String) appids.get(i), openids != null && i < openids.size() ? (String) openids.get(i) : null);
			}
			break;
		}
		case UNBIND_APP:
			boundAppids.remove(values.get(1));
			reply.put(1, values.get(1));
			reply.put(2, values.get(2));
			reply.put(3, 0);
			write(s, frame(UNBIND_APP_RESULT, reply, true));
			break;
		case MSG_STATUS:
			receipts.add((String) values.get(3));
			break;
		default:
			break;
		}
	}

	private void bound(Socket s, String appid, String openid) throws IOException {
		boundAppids.add(appid);
		Map<Integer, Object> reply = new HashMap<Integer, Object>();
		reply.put(1, appid);
		reply.put(2, openid);
		reply.put(3, 0);
		reply.put(4, "ok");
		write(s, frame(BIND_APP_RESULT, reply, true));
	}

	private static byte[] frame(int id, Map<Integer, Object> fields, boolean goodChecksum) throws IOException {
		LPWrapProtocol proto = new LPWrapProtocol();
		proto.setId(id);
		proto.setTime(System.currentTimeMillis());
		LPProtocolConfig config = LPProtocolManager.getProtocolConfig(id);
		if (config.getBodyType() == LPBodyType.protobuf) {
			proto.setBody(ByteString.copyFrom(LPProtobufUtil.toByteArray(fields, config.getFieldTypeMap())));
		}
		LPMessageUtil.setCheckSum(proto);
		if (!goodChecksum) {
			proto.setCheckSum("00000000000000000000000000000000");
		}
		return LPProtobufEncoder.encode(proto);
	}

	private static void write(Socket s, byte[] frame) {
		try {
			synchronized (s) {
				OutputStream out = s.getOutputStream();
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
