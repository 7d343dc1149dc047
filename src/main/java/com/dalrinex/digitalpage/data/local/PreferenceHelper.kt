/*
 * Wraps one private SharedPreferences file with typed getters and a single save method that picks
 * the storage type from the value's runtime type. Getters return the supplied default for a
 * missing key, and the String getter without a default returns an empty string. Saves are written
 * synchronously with commit, while deletes are queued with apply.
 */
package com.dalrinex.digitalpage.data.local

import android.content.Context
import android.content.SharedPreferences
import java.util.HashSet

class PreferenceHelper(
    private val context: Context
) {
    val pref: SharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    fun deletePreference(key: String) {
        pref.edit().remove(key).apply()
    }

    fun getPreference(key: String): String {
        return pref.getString(key, "")!!
    }

    fun getPreference(key: String, defValue: Int): Int {
        return pref.getInt(key, defValue)
    }

    fun getPreference(key: String, defValue: Long): Long {
        return pref.getLong(key, defValue)
    }

    fun getPreference(key: String, defValue: Boolean): Boolean {
        return pref.getBoolean(key, defValue)
    }

    fun getPreference(key: String, defSet: HashSet<String>): Set<String> {
        return pref.getStringSet(key, defSet)!!
    }

    fun getPreferenceWithDefValue(key: String, defValue: String): String {
        return pref.getString(key, defValue)!!
    }

    /**
     * Empty keys and null values are ignored silently, so saving null cannot clear a key;
     * deletePreference does that. Int is tested before Long, so an Int stays an Int. Any other
     * type is stored as its toString(), so a Double 1.5 becomes the string "1.5".
     */
    fun savePreference(key: String, value: Any?) {
        if (key.isEmpty() || value == null) {
            return
        }

        if (value is Int) {
            pref.edit().putInt(key, value).commit()
        } else if (value is Boolean) {
            pref.edit().putBoolean(key, value).commit()
        } else if (value is Set<*>) {
            pref.edit().putStringSet(key, value as Set<String>).commit()
        } else if (value is Long) {
            pref.edit().putLong(key, value).commit()
        } else {
            pref.edit().putString(key, value.toString()).commit()
        }
    }
}
