// Stand-in for Flutter's embedding: the messenger between the platform side and the Dart side.
// invokeMethod and listen act as the Dart side does: they call a channel and read its replies.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DartExecutor implements BinaryMessenger {
    private static final class Queue implements TaskQueue {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    private static final class Handler {
        final BinaryMessageHandler handler;
        final Queue queue;

        Handler(BinaryMessageHandler handler, Queue queue) {
            this.handler = handler;
            this.queue = queue;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.EventSink> dartListeners = new ConcurrentHashMap<>();

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        return new Queue();
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, new Handler(handler, (Queue) taskQueue));
        }
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        EventChannel.EventSink listener = dartListeners.get(channel);
        if (listener != null) {
            if (message == null) {
                // The reply below comes at once with null, whether or not anything listened, while
                // in Flutter it comes from the Dart side's handler.
                listener.endOfStream();
            } else {
                Object[] event = (Object[]) message;
                if ("success".equals(event[0])) {
                    listener.success(event[1]);
                } else {
                    listener.error((String) event[1], (String) event[2], event[3]);
                }
            }
        }
        if (callback != null) {
            callback.reply(null);
        }
    }

    /** The channels that have a handler. */
    public Set<String> channels() {
        return handlers.keySet();
    }

    /** Calls a method on a channel as the Dart side would; an unhandled channel answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        Handler target = handlers.get(channel);
        if (target == null) {
            callback.notImplemented();
            return;
        }
        Runnable call = () -> target.handler.onMessage(new MethodCall(method, arguments), reply -> MethodChannel.deliver(reply, callback));
        if (target.queue != null) {
            target.queue.executor.execute(call);
        } else {
            // Without a task queue the handler runs on the caller's thread, where Flutter runs it
            // on the platform thread.
            call.run();
        }
    }

    /** Starts listening on an event channel as the Dart side would. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        dartListeners.put(channel, events);
        invokeMethod(channel, "listen", arguments, new Ignore());
    }

    public void cancel(String channel, Object arguments) {
        invokeMethod(channel, "cancel", arguments, new Ignore());
        dartListeners.remove(channel);
    }

    private static final class Ignore implements MethodChannel.Result {
        @Override
        public void success(Object result) {}

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {}

        @Override
        public void notImplemented() {}
    }
}
