/*
 * TestContacts keeps contact data rows in one in-memory SQLite table and stands in for the
 * contacts provider, so ContactLoader can be run against known rows. The first test expects
 * ContactLoader to group phone and email rows by contact id and to format phone digits. It also
 * expects a contact with no usable value to be dropped. The photo tests register TestMediaStore
 * under the MediaStore authority and grant storage permissions through Robolectric's shadow. They
 * read PhotoScanner.queryPhotos, which the assertions expect to answer null with no permission,
 * with nothing newer than the cutoff, or past its size and count limits.
 */
package com.dalrinex.digitalpage.picker

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract
import android.provider.MediaStore
import app.data.ContactLoader
import app.photos.PhotoScanner
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Contacts provider for tests: the data rows of one SQLite table.
 */
class TestContacts : ContentProvider() {
    /**
     * Set in onCreate, which setupContentProvider calls, so add and query work only after
     * registration.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path makes an in-memory database, so each newly registered provider starts empty.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, mimetype TEXT, data1 TEXT)")
        return true
    }

    /**
     * A null name or value is stored as SQL NULL.
     */
    fun add(contactId: String, name: String?, mimeType: String, value: String?) {
        db.insert("data", null, ContentValues().apply {
            put("contact_id", contactId); put("display_name", name); put("mimetype", mimeType); put("data1", value)
        })
    }

    /**
     * The URI is not read. Every query goes to the one table, with selection, args and sort order
     * passed through, and the arrays are copied into the Array<String> type that
     * SQLiteDatabase.query takes.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
        db.query("data", projection?.let { arrayOf(*it) }, selection, args?.let { arrayOf(*it) }, null, null, sortOrder)

    /**
     * Writes through the resolver change nothing; rows come only from add.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/**
 * Contacts and recent photos from what their providers hold.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsAndPhotosTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun contactsGroupPhonesAndEmailsPerContact() {
        // Registers a new provider under ContactsContract.AUTHORITY and returns the instance, so
        // the test can seed it with add.
        val contacts = Robolectric.setupContentProvider(TestContacts::class.java, ContactsContract.AUTHORITY)
        contacts.add("1", "Kim", Phone.CONTENT_ITEM_TYPE, "6505551234")
        contacts.add("1", "Kim", Email.CONTENT_ITEM_TYPE, "kim@example.com")
        // A structured-name row, expected in neither the phones nor the emails list.
        contacts.add("1", "Kim", StructuredName.CONTENT_ITEM_TYPE, "Kim")
        // Contact 2 has no display name and is expected under the empty-string key.
        contacts.add("2", null, Email.CONTENT_ITEM_TYPE, "anon@example.com")
        // Contact 3 has only a phone row with a null number. The keys asserted below leave out
        // "Nobody".
        contacts.add("3", "Nobody", Phone.CONTENT_ITEM_TYPE, null)

        // associateBy keeps the last contact for each name; the names here are all different.
        val byName = ContactLoader.getContacts(context).associateBy { it["displayName"] }
        assertEquals(setOf("Kim", ""), byName.keys)
        // The raw digits 6505551234 are expected back formatted as (650) 555-1234.
        assertEquals(listOf("(650) 555-1234"), byName.getValue("Kim")["phones"])
        assertEquals(listOf("kim@example.com"), byName.getValue("Kim")["emails"])
        assertEquals(listOf("anon@example.com"), byName.getValue("")["emails"])
    }

    /**
     * addedAfter is a cutoff on date_added seconds; each call makes a new scanner over the current
     * rows.
     */
    private fun photos(addedAfter: Long) = PhotoScanner(context, context.contentResolver, addedAfter).queryPhotos()

    @Test
    fun recentPhotosComeAsJsonSkippingDigitalPagesOwnFolder() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val media = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        val dcim = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)
        media.add(File(dcim, "Camera/old.jpg"), "image/jpeg", 100, "Camera")
        val id = media.add(File(dcim, "Camera/new.jpg"), "image/jpeg", 300, "Camera")
        // The newest row sits in the DigitalPage folder and is skipped. old.jpg, added at 100,
        // falls below the cutoff of 200.
        media.add(File(dcim, "DigitalPage/own.jpg"), "image/jpeg", 400, "DigitalPage")

        // Each result is a JSON string, parsed here.
        val found = photos(200)!!.map { JSONObject(it) }
        assertEquals(listOf(id.toLong()), found.map { it.getLong("id") })
        assertEquals(File(dcim, "Camera/new.jpg").path, found.single().getString("sourcePath"))
        assertEquals(300L, found.single().getLong("addedTimeInSecond"))
    }

    @Test
    fun photosAnswerNothingWithoutPermissionOrPastTheirLimits() {
        val media = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        media.add(File("/sdcard/DCIM/Camera/a.jpg"), "image/jpeg", 300, "Camera")
        // No permission has been granted yet, so the answer is null even though a row matches.
        assertNull(photos(0))

        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(1, photos(0)!!.size)
        // A cutoff of 300 equals the only row's date_added. Nothing is strictly newer, and the
        // answer is null, not an empty list.
        assertNull(photos(300))
        // A 600 MiB row. With it present, the scan answers null even at cutoff 0.
        media.add(File("/sdcard/DCIM/Camera/huge.jpg"), "image/jpeg", 301, "Camera", size = 600L * 1024 * 1024)
        assertNull(photos(0))
        // Adds 31 rows dated 500 to 530. Cutoff 400 keeps the large row out, so this null comes
        // from the 31 rows alone.
        repeat(31) { media.add(File("/sdcard/DCIM/Camera/$it.jpg"), "image/jpeg", 500L + it, "Camera") }
        assertNull(photos(400))
    }
}
