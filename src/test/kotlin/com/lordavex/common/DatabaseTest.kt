/*
 * Exercises the local store in one test whose steps share a single database, so each assertion
 * depends on the rows earlier steps left behind. Categories are inserted singly and as a list,
 * counted, filtered by type and deleted. Locations and their images are then inserted, re-pointed,
 * edited and removed. Finally everything is cleared, and the instance is closed and destroyed.
 */
package com.lordavex.common

import android.app.Activity
import com.lordavex.database.AppDatabase
import com.lordavex.database.entity.Category
import com.lordavex.database.entity.DBLocation
import com.lordavex.database.utils.DatabaseInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J40: the local store (AppDatabase through DatabaseInitializer). */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun categoriesLocationsAndImagesAreStoredReadAndCleared() {
        // One instance serves every step, so counts accumulate: one single insert plus a list of
        // two gives the three categories asserted below.
        val db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication())
        val cat = { type: String -> Category().apply { categoryType = type } }
        DatabaseInitializer.insertCategory(db, cat("food"))
        DatabaseInitializer.insertCategoryList(db, arrayListOf(cat("food"), cat("rent")))
        assertEquals(3, DatabaseInitializer.getAllCategory(db).size)
        // Two of the three rows have type food, one from each insert, so a repeated type is kept
        // as a separate row.
        assertEquals(2, DatabaseInitializer.geCategoriesByType(db, "food").size)
        DatabaseInitializer.deleteCategory(db)
        assertTrue(DatabaseInitializer.getAllCategory(db).isEmpty())

        val home = DatabaseInitializer.insertLocationData(db, DBLocation())
        val gate = DatabaseInitializer.insertLocationData(db, DBLocation())
        assertEquals(listOf(home.id, gate.id), DatabaseInitializer.getAllLocationData(db).map { it.id })
        // Two image rows are written directly with SQL, both pointing at home, so the next step
        // has rows to move.
        db.openHelper.writableDatabase.execSQL("INSERT INTO LocationImages (locationId) VALUES (${home.id}), (${home.id})")
        // Both images are expected to move from home to gate, as the following assertion checks
        // for both rows.
        DatabaseInitializer.updateImagesLocationId(db, home.id, gate.id)
        val images = DatabaseInitializer.getAllLocationImages(db)
        assertEquals(listOf(gate.id, gate.id), images.map { it.locationId })
        // The first image is pointed back at home and the second removed, which leaves exactly one
        // image, on home.
        DatabaseInitializer.updateLocationImageData(db, images[0].apply { locationId = home.id })
        DatabaseInitializer.deleteLocationImage(db, images[1])
        assertEquals(listOf(home.id), DatabaseInitializer.getAllLocationImages(db).map { it.locationId })
        // Removing gate leaves only home in the location list.
        DatabaseInitializer.deleteLocation(db, gate)
        assertEquals(listOf(home.id), DatabaseInitializer.getAllLocationData(db).map { it.id })
        // Nothing is asserted after this call; the test only requires it not to throw when given a
        // freshly set up activity.
        DatabaseInitializer.insertLocationImagesAsync(Robolectric.buildActivity(Activity::class.java).setup().get(), db, home)

        DatabaseInitializer.insertCategory(db, cat("rent"))
        // A category is added first so clearDatabase has a non-empty table; categories, locations
        // and images must all be empty afterwards.
        DatabaseInitializer.clearDatabase(db)
        assertTrue(DatabaseInitializer.getAllCategory(db).isEmpty() && DatabaseInitializer.getAllLocationData(db).isEmpty() &&
            DatabaseInitializer.getAllLocationImages(db).isEmpty())
        db.close()
        AppDatabase.destroyInstance()
    }
}
