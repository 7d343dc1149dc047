// Stand-in for Flutter's engine: no Dart VM runs; it holds the messenger and the plugins.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine() {
        plugins = new PluginRegistry(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /**
     * Only detaches and drops the plugins; Flutter's destroy also shuts down the Dart executor and
     * the native engine.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
