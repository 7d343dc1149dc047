// Stand-in for Flutter's embedding (not served; it needs the native engine). Messages pass as
// Java objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A queue whose handlers run off the platform thread. */
    interface TaskQueue {}

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    TaskQueue makeBackgroundTaskQueue();

    void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue);

    /** Sends a message from the platform side to the listener on the Dart side of the channel. */
    void send(String channel, Object message, BinaryReply callback);
}
