package com.lordavex.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A category row. categoryType is what CategoryDao.findByCategoryType matches on.
 */
@Entity
class Category {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var categoryType: String? = null
}
