// Stands in for the Flutter embedding (the host, not served).
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Makes the platform views of one view type; args are the creation params the Dart side sent. */
public abstract class PlatformViewFactory {
    /**
     * The codec is ignored here; Flutter decodes the creation args with it.
     */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
