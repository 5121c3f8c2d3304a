/*
 * Handles the "openApp" call on the "flutter_open_other_app_plugin" channel. The Dart side passes
 * an intent URI string, which is parsed and launched as an activity from the registrar's activity.
 * A toast is shown instead when nothing resolves the intent or parsing fails. The reply is 200
 * once the launch attempt ends, whether or not it succeeded.
 */
package com.lordarex.xchxshop.plugin.open_other_app_plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * FlutterOpenOtherAppPlugin
 */

public class FlutterOpenOtherAppPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "flutter_open_other_app_plugin";
    /**
     * Static, so each registerWith call replaces the channel held here.
     */
    static MethodChannel channel;

    private Activity activity;


    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        FlutterOpenOtherAppPlugin instance = new FlutterOpenOtherAppPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
    }


    private FlutterOpenOtherAppPlugin(Activity activity) {
        this.activity = activity;


    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openApp": {
                // toString() turns the argument into the URI text; a null argument throws here,
                // before any reply is sent.
                pullApp(call.arguments.toString());
                result.success(200);
            }
            break;
        }
    }


    // 打开第三方app
    private void pullApp(String arguments) {
        try {
            Log.i("flutter", "openApp---->" + arguments);
            Intent intent = Intent.parseUri(arguments, Intent.URI_INTENT_SCHEME);
            // Clearing the component and selector leaves only action, data and categories for
            // resolution, so the URI cannot name one specific component to start.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }

            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "请您先安装淘宝", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("flutter", "启动第三方app失败");
            Toast.makeText(activity, "请您先安装淘宝", Toast.LENGTH_SHORT).show();
        }
    }
}
