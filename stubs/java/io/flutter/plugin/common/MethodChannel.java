// Stand-in for Flutter's embedding. A reply travels as an Object[] envelope:
// {"success", value}, {"error", code, message, details} or {"notImplemented"}.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final BinaryMessenger.TaskQueue taskQueue;

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec, BinaryMessenger.TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.taskQueue = taskQueue;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            try {
                // Nothing stops a Result from answering twice, where Flutter's messenger throws on
                // a second reply.
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(new Object[] {"success", result});
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(new Object[] {"error", errorCode, errorMessage, errorDetails});
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(new Object[] {"notImplemented"});
                    }
                });
            } catch (RuntimeException e) {
                // As the engine does: a handler that throws answers the call with an error.
                reply.reply(new Object[] {"error", "error", e.getMessage(), null});
            }
        }, taskQueue);
    }

    /** Hands a reply envelope to a caller's Result. */
    public static void deliver(Object envelope, Result callback) {
        Object[] reply = (Object[]) envelope;
        if ("success".equals(reply[0])) {
            callback.success(reply[1]);
        } else if ("error".equals(reply[0])) {
            callback.error((String) reply[1], (String) reply[2], reply[3]);
        } else {
            callback.notImplemented();
        }
    }
}
