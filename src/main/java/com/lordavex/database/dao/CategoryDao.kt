/*
 * Room data access for Category rows: reads every row or those of one categoryType, inserts one or
 * a list and returns the new row ids, and empties the table.
 */
package com.lordavex.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.lordavex.database.entity.Category

@Dao
interface CategoryDao {

    @get:Query("SELECT * FROM Category")
    val all: List<Category>

    /**
     * Matches categoryType exactly; rows whose categoryType is null never match, because SQL
     * equality with NULL is never true.
     */
    @Query("SELECT * FROM Category WHERE categoryType = :type")
    fun findByCategoryType(type: String): List<Category>

    @Insert
    fun insertCategory(category: Category): Long

    @Insert
    fun insertAll(categoryList: List<Category>): List<Long>

    @Query("DELETE FROM Category")
    fun delete()

    @Query("DELETE FROM Category")
    fun deleteTable()
}
