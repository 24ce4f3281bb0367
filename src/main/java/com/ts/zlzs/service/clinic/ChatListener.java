/*
 * Callback contract that SocketClient forwards its four WebSocket events to, with the same
 * parameters.
 */
package com.ts.zlzs.service.clinic;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 诊所 socket 事件监听
 */
public interface ChatListener {

	void onOpen(ServerHandshake handshakedata);

	void onClose(int code, String reason, boolean remote);

	void onMessage(String message);

	void onError(Exception ex);
}
