/*
 * Covers two separate parts. The first is WebActivity's page loading, error view and reload,
 * checked through Robolectric's ShadowWebView. The second is the Stub and Proxy pair of
 * IShadowsocksService and IShadowsocksServiceCallback. remote() wraps a Stub so that asInterface
 * returns a Proxy, and every call then goes through Parcels and onTransact as it would across
 * processes. Service is a small Stub that keeps the last profile and its registered callbacks, so
 * both directions can be checked.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.green.booster.activity.WebActivity;
import com.green.booster.aidl.IShadowsocksService;
import com.green.booster.aidl.IShadowsocksServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The web page screen, and the VPN service binder contract. */
@RunWith(RobolectricTestRunner.class)
public class WebAndBinderTest {

    @Test
    public void webPageLoadsShowsTheErrorViewAndReloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The page is never really fetched; the test calls the WebViewClient callbacks itself.
        String url = "http://127.0.0.1/view_detail?lang=US";
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("weburl", url).putExtra("webtitle", "Details");
        // its onDestroy ends its own process, so it runs apart from the app's screens (never destroyed here: one JVM)
        assertEquals(app.getPackageName() + ":web", app.getPackageManager().getActivityInfo(intent.getComponent(), 0).processName);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webview);
        View error = web.findViewById(R.id.ll_error);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("Details", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // Robolectric keeps the client the activity installed, so calling its callbacks by hand
        // plays a failed load.
        WebViewClient client = shadow.getWebViewClient();
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url);
        // The error view is asserted only after onPageFinished, which follows the error as in a
        // real failed load.
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals("The page failed to load", ((TextView) web.findViewById(R.id.tv_errorload)).getText().toString());

        // Loading another URL first proves that reload loads the saved URL again instead of
        // refreshing whatever is current.
        page.loadUrl("about:blank");
        web.findViewById(R.id.tv_reload).performClick();
        assertEquals(url, shadow.getLastLoadedUrl());
        // A finish with no error before it must switch back: the page is visible and the error
        // view is hidden.
        client.onPageFinished(page, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /** A binder in "another process": no local interface, so asInterface hands out the Proxy. */
    private static IBinder remote(Binder local) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the raw transaction to the real Stub, so the Proxy's parcel is decoded by
                // the Stub's own onTransact.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * getState is fixed at 2, and callbacks sit in a plain list the test reads directly.
     */
    static class Service extends IShadowsocksService.Stub {
        int used;
        final List<IShadowsocksServiceCallback> callbacks = new ArrayList<>();

        public int getState() { return 2; }
        public void registerCallback(IShadowsocksServiceCallback cb) { callbacks.add(cb); }
        /**
         * Matching on asBinder() lets a callback that arrives as a different wrapper object around
         * the same binder still be removed.
         */
        public void unregisterCallback(IShadowsocksServiceCallback cb) { callbacks.removeIf(c -> c.asBinder() == cb.asBinder()); }
        public void use(int profile) { used = profile; }

        /**
         * Calls every registered callback before returning, so through the Proxies the client has
         * heard stateChanged by the time useSync returns.
         */
        public void useSync(int profile) throws RemoteException {
            used = profile;
            for (IShadowsocksServiceCallback cb : callbacks) cb.stateChanged(getState(), "profile " + profile);
        }
    }

    @Test
    public void callsThroughTheProxiesReachTheStubsAndBack() throws Exception {
        Service service = new Service();
        // A Stub answers queryLocalInterface itself, so asInterface returns it unwrapped.
        assertSame(service, IShadowsocksService.Stub.asInterface(service));
        IShadowsocksService proxy = IShadowsocksService.Stub.asInterface(remote(service));
        assertNotSame(service, proxy);
        assertEquals(2, proxy.getState());
        proxy.use(7);
        assertEquals(7, service.used);

        List<String> heard = new ArrayList<>();
        IShadowsocksServiceCallback.Stub client = new IShadowsocksServiceCallback.Stub() {
            public void stateChanged(int state, String name) { heard.add(state + " " + name); }
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
                heard.add(txRate + "/" + rxRate + "/" + txTotal + "/" + rxTotal);
            }
        };
        // The client also goes through remote(), so calls from the service back to the client are
        // marshalled as well.
        IShadowsocksServiceCallback callback = IShadowsocksServiceCallback.Stub.asInterface(remote(client));
        proxy.registerCallback(callback);
        proxy.useSync(3);
        // The callback stored on the service side is called directly; trafficUpdated crosses its
        // Proxy to the client Stub.
        service.callbacks.get(0).trafficUpdated(10, 20, 300, 400);
        assertEquals(3, service.used);
        // The order is fixed: first the state 2 change from useSync(3), then the four traffic
        // numbers joined by slashes.
        assertEquals(List.of("2 profile 3", "10/20/300/400"), heard);
        proxy.unregisterCallback(callback);
        assertEquals(0, service.callbacks.size());

        // a parcel written for the other interface is refused; the caller reads the refusal from the reply
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // Transaction 1 carries the callback interface's token, which does not match
        // IShadowsocksService's descriptor.
        data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksServiceCallback");
        service.transact(1, data, reply, 0);
        assertThrows(SecurityException.class, reply::readException);
        data.recycle();
        reply.recycle();
    }
}
