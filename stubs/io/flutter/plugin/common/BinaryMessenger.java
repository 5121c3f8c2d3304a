// Stands in for the Flutter embedding (the host, not served): it carries objects instead of bytes.
package io.flutter.plugin.common;

/**
 * One end of the channels between the platform and the Dart side: a message sent on a channel name
 * reaches the handler that the other end set for that name, and its reply comes back.
 */
public interface BinaryMessenger {
    /** A reply of null means that no handler answered: Flutter's "not implemented". */
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
