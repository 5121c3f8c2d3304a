/*
 * Wraps a JavaScript-enabled WebView as a Flutter platform view that listens for Dart commands on
 * a channel whose name ends in the view id. The constructor loads initialUrl when it is given;
 * after that, only loadUrl is answered, and dispose detaches the handler and destroys the WebView.
 */
package com.lordarex.xchxshop.plugin.flutter_webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

/**
 * One H5 container: a WebView, driven over its own channel.
 */
public class FlutterWebView implements PlatformView, MethodChannel.MethodCallHandler {
    private final WebView webView;
    private final MethodChannel methodChannel;

    /**
     * params may be null or may lack initialUrl, and then the view stays blank until a loadUrl
     * call arrives.
     */
    FlutterWebView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本 WebView 内打开
        webView.setWebViewClient(new WebViewClient());
        // The id suffix gives each view its own channel: with views 0 and 1, a call on
        // webview_hxx_1 reaches only the second.
        methodChannel = new MethodChannel(messenger, "plugins.flutter.io/webview_hxx_" + id);
        methodChannel.setMethodCallHandler(this);
        if (params != null && params.get("initialUrl") != null) {
            webView.loadUrl(params.get("initialUrl").toString());
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "loadUrl":
                webView.loadUrl(call.arguments.toString());
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void dispose() {
        // Detaching first keeps a later message from reaching a WebView that destroy has torn
        // down.
        methodChannel.setMethodCallHandler(null);
        webView.destroy();
    }
}
