/*
 * Robolectric tests for the platform side of the flutter_point_plugin channel. Each test drives a
 * MainActivity through Dart.call with a method name and an argument, and checks the returned
 * value. It then checks the side effects that Robolectric's shadows record: log lines under tag
 * "flutter", the latest toast, the download queue and the active network. JUnit builds a new
 * instance for each test method, so the activity field gives every test its own freshly set-up
 * activity.
 */
package com.lordarex.xchxshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PointPluginTest {
    private static final String CHANNEL = "flutter_point_plugin";
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Looks through every log item recorded under tag "flutter" for an exact match, so a line that
     * only contains the message or starts with it does not count.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("flutter")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageStartAndEndAreReportedAndLogged() {
        // 200 is the value expected back from any handled call on this channel, including calls
        // whose only effect is a log line.
        assertEquals(200, Dart.call(activity, CHANNEL, "onPageStart", "home"));
        assertEquals(200, Dart.call(activity, CHANNEL, "onPageEnd", "home"));

        assertTrue(logged("onPageStart---->home"));
        assertTrue(logged("onPageEnd---->home"));
    }

    @Test
    public void onEventReportsTheEventId() {
        // The argument is a map, and the logged id must come from its "eventID" key, as the log
        // check below shows.
        assertEquals(200, Dart.call(activity, CHANNEL, "onEvent", Collections.singletonMap("eventID", "share_goods")));

        assertTrue(logged("onEvent---->share_goods"));
    }

    @Test
    public void onUpdateQueuesTheDownloadWithTheAppsTitle() {
        String url = "https://download.example/app/xchxshop.apk";
        assertEquals(200, Dart.call(activity, CHANNEL, "onUpdate", url));

        assertEquals("正在后台下载", ShadowToast.getTextOfLatestToast());
        // A query with no filter returns every queued download, so a count of 1 shows that
        // onUpdate queued exactly one request.
        Cursor queue = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        assertEquals(1, queue.getCount());
        queue.moveToFirst();
        assertEquals(url, queue.getString(queue.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("新潮优选", queue.getString(queue.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        // Only the suffix is checked because the full path of the external Download directory
        // depends on the test environment; the file name matches the last segment of the URL
        // above.
        assertTrue(queue.getString(queue.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Download/xchxshop.apk"));
    }

    @Test
    public void wifiTipWarnsOnMobileData() {
        connect(ConnectivityManager.TYPE_MOBILE);

        assertEquals(200, Dart.call(activity, CHANNEL, "wifiTip", null));
        assertEquals("当前连接为移动数据 点击立即更新继续下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiTipStaysQuietOnWifi() {
        connect(ConnectivityManager.TYPE_WIFI);

        assertEquals(200, Dart.call(activity, CHANNEL, "wifiTip", null));
        // Robolectric clears recorded toasts between tests, so null here means this call showed no
        // toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownMethodGetsAnErrorReply() {
        // The method name "onShare" is not handled by the plugin, so the call must produce this
        // three-item reply instead of 200.
        assertEquals(Arrays.asList("没有此方法", "请查正", 500), Dart.call(activity, CHANNEL, "onShare", null));
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected one of the given
     * type, so the plugin's network check sees that type.
     */
    private void connect(int type) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
