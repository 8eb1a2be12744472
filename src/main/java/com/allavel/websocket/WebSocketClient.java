package com.allavel.websocket;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat connection over Java-WebSocket. connect may be called again after a failure or a
 * close; each call opens a new socket. Listener calls come on the socket's own thread. A socket
 * closed by disconnect reports nothing more.
 */
public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> headers = new HashMap<String, String>();
	private Socket socket;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				headers.put(header.getName(), header.getValue());
			}
		}
	}

	/** Opens a new socket unless one is open already. */
	public synchronized void connect() {
		if (socket != null && socket.isOpen()) {
			return;
		}
		disconnect();
		socket = new Socket();
		socket.connect();
	}

	public synchronized void disconnect() {
		if (socket != null) {
			Socket old = socket;
			socket = null;
			old.close();
		}
	}

	/** Dropped when not connected. */
	public synchronized void send(String data) {
		if (socket != null && socket.isOpen()) {
			socket.send(data);
		}
	}

	private synchronized boolean current(Socket s) {
		return s == socket;
	}

	private class Socket extends org.java_websocket.client.WebSocketClient {
		Socket() {
			super(WebSocketClient.this.uri, WebSocketClient.this.headers);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			if (current(this)) {
				listener.onConnect();
			}
		}

		@Override
		public void onMessage(String message) {
			if (current(this)) {
				listener.onMessage(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (current(this)) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (current(this)) {
				listener.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception error) {
			if (current(this)) {
				listener.onError(error);
			}
		}
	}
}
