/*
 * Keeps one socket per instance. connect opens the socket, sends the join message and starts a
 * reader thread that runs until the socket ends. call and close may come from any thread, because
 * send and close lock the instance. Set client before connect, since lines that arrive while no
 * client is set are dropped. Once close has run the instance stays closed: a later connect opens
 * its socket and shuts it at once.
 */
package com.allavel.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

/**
 * 直播间聊天连接（NetConnection 式：client / connect / call / close）。
 * 线路：TCP 连到 url 的主机和端口（无端口时 1935），每条消息一行 JSON {"call":名称,"args":[...]}，
 * connect 另带 "room"（url 路径的最后一段）。服务器发来的调用交给 client 对象的同名公有方法（参数个数相同），
 * 在读线程上调用。
 */
public class UltraNetConnection {
	private static final String TAG = "UltraNetConnection";
	private Object mClient;
	private Socket mSocket;
	private Writer mWriter;
	private boolean mClosed;

	public void client(Object client) {
		mClient = client;
	}

	public void connect(String url, Object... args) {
		try {
			URI uri = new URI(url);
			// Blocks until the TCP connection opens or fails. A failure here, like any error in
			// this method, is only logged.
			final Socket socket = new Socket(uri.getHost(), uri.getPort() == -1 ? 1935 : uri.getPort());
			synchronized (this) {
				// close may have run while the socket was opening, so this new socket is shut and
				// nothing is left open.
				if (mClosed) {
					socket.close();
					return;
				}
				mSocket = socket;
				mWriter = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			}
			String path = uri.getPath();
			// A path of /live/123 gives the room 123, and a path ending in / gives an empty room.
			send("connect", path.substring(path.lastIndexOf('/') + 1), args);
			new Thread() {
				public void run() {
					// The thread holds this socket rather than mSocket. Closing it through close,
					// which also nulls the field, still makes readLine end.
					read(socket);
				}
			}.start();
		} catch (Exception e) {
			Log.e(TAG, "connect " + url, e);
		}
	}

	/** responder：服务器不回结果，调用方都传 null。 */
	public void call(String name, Object responder, Object... args) {
		send(name, null, args);
	}

	public synchronized void close() {
		mClosed = true;
		mWriter = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			mSocket = null;
		}
	}

	/**
	 * With no writer (before connect or after close) the message is dropped. call("say", null,
	 * "hi", 3) sends call say with args ["hi",3] and no room key.
	 */
	private synchronized void send(String name, String room, Object[] args) {
		if (mWriter == null) {
			return;
		}
		try {
			JSONObject msg = new JSONObject();
			msg.put("call", name);
			if (room != null) {
				msg.put("room", room);
			}
			msg.put("args", new JSONArray(Arrays.asList(args)));
			mWriter.write(msg.toString() + "\n");
			mWriter.flush();
		} catch (Exception e) {
			Log.e(TAG, "call " + name, e);
		}
	}

	private void read(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				try {
					JSONObject msg = new JSONObject(line);
					dispatch(msg.getString("call"), msg.getJSONArray("args"));
				} catch (Exception e) {
					Log.e(TAG, "bad message " + line, e);
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "closed: " + e);
		}
	}

	private void dispatch(String name, JSONArray args) throws Exception {
		// Reads the field once, so a concurrent client() call can't switch targets halfway
		// through.
		Object client = mClient;
		if (client == null) {
			return;
		}
		for (Method m : client.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(name) || types.length != args.length() || m.getDeclaringClass() == Object.class) {
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				Object v = args.isNull(i) ? null : args.get(i);
				// A String parameter takes any value as text, so 42 arrives as "42". Other
				// parameters get the JSON value unchanged, and a type that does not fit makes
				// invoke throw, which read logs.
				values[i] = (v != null && types[i] == String.class) ? v.toString() : v;
			}
			// 处理对象多为匿名类，不是 public
			m.setAccessible(true);
			m.invoke(client, values);
			return;
		}
		Log.w(TAG, "no handler for " + name);
	}
}
