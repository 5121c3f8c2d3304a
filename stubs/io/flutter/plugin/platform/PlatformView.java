// Stands in for the Flutter embedding (the host, not served).
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that a Dart widget shows. */
public interface PlatformView {
    View getView();

    void dispose();
}
