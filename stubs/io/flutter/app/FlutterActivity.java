// Stands in for the Flutter embedding's FlutterActivity (v1): the host that plugins register with.
// The Flutter engine and the Dart code are not here: getDartMessenger() is the Dart side's end of
// the channels, and createView() does what Flutter does when a Dart widget shows an Android view.
package io.flutter.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterActivity extends Activity implements PluginRegistry {
    private final Messenger platform = new Messenger();
    private final Messenger dart = new Messenger();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    public FlutterActivity() {
        platform.peer = dart;
        dart.peer = platform;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return platform;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return new PlatformViewRegistry() {
                    @Override
                    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
                        // A view type registered twice replaces the earlier factory in this stub
                        // and returns false, unlike Flutter, which keeps the first factory and
                        // returns false.
                        return viewFactories.put(viewTypeId, factory) == null;
                    }
                };
            }
        };
    }

    public BinaryMessenger getDartMessenger() {
        return dart;
    }

    public PlatformView createView(String viewType, int viewId, Object creationParams) {
        return viewFactories.get(viewType).create(this, viewId, creationParams);
    }

    private static class Messenger implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private Messenger peer;

        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            // The handler runs synchronously, before send returns, unlike Flutter, where a message
            // crossing to the other side and its reply arrive asynchronously.
            BinaryMessageHandler handler = peer.handlers.get(channel);
            if (handler != null) {
                handler.onMessage(message, callback != null ? callback : new BinaryReply() {
                    @Override
                    public void reply(Object reply) {
                    }
                });
            } else if (callback != null) {
                callback.reply(null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
