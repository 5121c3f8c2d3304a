// Stands in for the Flutter embedding (the host, not served): its messages are objects, so there is
// nothing to encode.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
