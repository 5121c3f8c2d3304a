package com.lordarex.xchxshop;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The Dart side's part: calls on a channel, and the calls that Java makes back. */
final class Dart {
    static final Object NO_REPLY = "no reply";

    /** The reply: the result, a [code, message, details] list for an error, or NO_REPLY. */
    static Object call(MainActivity activity, String channel, String method, Object arguments) {
        // An array, so the anonymous Result can set it. A reply that comes after invokeMethod
        // returns is not seen, and NO_REPLY stays.
        final Object[] reply = {NO_REPLY};
        new MethodChannel(activity.getDartMessenger(), channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = Arrays.asList(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                // Kept as a string, so it is told apart from a null success.
                reply[0] = "not implemented";
            }
        });
        return reply[0];
    }

    /** The calls that Java makes on the channel; one made off the main thread is marked so. */
    static List<MethodCall> listen(MainActivity activity, String channel) {
        // Filled from the handler. Tests poll it while idling the main looper.
        final List<MethodCall> calls = new ArrayList<>();
        new MethodChannel(activity.getDartMessenger(), channel).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Tests compare the method name, so a call made off the main thread fails an
                // equality check on it.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                calls.add(main ? call : new MethodCall(call.method + " off the main thread", call.arguments));
                result.success(null);
            }
        });
        return calls;
    }
}
