package com.lordavex.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved location row. The id Room assigns on insert is written back with set_id.
 */
@Entity
class DBLocation {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    fun set_id(id: Long) {
        this.id = id
    }
}
