/*
 * Provides one SQLite database per process through a lazily built singleton and creates the
 * manifest table on first open. MppManifestDao does every read and write through this helper.
 */
package com.ixmeto.offlinemodule.internal.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixmeto.offlinemodule.internal.applicationContext

/**
 * The SDK's SQLite database: the records of installed modules.
 */
class AppDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "offline_module.db"
        private const val DATABASE_VERSION = 1

        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(): AppDatabase {
            // Double-checked locking on the volatile instance, so only one helper is built.
            // applicationContext must already be set, or the lateinit read throws.
            return instance ?: synchronized(this) {
                instance ?: AppDatabase(applicationContext).also { instance = it }
            }
        }
    }

    /**
     * One DAO per database, shared by every caller of mppManifestDao.
     */
    private val mppManifestDao = MppManifestDao(this)

    fun mppManifestDao(): MppManifestDao = mppManifestDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(MppManifestDao.CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
