package app.ads.compat

import android.content.Context
import android.util.Log
import app.ads.compat.b_2

object AdServicesLoader {
    /**
     * Runs [manager] and returns null when the adservices classes are missing at runtime.
     */
    fun invokeAdServices(
        context: Context,
        tag: String,
        manager: (Context) -> Any?
    ) : Any? {
        // Only NoClassDefFoundError is caught; any other throwable thrown by manager still reaches
        // the caller.
        return try {
            manager(context)
        } catch (err: NoClassDefFoundError) {
            Log.d(tag, "Unable to find adservices code, check manifest for uses-library tag, versionS=" + b_2.b())
            return null
        }

    }
}
