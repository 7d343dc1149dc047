/*
 * Answers permission and location-service queries for a Context. Every permission check goes
 * through hasPermission, and the combined checks report true only when both of their permissions
 * are granted. isLocationEnabled instead asks LocationManager whether the GPS or network provider
 * is switched on.
 */
package app.util

import androidx.core.content.ContextCompat
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

abstract class PermissionUtilsHolder {
    companion object PermissionUtils {
        fun hasLocationPermission(context: Context): Boolean {
            return hasFineLocation(context) && hasCoarseLocation(context)
        }

        fun hasCoarseLocation(context: Context): Boolean {
            return hasPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

        fun hasFineLocation(context: Context): Boolean {
            return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        fun hasStoragePermissions(context: Context): Boolean {
            return hasReadStorage(context) && hasWriteStorage(context)
        }

        private fun hasReadStorage(context: Context): Boolean {
            return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        private fun hasWriteStorage(context: Context): Boolean {
            return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        fun hasPermission(context: Context, permission: String): Boolean {
            val result = ContextCompat.checkSelfPermission(context, permission)
            // Any result other than PERMISSION_GRANTED, including a denied permission, counts as
            // false.
            return result == PackageManager.PERMISSION_GRANTED
        }

        /**
         * check is location enabled from GPS or Network Provider
         */
        fun isLocationEnabled(context : Context): Boolean {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var gps_enabled = false
            var network_enabled = false

            // Any exception is swallowed. If the GPS query throws, the network provider is never
            // queried and the method returns false.
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                network_enabled =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {
            }

            // One enabled provider is enough to report location as on.
            return gps_enabled || network_enabled
        }
    }
}
