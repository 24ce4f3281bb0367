// Stand-in for the app's API server (every *.example host): a local HTTP server that answers each request path
// from a JSON file in a folder (/v9/user/login -> <folder>/v9/user/login.json; a request with the parameter type=new
// first looks for <path>/type=new.json), or with the bytes of the file at
// that path in the folder (a download: /files/pack.zip -> <folder>/files/pack.zip), with the envelope
// {"code":200,"msg":"","data":{}} where there is neither, and prints each request (method, path, params).
// Start: java -cp target/classes com.ts.zlzs.devserver.ApiStandIn <folder> [port, default 8080]
// and run the app with -Dzlzs.api.base=http://127.0.0.1:<port> (read by com.ixvivel.http.HttpClient).
package com.ts.zlzs.devserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn {
    static final String DEFAULT_ANSWER = "{\"code\":200,\"msg\":\"\",\"data\":{}}";

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ApiStandIn <folder of answers> [port]");
            System.exit(2);
        }
        final File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(folder, exchange));
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + port + " answering from " + folder.getAbsolutePath());
    }

    static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        StringBuilder params = new StringBuilder();
        if (query != null) params.append(decode(query));
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.append(params.length() > 0 ? "&" : "").append(decode(body));
        } else if (contentType != null && contentType.startsWith("multipart/")) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?[^\\n]*\\n(?:[^\\n]*\\n)*?\\r?\\n([^\\r\\n]*)").matcher(body);
            while (m.find()) {
                params.append(params.length() > 0 ? "&" : "").append(m.group(1)).append('=')
                        .append(m.group(3) != null ? "<file " + m.group(3) + ">" : m.group(4));
            }
        }
        String name = path.replaceAll("/+$", "");
        File asIs = new File(folder, name);
        File file = asIs.isFile() ? asIs : answerFile(folder, name, params.toString());
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : DEFAULT_ANSWER.getBytes(StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + params
                + " -> " + (file.isFile() ? file.getPath() : "default envelope"));
        exchange.getResponseHeaders().set("Content-Type", asIs.isFile() && !name.endsWith(".json")
                ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** A path's answer: {@code <path>/<name>=<value>.json} for a parameter the request has, else {@code <path>.json}. */
    public static File answerFile(File folder, String path, String params) {
        for (String param : params.split("&")) {
            File file = new File(folder, path + "/" + param + ".json");
            if (!param.isEmpty() && file.isFile()) return file;
        }
        return new File(folder, path + ".json");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        return out.toByteArray();
    }
}
