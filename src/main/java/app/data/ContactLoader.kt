/*
 * Reads phone and email rows from the Android contacts provider in one query and merges them per
 * CONTACT_ID into ContactAccumulator objects held in a HashMap. Phone numbers are formatted for
 * the device's first locale. Each accumulator then becomes a map of displayName, phones and
 * emails.
 */
package app.data

import android.content.Context
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils

object ContactLoader {
    fun getContacts(context: Context): List<Map<String, Any>> {
        val contactsMap = HashMap<String, ContactAccumulator>()
        // Region that formatNumber applies to numbers written without a country prefix.
        val defaultCountry = context.resources.configuration.locales[0].country
        
        
        val projection = arrayOf(
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1
        )

        // The two placeholders are bound in order to the phone and email item types, so no other
        // data kind is returned.
        val selection = "${ContactsContract.Data.MIMETYPE} IN (?, ?)"
        val selectionArgs = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        )

        val cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            ContactsContract.Data.DISPLAY_NAME + " ASC"
        )

        cursor?.use {

            val idX = it.getColumnIndex(ContactsContract.Data.CONTACT_ID)
            val nameX = it.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)
            val mimeX = it.getColumnIndex(ContactsContract.Data.MIMETYPE)
            val dataX = it.getColumnIndex(ContactsContract.Data.DATA1)

            while (it.moveToNext()) {
                val id = it.getString(idX)
                val name = it.getString(nameX)
                val mime = it.getString(mimeX)
                val value = it.getString(dataX)

                if (value != null) {
                    // The first row for an id creates the entry and fixes its name, and a null
                    // name is stored as an empty string. Rows with a null DATA1 never reach this
                    // line, so a contact that has only such rows is left out.
                    val contact = contactsMap.getOrPut(id) { ContactAccumulator(name ?: "") }

                    when (mime) {
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                            // When formatNumber returns null, the raw string is kept.
                            contact.phones.add(PhoneNumberUtils.formatNumber(value, defaultCountry) ?: value)
                        }
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                            contact.emails.add(value)
                        }
                    }
                }
            }
        }

        // A contact with two phone rows and one email row yields lists of size 2 and 1. A null
        // cursor gives an empty list.
        return contactsMap.values.map { accumulator ->
            mapOf<String, Any>(
                 "displayName" to accumulator.name,
                 "phones" to accumulator.phones.toList(),
                 "emails" to accumulator.emails.toList()
            )
        }
    }

}
