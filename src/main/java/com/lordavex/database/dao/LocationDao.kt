/*
 * Room data access for DBLocation rows. Insert returns the new row id, while update and delete
 * return the number of rows they changed.
 */
package com.lordavex.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lordavex.database.entity.DBLocation

@Dao
interface LocationDao {

    /**
     * Returns the row id of the new row.
     */
    @Insert
    fun insert(location: DBLocation): Long

    /**
     * Finds the row by its primary key id and returns 0 when no row has that id.
     */
    @Update
    fun updateLocation(location: DBLocation): Int

    @Query("SELECT * FROM DBLocation")
    fun getGetAllSavedLocations(): List<DBLocation>

    @Delete
    fun delete(location: DBLocation): Int

    @Query("DELETE FROM DBLocation")
    fun deleteTable()
}
