/*
 * Runs ServerRequest against a local VendorServer over HTTPS and checks the fields each request
 * type posts, using the server's recorded forms and echoed bodies. It also checks how
 * getNetworkType maps the active connection. MMLPlayServiceTest reuses startTrustedServer.
 */
package com.quavirex.asymmetrylite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    /** Starts the vendor's stand-in server, whose certificate this machine then trusts. */
    public static VendorServer startTrustedServer() throws Exception {
        // Loads the server's PKCS12 key store and builds a TLS context from it. That context
        // becomes the default socket factory for every HttpsURLConnection opened later in this
        // JVM, so ServerRequest accepts the server's certificate.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(VendorServer.KEY_STORE)) {
            trusted.load(in, VendorServer.PASSWORD);
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return new VendorServer();
    }

    @Test
    public void postsTheFormOfItsTypeAndReturnsTheBody() throws Exception {
        VendorServer server = startTrustedServer();
        ServerRequest request = new ServerRequest(server.url(), RuntimeEnvironment.getApplication());

        // The server answers with the posted form as JSON, keys in alphabetical order. For itmwf/
        // the three strings become wfn, sw and sf in that order.
        assertEquals("{\"sf\":\"c\",\"sw\":\"b\",\"type\":\"itmwf/\",\"wfn\":\"a*1\"}",
                request.execute("itmwf/", new String[]{"a*1", "b", "c"}));
        // With null arguments, itmone/ still posts empty itm, u and u2 fields, and logn/ posts
        // empty u and u2.
        assertEquals("{\"itm\":\"\",\"type\":\"itmone/\",\"u\":\"\",\"u2\":\"\"}", request.execute("itmone/", null));
        assertEquals("{\"type\":\"logn/\",\"u\":\"\",\"u2\":\"\"}", request.execute("logn/", null));
        assertEquals(3, server.forms().size());
        // Non-ASCII text and the characters &, =, + and % come back unchanged, so the form is
        // encoded before posting.
        assertEquals("{\"sf\":\"\u00fc\",\"sw\":\"p=1+2%\",\"type\":\"itmwf/\",\"wfn\":\"Caf\u00e9 & Co\"}",
                request.execute("itmwf/", new String[]{"Caf\u00e9 & Co", "p=1+2%", "\u00fc"}));

        server.stop();
        // Once the server is stopped, execute returns null rather than throwing.
        assertNull(request.execute("itmwf/", new String[]{"a", "b", "c"}));
    }

    @Test
    public void networkTypeIsWifiMobileOrNone() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Ethernet maps to TYPE_NONE; only Wi-Fi and mobile get their own values, and no active
        // network also gives TYPE_NONE.
        int[][] types = {{ConnectivityManager.TYPE_WIFI, ServerRequest.TYPE_WIFI},
                {ConnectivityManager.TYPE_MOBILE, ServerRequest.TYPE_MOBILE},
                {ConnectivityManager.TYPE_ETHERNET, ServerRequest.TYPE_NONE}};
        for (int[] type : types) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(type[1], ServerRequest.getNetworkType(app));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(ServerRequest.TYPE_NONE, ServerRequest.getNetworkType(app));
    }
}
