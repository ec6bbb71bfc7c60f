// Stand-in for the Flutter embedding's BinaryMessenger. There is no Dart VM and no codec here: a call
// hands its Java arguments straight to the handler registered under the channel name, and the host
// that plays the Dart side sees events and invokeMethod calls through a DartSide listener.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side, as the host plays it. */
    public interface DartSide {
        void onInvokeMethod(String channel, String method, Object arguments, MethodChannel.Result result);

        void onEvent(String channel, Object event);

        void onEventError(String channel, String code, String message, Object details);

        void onEndOfStream(String channel);
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) methodHandlers.remove(channel); else methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streamHandlers.remove(channel); else streamHandlers.put(channel, handler);
    }

    /** Dart calls a method on an Android channel; false when no handler is registered for it. */
    public boolean callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(call, result);
        return true;
    }

    /** Dart starts listening to an event channel; false when no stream handler is registered. */
    public boolean listenFromDart(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return false;
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                if (dartSide != null) dartSide.onEvent(channel, event);
            }

            @Override
            public void error(String code, String message, Object details) {
                if (dartSide != null) dartSide.onEventError(channel, code, message, details);
            }

            @Override
            public void endOfStream() {
                if (dartSide != null) dartSide.onEndOfStream(channel);
            }
        });
        return true;
    }

    void invokeOnDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        if (dartSide != null) dartSide.onInvokeMethod(channel, method, arguments, result);
        else if (result != null) result.notImplemented();
    }
}
