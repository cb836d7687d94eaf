package com.lordavex.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An image row linked to a DBLocation through locationId.
 */
@Entity
class LocationImages {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var locationId: Long = 0
}
