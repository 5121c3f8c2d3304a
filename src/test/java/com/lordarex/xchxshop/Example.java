/*
 * Plays the Dart side against a Robolectric MainActivity. It calls methods on three plugin
 * channels and serves an image over loopback HTTP for the invite poster. It prints each reply and
 * each call the image plugin sends back.
 */
package com.lordarex.xchxshop;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Dart side's part: starts MainActivity, makes a few calls on the plugins' channels and prints
 * each reply and each call that Java makes back. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The listener is set before any call, so the later asynchronous reply from the poster job
        // is captured.
        List<MethodCall> toDart = Dart.listen(activity, "flutter_image_plugin");

        print("flutter_point_plugin", "onPageStart", "home", Dart.call(activity, "flutter_point_plugin", "onPageStart", "home"));
        print("flutter_point_plugin", "onShare", null, Dart.call(activity, "flutter_point_plugin", "onShare", null));
        String uri = "taobao://item.taobao.com/item.htm?id=42";
        // With no app registered for this scheme, the reply is still 200 and an install prompt is
        // shown, as OpenOtherAppPluginTest checks.
        print("flutter_open_other_app_plugin", "openApp", uri, Dart.call(activity, "flutter_open_other_app_plugin", "openApp", uri));

        // An invite poster from an image that a server on this machine serves.
        byte[] png = ImagePluginTest.png(300, 400, 0xFFFFF3E0);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/invite.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        Map<String, Object> args = new HashMap<>();
        // Type 2 with code, title and urls is the invite poster case; flag comes back unchanged in
        // the reply.
        args.put("type", 2);
        args.put("flag", 1);
        args.put("userId", "u1");
        args.put("code", "XC2026");
        args.put("title", "invite");
        args.put("urls", "http://127.0.0.1:" + server.getAddress().getPort() + "/invite.png");
        print("flutter_image_plugin", "synthetic", args, Dart.call(activity, "flutter_image_plugin", "synthetic", args));
        // Waits at most 500 rounds of 20 ms, about 10 s, idling the main looper so a reply posted
        // there reaches the listener; it stops once one call has arrived.
        for (int i = 0; i < 500 && toDart.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop(0);
        for (MethodCall call : toDart) {
            System.out.println("Java -> Dart  flutter_image_plugin." + call.method + "(" + call.arguments + ")");
        }
        // No storage permission is granted here, so this asks for it and saves nothing, the case
        // ImagePluginTest checks.
        print("flutter_image_plugin", "saveImage", Collections.singletonMap("type", 1),
                Dart.call(activity, "flutter_image_plugin", "saveImage", Collections.singletonMap("type", 1)));
    }

    private static void print(String channel, String method, Object arguments, Object reply) {
        System.out.println("Dart -> Java  " + channel + "." + method + "(" + arguments + ")  reply: " + reply);
    }
}
