/*
 * Wraps the category, location and location-image DAO calls of AppDatabase in one-call helpers
 * that log a count or a DAO result and return the entity or list they were given. The object keeps
 * no state besides its log tag. insertLocationData is the one helper that changes its argument,
 * writing the new row id back into the location. clearDatabase empties all three tables, and
 * insertLocationImagesAsync runs a private AsyncTask behind a non-cancelable progress dialog and
 * waits for it.
 */
package com.lordavex.database.utils

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import com.lordavex.database.AppDatabase
import com.lordavex.database.entity.Category
import com.lordavex.database.entity.DBLocation
import com.lordavex.database.entity.LocationImages

import java.util.ArrayList
import java.util.concurrent.ExecutionException

object DatabaseInitializer {

    private val TAG = DatabaseInitializer::class.java.name

    fun deleteCategory(db: AppDatabase) {
        db.categoryDao().delete()
    }


    /**
     * Returns the same object that was passed in, not a re-read row; the full-table read below
     * only feeds the log count.
     */
    fun insertCategory(db: AppDatabase, category: Category): Category {
        db.categoryDao().insertCategory(category)
        val categoryList = db.categoryDao().all
        Log.d(TAG, "Rows Count: " + categoryList.size)
        return category
    }

    fun getAllCategory(db: AppDatabase): List<Category> {
        val categoryList = db.categoryDao().all
        Log.d(TAG, "Rows Count: " + categoryList.size)
        return categoryList
    }

    fun geCategoriesByType(db: AppDatabase, type: String): List<Category> {
        val categoryList = db.categoryDao().findByCategoryType(type)
        Log.d(TAG, "Rows Count: " + categoryList.size)
        return categoryList
    }

    /**
     * Logs whatever insertAll returns rather than the list size, and hands back the input list
     * unchanged.
     */
    fun insertCategoryList(db: AppDatabase, categoryList: ArrayList<Category>): ArrayList<Category> {
        val response = db.categoryDao().insertAll(categoryList)
        Log.d(TAG, "Rows Count: " + response)
        return categoryList
    }

    fun insertLocationData(db: AppDatabase, location: DBLocation): DBLocation {
        val response = db.locationDao().insert(location)
        Log.d(TAG, "Rows Count: " + response)


        // Copies the id returned by insert into the location, so the returned object carries the
        // id of its new row.
        location.set_id(response)

        return location
    }

    /**
     * Calling get() on the task blocks the calling thread until the task completes, and
     * interruption or task failure surface as the declared exceptions.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun insertLocationImagesAsync(context: Context, db: AppDatabase, location: DBLocation) {
        InsertLocationImageAsync(context, db, location).execute().get()
    }

    /*Update Location Image Object*/
    fun updateLocationImageData(db: AppDatabase, locationImage: LocationImages): LocationImages {
        val response = db.locationImagesDao().updateLocationImage(locationImage)
        Log.d(TAG, "Rows Count: " + response)
        return locationImage
    }

    fun updateLocationData(db: AppDatabase, location: DBLocation): DBLocation {
        val response = db.locationDao().updateLocation(location)
        Log.d(TAG, "Rows Count: " + response)
        return location
    }

    fun updateImagesLocationId(db: AppDatabase, oldLocationId: Long, newLocationId: Long) {
        val response = db.locationImagesDao().updateLocationId(oldLocationId, newLocationId)
        Log.d(TAG, "Rows Count: " + response)
    }


    fun getAllLocationData(db: AppDatabase): List<DBLocation> {
        val locationList = db.locationDao().getGetAllSavedLocations()
        Log.d(TAG, "Rows Count: " + locationList.size)
        return locationList
    }

    fun getAllLocationImages(db: AppDatabase): List<LocationImages> {
        val imageList = db.locationImagesDao().getGetAllLocationImages()
        Log.d(TAG, "Rows Count: " + imageList.size)
        return imageList
    }

    fun deleteLocation(db: AppDatabase, location: DBLocation) {
        val response = db.locationDao().delete(location)
        Log.d(TAG, "Rows Count: " + response)
    }

    fun deleteLocationImage(db: AppDatabase, locationImage: LocationImages) {
        val response = db.locationImagesDao().delete(locationImage)
        Log.d(TAG, "Location Image Delete Response: $response")
    }

    /**
     * The three deletes run in order inside one try; if an earlier one throws, the later tables
     * are left untouched and the exception is only printed.
     */
    fun clearDatabase(db: AppDatabase) {
        try {
            db.locationDao().deleteTable()
            db.locationImagesDao().deleteTable()
            db.categoryDao().deleteTable()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /*Async task that shows a progress dialog while location images are processed*/
    private class InsertLocationImageAsync(val context: Context, val db: AppDatabase, val location: DBLocation) : AsyncTask<Void, Void, Void>() {

        /**
         * Built at construction from the given context, shown as non-cancelable in onPreExecute
         * and dismissed in onPostExecute only while it is still showing.
         */
        val pDialog: ProgressDialog

        init {
            pDialog = ProgressDialog(context)
        }

        /**
         * Runs on the thread that calls execute(), before the background work starts, so the
         * dialog is up before anything else happens.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog.setTitle("Image Processing")
            pDialog.setMessage("Please wait while images are processing")
            pDialog.setCancelable(false)
            pDialog.show()
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            if (pDialog != null && pDialog.isShowing) {
                pDialog.dismiss()
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }
    }
}
