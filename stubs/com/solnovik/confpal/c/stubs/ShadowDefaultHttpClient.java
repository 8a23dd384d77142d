package com.solnovik.confpal.c.stubs;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in: gives httpclient 4.0.3's DefaultHttpClient the device's behaviour of routing
 * through the JVM's ProxySelector (http.proxyHost/http.proxyPort), as Android's own does.
 */
@Implements(DefaultHttpClient.class)
public class ShadowDefaultHttpClient {

    @RealObject
    private DefaultHttpClient realClient;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        // Null means the JVM default ProxySelector, which httpclient's stock planner ignores.
        return new ProxySelectorRoutePlanner(realClient.getConnectionManager().getSchemeRegistry(), null);
    }
}
