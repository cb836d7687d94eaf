package com.lordavex.database

/**
 * Schema version and file name that AppDatabase uses to build Room.
 */
object DatabaseConstant {

    const val DATABASE_VERSION = 1
    var DATABASE_NAME = "lordavex.db"
}
