/*
 * Checks openApp on its channel. When an installed activity resolves the URI, it is opened with
 * ACTION_VIEW and no toast appears; when none does, a toast asks the user to install the app and
 * nothing starts.
 */
package com.lordarex.xchxshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenOtherAppPluginTest {
    private static final String URI = "taobao://item.taobao.com/item.htm?id=42";
    /**
     * JUnit builds a new test object per test, so each test gets its own activity with no resolver
     * registered.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void openAppViewsTheUriInTheAppThatResolvesIt() {
        ComponentName shop = new ComponentName("com.taobao.taobao", "com.taobao.Detail");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("taobao");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(shop);
        // The activity and a VIEW filter on the URI's scheme must both be registered before the
        // package manager can resolve the URI.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(shop, filter);

        assertEquals(200, Dart.call(activity, "flutter_open_other_app_plugin", "openApp", URI));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URI, started.getDataString());
        // A null toast shows that the install prompt did not appear.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAppAsksToInstallWhenNoAppResolvesTheUri() {
        assertEquals(200, Dart.call(activity, "flutter_open_other_app_plugin", "openApp", URI));

        assertEquals("请您先安装淘宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
