/*
 * Sends a file's contents as an HTTPS POST body and reports whether the server answered 200. A
 * lazily created singleton serves all callers. post is a shorthand with no extra headers, and
 * getStringFromInputStream reads the response body into a string for logging.
 */
package com.ixvivel.upload;

import android.util.Log;

import com.ixvivel.analytics.log.ResponseLogger;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@Instrumented
public class HttpPoster {

    private static HttpPoster instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HttpPoster getInstance(){
        if(instance == null)
            instance = new HttpPoster();
        return instance;
    }
    private HttpPoster(){}
    public boolean post(String url, File file){
        return postHttps(url, null, file);
    }
    public boolean postHttps(String url, Map<String, String> headers, File file){
        URL httpUrl;
        HttpsURLConnection conn = null;
        OutputStream output = null;
        FileInputStream fileInputStream = null;

        try {
            httpUrl = new URL(url);
            // The connection is cast to HttpsURLConnection, so a plain http URL throws
            // ClassCastException here and the method returns false.
            conn = (HttpsURLConnection) (httpUrl instanceof URL ? HttpInstrumentation.openConnection(httpUrl) : httpUrl.openConnection());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (java.util.Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Reading may wait up to 10 seconds and connecting up to 5 seconds before the call
            // fails and returns false.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            output = conn.getOutputStream();
            // The body is the literal prefix data= followed by the raw file bytes, copied in 1 KB
            // chunks without URL encoding.
            output.write(("data=").getBytes());
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fileInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
            // Only status 200 counts as success. Any other code, including other 2xx codes,
            // returns false without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String ret = getStringFromInputStream(conn.getInputStream());
                ResponseLogger.e(ret);
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e("JKYAgent","--------try catch print--------");
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every return path. It disconnects first, then closes both streams and logs
            // any close failure.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (output != null) {
                    output.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // deal the response
    public static String getStringFromInputStream(InputStream is)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        // The bytes are decoded with the platform default charset. The input stream is already
        // closed here, so callers must not reuse it.
        String html = baos.toString();
        baos.close();
        return html;
    }

}
