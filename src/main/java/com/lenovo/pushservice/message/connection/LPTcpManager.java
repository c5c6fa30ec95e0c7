/*
 * Moves one connection at a time through CLOSED, CONNECTING and CONNECTED. connect starts a thread
 * that opens the socket and then stays on it reading; postConnected, postDisconnected and
 * onParseProto hop back to the main looper before touching state. A generation number taken at
 * each connect and bumped by closeConnection tags every callback, so results from an old socket
 * are dropped. Commands sent before the auth result arrives wait in pending lists that callers
 * drain with the getPending methods, and writes go through a single-thread executor so packets
 * keep their order.
 */
package com.lenovo.pushservice.message.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.protobuf.Buf;
import com.lenovo.pushsdk.PushUtil;
import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.message.LPAuthManager;
import com.lenovo.pushservice.message.LPServiceContext;
import com.lenovo.pushservice.message.client.command.LPSendHeartbeat;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendObject;
import com.lenovo.pushservice.message.protocol.LPParseProto;
import com.lenovo.pushservice.message.protocol.LPProtoParser;
import com.lenovo.pushservice.message.protocol.LPProtobufDecoder;
import com.lenovo.pushservice.message.protocol.LPProtobufEncoder;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;
import com.lenovo.pushservice.message.server.LPPushResult;
import com.lenovo.pushservice.message.server.LPServerMessageHandler;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveHeartbeat;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveObject;
import com.lenovo.pushservice.message.server.event.LPReceiveServerChange;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.model.LPState3GModel;
import com.lenovo.pushservice.tcp.TcpException;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPNetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP connection to the push server: connects to the auth info's address, authenticates,
 * keeps the heartbeat, reads varint32-framed packets and hands the server's events to the
 * message handler, and reconnects when the connection drops. State changes and received events
 * run on the main looper; the socket is read on its own thread and written on another.
 */
public class LPTcpManager implements HeartbeatListener, ReconnectTimeupListener, ConnectThawer, LPParseProto {
	private final String TAG = LPTcpManager.class.getSimpleName();
	/**
	 * Socket connect timeout in milliseconds, 15 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private final LPServiceContext serviceContext;
	private final Context mContext;
	private final LPServerMessageHandler messageHandler;
	private final ConnectionStateChangeListener stateListener;
	private final IntentInterceptor interceptor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread keeps writes in submission order, and socket writes never block the caller's
	 * thread.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private final LPProtoParser parser = new LPProtoParser();
	private final LPHeartbeat heartbeat;
	private final LPReconnection reconnection;
	private final LPConnectRestrictor restrictor;
	/**
	 * Both pending lists are guarded by this object's lock.
	 */
	private final List pendingMessages = new ArrayList();
	private final List pendingIms = new ArrayList();

	/**
	 * These flags are read from the reading, writing and caller threads, so they are volatile.
	 */
	private volatile ConnectionStateChangeListener.State state = ConnectionStateChangeListener.State.CLOSED;
	private volatile boolean started;
	private volatile boolean authed;
	private LPAuthManager.TcpAuthInfo authInfo;
	private Socket socket;
	private OutputStream output;
	/** Counts connections, so events of an old socket are ignored. */
	private int generation;

	public LPTcpManager(LPServiceContext serviceContext, LPServerMessageHandler messageHandler,
			ConnectionStateChangeListener stateListener, IntentInterceptor interceptor) {
		this.serviceContext = serviceContext;
		this.mContext = serviceContext.getContext();
		this.messageHandler = messageHandler;
		this.stateListener = stateListener;
		this.interceptor = interceptor;
		heartbeat = new LPHeartbeat(mContext, this);
		reconnection = new LPReconnection(mContext, this);
		restrictor = new LPConnectRestrictor(mContext, this);

		// Registers this instance with the two monitors.
		LogBdMonitor.getInstance(mContext).register(this);
		InvokeBdMonitor.getInstance(mContext).register(this);
	}

	public ConnectionStateChangeListener.State getState() {
		return state;
	}

	public boolean isStarted() {
		return started;
	}

	/** Connected and authenticated. */
	public boolean isActive() {
		return started && authed && state == ConnectionStateChangeListener.State.CONNECTED;
	}

	public void startWork(LPAuthManager.TcpAuthInfo authInfo) {
		LPLogUtil.stack(TAG, "startWork:" + authInfo);
		this.authInfo = authInfo;
		serviceContext.getAuthManager().setCurAuthInfo(authInfo);
		// started must be set before connect, which returns early when it is false.
		started = true;
		// Resetting first gives a fresh start the full retry allowance.
		reconnection.reset();
		connect();
	}

	public void stopWork() {
		LPLogUtil.stack(TAG, "stopWork");
		started = false;
		reconnection.reset();
		closeConnection();
	}

	/**
	 * The copy and clear happen under one lock, so a send racing with this call lands either in
	 * the returned list or in the next one, never in neither.
	 */
	public synchronized List getPendingMessagesAndClear() {
		List list = new ArrayList(pendingMessages);
		pendingMessages.clear();
		return list;
	}

	public synchronized List getPendingImsAndClear() {
		List list = new ArrayList(pendingIms);
		pendingIms.clear();
		return list;
	}

	/** Makes sure the heartbeat is scheduled while the connection is active. */
	public void checkHeartbeat() {
		if (isActive()) {
			heartbeat.sendHeartbeat();
		}
	}

	/**
	 * Sends a command; until the connection is authenticated it waits in the pending list.
	 */
	public void send(LPSendObject sendObject) throws TcpException {
		// An intercepted or null command is dropped silently, neither queued nor thrown.
		if (sendObject == null || interceptor.interceptSend(sendObject)) {
			return;
		}
		// Queued rather than written because the server only accepts commands after
		// authentication.
		if (!isActive()) {
			synchronized (this) {
				pendingMessages.add(sendObject);
			}
			return;
		}
		try {
			// write only queues bytes on the writer thread, so a socket write failure is not
			// thrown here; it shows up as a disconnect instead. Only encoding failures become a
			// TcpException.
			write(LPProtobufEncoder.encode(sendObject));
		} catch (Exception e) {
			throw new TcpException("encode " + sendObject.getClass().getSimpleName(), e);
		}
	}

	public void sendim(LPSendIm sendIm) throws TcpException {
		if (sendIm == null || interceptor.interceptSendim(sendIm)) {
			return;
		}
		if (!isActive()) {
			synchronized (this) {
				pendingIms.add(sendIm);
			}
			return;
		}
		try {
			write(LPProtobufEncoder.encode(sendIm));
		} catch (IOException e) {
			// The IM's sender is told of the failure before the exception goes up to the caller.
			messageHandler.sendimFail(sendIm, LPPushResult.getDefaultErrorResult());
			throw new TcpException("encode im", e);
		}
	}

	@Override
	public boolean onSendHeartbeat() {
		if (interceptor.interceptHeartbeat() || !isActive()) {
			return false;
		}
		try {
			write(LPProtobufEncoder.encode(new LPSendHeartbeat()));
			return true;
		} catch (Exception e) {
			LPLogUtil.error(TAG, "onSendHeartbeat", e);
			return false;
		}
	}

	@Override
	public void onHeartbeatTimeout() {
		LPLogUtil.error(TAG, "heartbeat timeout");
		// Uses the current generation, so the live connection is treated as dropped and goes
		// through the normal reconnect path.
		onDisconnected(generation);
	}

	@Override
	public void onReconnectTimeup() {
		// Only reconnects when work is still wanted and no attempt is in progress.
		if (started && state == ConnectionStateChangeListener.State.CLOSED) {
			connect();
		}
	}

	@Override
	public void onConnectThawed() {
		onReconnectTimeup();
	}

	/** Runs on the reading thread. */
	@Override
	public void onParseProto(LPWrapProtocol proto) {
		// Decoding happens on the reading thread; the generation is captured here so the posted
		// event can be checked against the connection it came from.
		final Object event = LPProtobufDecoder.decodeObject(proto);
		final int gen = generation;
		if (event != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Events from an older connection, or that arrive after stopWork, are
					// discarded.
					if (gen == generation && started) {
						onEvent(event);
					}
				}
			});
		}
	}

	private void onEvent(Object event) {
		if (event instanceof LPReceiveHeartbeat) {
			heartbeat.receiveHeartbeatReply();
		} else if (event instanceof LPReceiveIm) {
			messageHandler.receiveIm((LPReceiveIm) event);
		} else if (event instanceof LPReceiveServerChange) {
			onServerChange((LPReceiveServerChange) event);
		} else if (event instanceof LPReceiveObject) {
			if (event instanceof LPReceiveAuthResult) {
				// Authenticated only when ret is 0; any other value leaves authed false, so sends
				// keep queueing.
				authed = ((LPReceiveAuthResult) event).ret == 0;
				if (authed) {
					// A successful auth resets the retry allowance and starts the heartbeat
					// schedule.
					reconnection.reset();
					heartbeat.sendHeartbeat();
				}
			}
			// Every auth result, success or not, is also forwarded to the message handler.
			messageHandler.receive((LPReceiveObject) event);
		}
	}

	/** The server moves this client to another address ("host:port"): store it and go there. */
	private void onServerChange(LPReceiveServerChange change) {
		// lastIndexOf splits "host:5222" at index 4 into host "host" and port 5222; colon <= 0
		// rejects a missing colon or an empty host.
		int colon = change.server == null ? -1 : change.server.lastIndexOf(':');
		if (change.ret != 0 || colon <= 0 || interceptor.interceptRegetServerHost()) {
			return;
		}
		LPLocalDataModel.getInstance(mContext).saveServerInfo(change.server);
		// Only the address changes; token, userid and imGet carry over from the current auth info.
		authInfo = new LPAuthManager.TcpAuthInfo(change.server.substring(0, colon),
				Integer.parseInt(change.server.substring(colon + 1).trim()), authInfo.token, authInfo.userid, authInfo.imGet);
		// closeConnection leaves the state CLOSED, which connect requires, and startWork then
		// resets the retry allowance.
		closeConnection();
		startWork(authInfo);
	}

	private void setState(ConnectionStateChangeListener.State newState) {
		// Listeners hear only real changes, not repeated settings of the same state.
		if (state != newState) {
			LPLogUtil.log(TAG, "state:" + newState);
			state = newState;
			stateListener.onConnectionStateChanged(newState);
		}
	}

	private void connect() {
		// Guarantees one connection attempt at a time: nothing happens while CONNECTING or
		// CONNECTED.
		if (!started || state != ConnectionStateChangeListener.State.CLOSED) {
			return;
		}
		if (interceptor.interceptConnect()) {
			LPLogUtil.log(TAG, "connect intercepted");
			return;
		}
		if (!restrictor.allowConnect()) {
			LPLogUtil.error(TAG, restrictor.getRefuseMessage());
			return;
		}
		// The address and generation are captured here so the thread works with this attempt's
		// values even if fields change meanwhile.
		final LPAuthManager.TcpAuthInfo info = authInfo;
		final int gen = ++generation;
		// Clears any partial packet left from the previous socket so framing starts fresh.
		parser.reset();
		setState(ConnectionStateChangeListener.State.CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(info.ip, info.port), CONNECT_TIMEOUT);
				} catch (IOException e) {
					LPLogUtil.error(TAG, "connect " + info.ip + ":" + info.port + " " + e);
					closeQuietly(s);
					postDisconnected(gen);
					return;
				}
				// The connect result is handed to the main looper while this same thread goes on
				// to block in read until the socket ends.
				postConnected(gen, s);
				read(gen, s);
			}
		}, "LPTcpManager-" + gen).start();
	}

	private void postConnected(final int gen, final Socket s) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A socket that finishes connecting after a newer attempt or after stopWork is
				// closed and never used.
				if (gen != generation || !started) {
					closeQuietly(s);
					return;
				}
				try {
					// socket and output are set under the lock that write and closeConnection use.
					synchronized (LPTcpManager.this) {
						socket = s;
						output = s.getOutputStream();
					}
				} catch (IOException e) {
					onDisconnected(gen);
					return;
				}
				setState(ConnectionStateChangeListener.State.CONNECTED);
				// Auth is written right after CONNECTED; isActive stays false until the auth
				// result arrives, so regular sends keep queueing until then.
				sendAuth();
			}
		});
	}

	private void sendAuth() {
		LPSendLenovoimAuth auth = new LPSendLenovoimAuth();
		auth.userid = authInfo.userid;
		auth.ip = authInfo.ip;
		auth.port = authInfo.port;
		auth.token = authInfo.token;
		// The network field is 1 on Wi-Fi and 0 otherwise.
		auth.network = LPNetworkUtil.isWifi(mContext) ? 1 : 0;
		auth.version = PushUtil.getVersionCode("2.4.7");
		auth.state3G = LPState3GModel.getInstance(mContext).getChannel3gState();
		auth.configVersion = LPLocalDataModel.getInstance(mContext).getConfigVersion();
		try {
			write(LPProtobufEncoder.encode(auth));
		} catch (Exception e) {
			LPLogUtil.error(TAG, "sendAuth", e);
		}
	}

	private void read(int gen, Socket s) {
		byte[] buffer = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			int n;
			// Reads until end of stream or an error; each chunk is copied because the buffer is
			// reused on the next read.
			while ((n = in.read(buffer)) > 0) {
				parser.onRead(Buf.wrappedBuffer(Arrays.copyOf(buffer, n)), this);
			}
		} catch (Exception e) {
			LPLogUtil.error(TAG, "read " + e);
		}
		// Any way out of the loop, normal or failing, closes the socket and reports a disconnect
		// for this generation.
		closeQuietly(s);
		postDisconnected(gen);
	}

	private void postDisconnected(final int gen) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onDisconnected(gen);
			}
		});
	}

	/** The connection of this generation is gone: close it and retry or wait for the timer. */
	private void onDisconnected(int gen) {
		// Stale or repeated reports are ignored: when a read failure and a write failure both post
		// for one generation, the first one closes and bumps generation, so the second does not
		// match.
		if (gen != generation || state == ConnectionStateChangeListener.State.CLOSED) {
			return;
		}
		closeConnection();
		// Reconnects at once only when the reconnection policy allows; otherwise a later
		// onReconnectTimeup or onConnectThawed call starts connect.
		if (started && reconnection.continueConnect()) {
			connect();
		}
	}

	private void closeConnection() {
		// Bumping generation first makes every callback still in flight for the old socket stale.
		generation++;
		authed = false;
		heartbeat.stopSendHeartbeat();
		synchronized (this) {
			closeQuietly(socket);
			socket = null;
			output = null;
		}
		setState(ConnectionStateChangeListener.State.CLOSED);
	}

	private void write(final byte[] data) {
		final OutputStream out;
		// The generation is taken when the write is queued, so a failure reports a disconnect only
		// for the connection the data was meant for.
		final int gen = generation;
		synchronized (this) {
			out = output;
		}
		// With no open socket the bytes are dropped, not kept for later.
		if (out == null || data == null) {
			return;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					LPLogUtil.error(TAG, "write " + e);
					postDisconnected(gen);
				}
			}
		});
	}

	/**
	 * Close errors are ignored because the socket is being abandoned either way.
	 */
	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public String toString() {
		return state + " started:" + started + " authed:" + authed + " " + authInfo;
	}

	public interface ConnectionStateChangeListener {
		void onConnectionStateChanged(State state);

		public enum State {
			CONNECTING, CONNECTED, CLOSED
		}
	}

	/**
	 * Lets the service veto what the connection is about to do; true stops it.
	 */
	public interface IntentInterceptor {
		boolean interceptConnect();

		boolean interceptHeartbeat();

		boolean interceptRegetServerHost();

		boolean interceptSend(LPSendObject sendObject);

		boolean interceptSendim(LPSendIm sendIm);
	}
}
