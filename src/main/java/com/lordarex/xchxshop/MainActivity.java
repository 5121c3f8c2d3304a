/*
 * Hosts the Flutter UI and, on each creation, registers five plugins, each through a registrar
 * keyed by its class name. It also hands activity results to the image plugin, which is how a
 * picked image gets back to Dart.
 */
package com.lordarex.xchxshop;

import android.content.Intent;
import android.os.Bundle;

import com.lordarex.xchxshop.plugin.flutter_webview.WebViewFlutterPlugin;
import com.lordarex.xchxshop.plugin.image_plugin.FlutterImagePlugin;
import com.lordarex.xchxshop.plugin.open_other_app_plugin.FlutterOpenOtherAppPlugin;
import com.lordarex.xchxshop.plugin.pango_plugin.FlutterPangoPlugin;
import com.lordarex.xchxshop.plugin.point_plugin.FlutterPointPlugin;

import io.flutter.app.FlutterActivity;

/**
 * The app's start: the Flutter page, with the app's own plugins registered.
 */
public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the Flutter view and plugin registry that registrarFor draws on,
        // so it has to run before the registrations.
        super.onCreate(savedInstanceState);
        FlutterImagePlugin.registerWith(registrarFor(FlutterImagePlugin.class.getName()));
        FlutterOpenOtherAppPlugin.registerWith(registrarFor(FlutterOpenOtherAppPlugin.class.getName()));
        FlutterPointPlugin.registerWith(registrarFor(FlutterPointPlugin.class.getName()));
        FlutterPangoPlugin.registerWith(registrarFor(FlutterPangoPlugin.class.getName()));
        WebViewFlutterPlugin.registerWith(registrarFor(WebViewFlutterPlugin.class.getName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the image plugin started, such as the picture chooser, reach it
        // only through this call; ImagePluginTest relies on this for onReturn.
        FlutterImagePlugin.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
