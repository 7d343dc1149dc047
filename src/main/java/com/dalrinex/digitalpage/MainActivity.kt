/*
 * Flutter host activity that first runs the default engine setup, then adds ImagePickerPlugin so
 * its channel handlers attach to the engine.
 */
package com.dalrinex.digitalpage

import app.picker.ImagePickerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's start: the Flutter host activity, with this app's platform plugin on its engine.
 */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(ImagePickerPlugin())
    }
}
