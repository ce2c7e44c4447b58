/*
 * Replaces the JVM's http and https URL handling with an in-memory connection, so tests can script
 * server replies and see which URLs were requested. serve installs the handler factory the first
 * time it runs and swaps in the current server function on every call. Each connection asks that
 * function for a body on connect and reports 200 or 500 from the result.
 */
package com.solradex.watchfaceglobals.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.Properties;
import java.util.function.Function;
import javax.net.ssl.HttpsURLConnection;

/** Answers every http(s) URL in-process: the server gives the body, or null for a 500. */
final class FakeHttp extends HttpsURLConnection {
    private static final String KEY = "FakeHttp.server";
    private String body;

    /** Sets the factory once per JVM; the server sits in the system properties so every sandbox shares it. */
    static void serve(Function<String, String> server) {
        Properties p = System.getProperties();
        synchronized (p) {
            // URL.setURLStreamHandlerFactory throws an Error if it is called a second time in one
            // JVM, so the stored property also serves as the installed flag.
            if (p.get(KEY) == null) {
                // Returning null for other protocols leaves their default handlers in place.
                URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
                    protected URLConnection openConnection(URL u) {
                        return new FakeHttp(u);
                    }
                } : null);
            }
            p.put(KEY, server);
        }
    }

    private FakeHttp(URL u) {
        super(u);
    }

    @SuppressWarnings("unchecked")
    public synchronized void connect() {
        // The server is asked once per connection; later calls reuse the cached body.
        if (!connected) body = ((Function<String, String>) System.getProperties().get(KEY)).apply(url.toString());
        connected = true;
    }

    public int getResponseCode() {
        connect();
        return body == null ? 500 : 200;
    }

    public InputStream getInputStream() throws IOException {
        if (getResponseCode() != 200) throw new IOException("500");
        return new ByteArrayInputStream(body.getBytes("UTF-8"));
    }

    public InputStream getErrorStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public void disconnect() {}
    public boolean usingProxy() { return false; }
    public String getCipherSuite() { return null; }
    public Certificate[] getLocalCertificates() { return null; }
    public Certificate[] getServerCertificates() { return null; }
}
