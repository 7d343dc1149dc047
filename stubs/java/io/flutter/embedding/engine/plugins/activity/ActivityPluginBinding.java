// Stand-in for Flutter's embedding.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

/**
 * Lacks Flutter's listener removal and lifecycle access.
 */
public interface ActivityPluginBinding {
    Activity getActivity();

    void addActivityResultListener(ActivityResultListener listener);

    void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
}
