// Stand-in for the Mato APM agent (com.mato.sdk.instrumentation.HttpInstrumentation): passes straight through.
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
