/*
 * Creates one FlutterWebView per platform view id and hands each one the shared messenger so it
 * can open its own channel; creation arguments arrive already decoded by StandardMessageCodec.
 */
package com.lordarex.xchxshop.plugin.flutter_webview;

import android.content.Context;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Makes the H5 container views that the Dart side shows.
 */
public class WebViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public WebViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The cast is unchecked, and FlutterWebView accepts a null map.
        return new FlutterWebView(context, messenger, viewId, (Map<String, Object>) args);
    }
}
