// Stands in for the Flutter embedding (the host, not served).
package io.flutter.plugin.common;

/** A method call on a channel: the method's name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
