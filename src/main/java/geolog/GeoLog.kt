package geolog

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stay: timeArrival is the stay's id, timeDeparture stays null until the device leaves.
 */
@Entity(tableName = "GeoLogs")
data class GeoLog(
    @PrimaryKey val timestamp: Long,
    val address: String?,
    @ColumnInfo(defaultValue = "0") val type: Int?,
    val latitude: Double,
    val longitude: Double,
    val timeArrival: Long?,
    var timeDeparture: Long?,
    val dateGroup: String?
)
