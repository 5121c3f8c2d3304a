/*
 * Checks the platform view behind the "plugins.flutter.io/webview_hxx" view type. Creating the
 * view through createView with an initialUrl must load that URL with JavaScript enabled. A later
 * loadUrl call on that view's own channel must then load the new URL in the same WebView.
 */
package com.lordarex.xchxshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

    @Test
    public void theViewLoadsItsInitialUrlThenTheUrlsItIsSent() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The view id 3 chosen here decides the channel used below: the view listens on the view
        // type's name followed by "_3".
        WebView webView = (WebView) activity.createView("plugins.flutter.io/webview_hxx", 3,
                Collections.singletonMap("initialUrl", "https://pomelo.example/#/goods")).getView();
        assertEquals("https://pomelo.example/#/goods", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        assertNull(Dart.call(activity, "plugins.flutter.io/webview_hxx_3", "loadUrl", "https://pomelo.example/#/cart"));
        assertEquals("https://pomelo.example/#/cart", shadowOf(webView).getLastLoadedUrl());
    }
}
