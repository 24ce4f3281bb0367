/*
 * Extends the Java-WebSocket client and relays each of its four events unchanged to a single
 * optional ChatListener.
 */
package com.ts.zlzs.service.clinic;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 诊所 socket 连接，事件交给 {@link ChatListener}
 */
public class SocketClient extends WebSocketClient {

	/**
	 * Only one listener is held; setting another replaces it, and events that arrive while it is
	 * null are dropped.
	 */
	private ChatListener chatListener;

	public SocketClient(URI serverUri) {
		super(serverUri);
	}

	/**
	 * Can be set before or after connecting; events raised before the call are not replayed.
	 */
	public void setChatListener(ChatListener chatListener) {
		this.chatListener = chatListener;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		if (chatListener != null) chatListener.onOpen(handshakedata);
	}

	@Override
	public void onMessage(String message) {
		if (chatListener != null) chatListener.onMessage(message);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		if (chatListener != null) chatListener.onClose(code, reason, remote);
	}

	@Override
	public void onError(Exception ex) {
		if (chatListener != null) chatListener.onError(ex);
	}
}
