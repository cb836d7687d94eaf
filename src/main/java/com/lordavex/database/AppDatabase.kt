/*
 * Defines the Room database over the Category, DBLocation and LocationImages entities and hands
 * out one shared instance. getAppDatabase builds it on the first call and returns the cached one
 * afterward; destroyInstance clears the cache so the next call builds a new one.
 */
package com.lordavex.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.lordavex.database.dao.CategoryDao
import com.lordavex.database.dao.LocationDao
import com.lordavex.database.dao.LocationImagesDao
import com.lordavex.database.entity.Category
import com.lordavex.database.entity.DBLocation
import com.lordavex.database.entity.LocationImages

@Database(
    entities = [
        Category::class,
        DBLocation::class,
        LocationImages::class],
    version = DatabaseConstant.DATABASE_VERSION,
    exportSchema = false
)

abstract class AppDatabase : RoomDatabase() {

    companion object {
        private var INSTANCE: AppDatabase? = null

        fun getAppDatabase(context: Context): AppDatabase {
            if (INSTANCE == null) {
                // The application context keeps the database from holding an activity;
                // allowMainThreadQueries stops Room from throwing when queries run on the main
                // thread.
                INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DatabaseConstant.DATABASE_NAME
                )
                    .allowMainThreadQueries()
                    .build()
            }
            return INSTANCE as AppDatabase
        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }

    abstract fun categoryDao(): CategoryDao

    abstract fun locationDao(): LocationDao

    abstract fun locationImagesDao(): LocationImagesDao
}
