/*
 * Formats a millisecond duration as zero-padded fields joined by colons.
 */
package app.media

class DurationFormatter {
    fun formatDuration(milliseconds: Double): String {
        val milli = milliseconds / 1000
        val hours = (milli % 3600) / 60
        val min = ((milli % 3600) % 60)
        val sec = milli / 3600

        // Three fields appear only when ms / 1000 / 3600 truncates to at least 1; 90000 ms gives
        // 90, then "01:30".
        return if (sec.toInt() == 0) {
            String.format("%02d:%02d", hours.toInt(), min.toInt())
        } else {
            String.format("%02d:%02d:%02d", sec.toInt(), hours.toInt(), min.toInt())
        }
    }
}
