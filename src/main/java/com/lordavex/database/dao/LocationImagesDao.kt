/*
 * Room data access for LocationImages rows. updateLocationId moves every image of one location to
 * another in a single statement, and the other members update, list or delete rows.
 */
package com.lordavex.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Update
import com.lordavex.database.entity.LocationImages

@Dao
interface LocationImagesDao {

    @Update
    fun updateLocationImage(locationImage: LocationImages): Int

    /**
     * Moves every image of oldLocationId to newLocationId; returns the number of rows changed.
     */
    @Query("UPDATE LocationImages SET locationId = :newLocationId WHERE locationId = :oldLocationId")
    fun updateLocationId(oldLocationId: Long, newLocationId: Long): Int

    @Query("SELECT * FROM LocationImages")
    fun getGetAllLocationImages(): List<LocationImages>

    /**
     * Finds the row by its primary key id and returns 1 when the row existed, otherwise 0.
     */
    @Delete
    fun delete(locationImage: LocationImages): Int

    @Query("DELETE FROM LocationImages")
    fun deleteTable()
}
