/*
 * Bridges the "flutter_point_plugin" channel to MobclickAgent analytics and to an update download.
 * Page start and end names and event IDs from Dart are forwarded to MobclickAgent and logged.
 * "onUpdate" starts a background download of the given URL through DownLoadKit, and "wifiTip"
 * warns with a toast when the device is not on Wi-Fi. Each known method replies 200 once its work
 * is started, and any other method name gets an error reply.
 */
package com.lordarex.xchxshop.plugin.point_plugin;

import android.app.Activity;
import android.widget.Toast;

import com.lordarex.xchxshop.utils.DownLoadKit;
import com.lordarex.xchxshop.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

/**
 * 友盟统计
 * <p>
 * FlutterPointPlugin
 */

public class FlutterPointPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "flutter_point_plugin";
    static MethodChannel channel;

    private Activity activity;


    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        FlutterPointPlugin instance = new FlutterPointPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
    }


    private FlutterPointPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> map;
        switch (call.method) {
            case "onPageStart": {
                onPageStart(call.arguments.toString());
                result.success(200);
            }
            break;

            case "onPageEnd": {
                onPageEnd(call.arguments.toString());
                result.success(200);
            }
            break;

            case "onEvent": {
                // The arguments must be a map carrying an "eventID" entry; a missing eventID makes
                // toString throw inside onEvent.
                map = (Map<String, Object>) call.arguments;
                onEvent(map);
                result.success(200);
            }
            break;

            case "onUpdate": {
                onUpdate(call.arguments.toString());
                result.success(200);
            }
            break;

            case "wifiTip": {
                // Only a warning: the reply is 200 either way, and no download is started or
                // blocked here.
                if (!DownLoadKit.isWifiConnected(activity)) {
                    Toast.makeText(activity, "当前连接为移动数据 点击立即更新继续下载", Toast.LENGTH_SHORT).show();
                }
                result.success(200);
            }

            break;

            default: {
                // The error code comes first, then the message, with 500 sent as the details
                // value.
                result.error("没有此方法", "请查正", 500);
            }
            break;
        }
    }


    // 页面初始化
    private void onPageStart(String arguments) {
        MobclickAgent.onPageStart(arguments);
        Logger.i("onPageStart---->" + arguments);
    }


    // 页面结束
    private void onPageEnd(String arguments) {
        MobclickAgent.onPageEnd(arguments);
        Logger.i("onPageEnd---->" + arguments);

    }

    // 友盟上报
    private void onEvent(Map<String, Object> arguments) {
        MobclickAgent.onEvent(activity, arguments.get("eventID").toString());
        Logger.i("onEvent---->" + arguments.get("eventID"));
    }

    // 下载更新

    private void onUpdate(String url) {

        Toast.makeText(activity, "正在后台下载", Toast.LENGTH_SHORT).show();
        // The URL comes straight from the Dart argument string; the second argument is a fixed app
        // label handed to DownLoadKit.
        DownLoadKit.getInstance(activity).downloadFile(url, "新潮优选");

    }

}
