package com.lordarex.xchxshop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动广告页: shows the splash for a moment, then closes, back to the Flutter page.
 */
public class SplashActivity extends Activity {
    /**
     * Two seconds. The splash test idles three seconds and then expects the activity to be
     * finishing.
     */
    private static final long SHOW_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Posted on the main looper, so finish runs on the UI thread. Closing reveals the page
        // that started the splash.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MILLIS);
    }
}
