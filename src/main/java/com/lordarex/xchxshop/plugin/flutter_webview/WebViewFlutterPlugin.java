/*
 * Registers a platform view factory under the view type "plugins.flutter.io/webview_hxx", so
 * Flutter views created with that type are built by WebViewFactory using the registrar's
 * messenger.
 */
package com.lordarex.xchxshop.plugin.flutter_webview;

import io.flutter.plugin.common.PluginRegistry;

/**
 * @Describe H5容器插件
 */
@SuppressWarnings("unused")
public class WebViewFlutterPlugin {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {

        registrar
                .platformViewRegistry()
                .registerViewFactory("plugins.flutter.io/webview_hxx", new WebViewFactory(registrar.messenger()));
    }
}
