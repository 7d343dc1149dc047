/*
 * Mutable holder collecting one contact's name, emails and phone numbers.
 */
package app.data

class ContactAccumulator(
    val name: String,
    val emails: MutableList<String> = mutableListOf(),
    val phones: MutableList<String> = mutableListOf()
)
