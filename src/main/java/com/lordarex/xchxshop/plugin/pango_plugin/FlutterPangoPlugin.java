/*
 * Serves the "flutter_pango_plugin" channel with three calls from Dart. "startAd" opens
 * SplashActivity with a fade transition, "permission" asks for a fixed set of runtime permissions
 * on API 23 and above, and "quitApp" ends the process. startAd and permission reply 200 right
 * after starting their work, without waiting for the activity or the permission dialog. Unknown
 * methods get no reply, and every call uses the activity captured at registration.
 */
package com.lordarex.xchxshop.plugin.pango_plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.lordarex.xchxshop.R;
import com.lordarex.xchxshop.SplashActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 私有插件
 * 主要用到的有：启动广告页
 *
 */
public class FlutterPangoPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "flutter_pango_plugin";
    static MethodChannel channel;

    private Activity activity;

    public FlutterPangoPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        FlutterPangoPlugin instance = new FlutterPangoPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);


    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        switch (call.method) {
            case "startAd":
                startAdPage();
                result.success(200);
                break;

            case "quitApp":
                // System.exit ends the process before any reply, so the Dart caller never gets a
                // result.
                System.exit(0);
                break;

            case "permission":
                requestPermission();
                result.success(200);
                break;

            default:
                break;
        }
    }


    // 获取Android版本权限
    private void requestPermission() {
        // Below API 23 nothing is requested, since permissions there are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS
            };

            // Grant results come back to this activity's onRequestPermissionsResult with request
            // code 0x7b; this plugin does not read them.
            ActivityCompat.requestPermissions(activity, permissions, 0x7b);
        }
    }


    // 启动广告页
    private void startAdPage() {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
        // Called straight after startActivity so the switch to the splash screen uses these
        // animations instead of the default transition.
        activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }
}
