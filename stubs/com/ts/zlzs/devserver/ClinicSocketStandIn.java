// Stand-in for the clinic's socket server (wss://ws.clinic.example/ws): a local WebSocket server (Java-WebSocket)
// speaking the commands the app sends (ui/tabfragment/MessageFragment): {"command":"login","token":sid,"status":..}
// logs a doctor in (an earlier connection of the same doctor gets "drop"), "online"/"busy"/"offline" set that
// doctor's status (a closed connection is "offline"); each is answered with {"command":"status","status":..}, the
// status it now has ("login-fail" for a login without token, "invalid-send" before login). Every 5 s it sends a heartbeat
// (a number) that the app echoes. It prints each message.
// Start: java -cp target/classes:<dependency classpath> com.ts.zlzs.devserver.ClinicSocketStandIn [port, default 8081]
// and run the app with -Dzlzs.clinic.socket=ws://127.0.0.1:<port>/ws (read by MessageFragment.connectSocket).
package com.ts.zlzs.devserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClinicSocketStandIn extends WebSocketServer {
    private final Map<WebSocket, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "clinic-socket-heartbeat");
        thread.setDaemon(true);
        return thread;
    });

    public ClinicSocketStandIn(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        ClinicSocketStandIn server = new ClinicSocketStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        server.start();
        System.out.println("clinic socket stand-in on ws://127.0.0.1:" + server.getPort() + "/ws");
    }

    @Override
    public void onStart() {
        heartbeat.scheduleAtFixedRate(() -> broadcast(String.valueOf(System.currentTimeMillis() / 1000)), 5, 5,
                TimeUnit.SECONDS);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("socket open " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (!message.isEmpty() && Character.isDigit(message.charAt(0))) {
            return; // the heartbeat echoed
        }
        System.out.println("socket <- " + message);
        String command = field(message, "command");
        if ("login".equals(command)) {
            String token = field(message, "token");
            if (token == null || token.isEmpty()) {
                send(conn, "{\"command\":\"login-fail\",\"msg\":\"登录失败，请重新登录账号\"}");
                return;
            }
            for (Map.Entry<WebSocket, String> other : tokens.entrySet()) {
                if (other.getKey() != conn && token.equals(other.getValue())) {
                    send(other.getKey(), "{\"command\":\"drop\",\"msg\":\"您已在其他地方开启诊所！\"}");
                    tokens.remove(other.getKey());
                }
            }
            tokens.put(conn, token);
            String status = field(message, "status");
            setStatus(conn, "busy".equals(status) ? "busy" : "online");
        } else if ("online".equals(command) || "busy".equals(command) || "offline".equals(command)) {
            if (!tokens.containsKey(conn)) {
                send(conn, "{\"command\":\"invalid-send\",\"msg\":\"未登录\"}");
                return;
            }
            setStatus(conn, command);
        } else {
            send(conn, "{\"command\":\"invalid-send\",\"msg\":\"非法消息\"}");
        }
    }

    private void setStatus(WebSocket conn, String status) {
        statuses.put(tokens.get(conn), status);
        send(conn, "{\"command\":\"status\",\"status\":\"" + status + "\"}");
    }

    /** The status of a doctor (by token); null before its first login. */
    public String statusOf(String token) {
        return statuses.get(token);
    }

    private static void send(WebSocket conn, String text) {
        System.out.println("socket -> " + text);
        if (conn.isOpen()) {
            conn.send(text);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String token = tokens.remove(conn);
        System.out.println("socket closed " + code + " " + reason + (token == null ? "" : ", " + token + " offline"));
        if (token != null) {
            statuses.put(token, "offline");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("socket error " + ex);
    }
}
