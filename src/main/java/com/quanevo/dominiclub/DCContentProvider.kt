/*
 * Exposes one SQLite key/value table, config, through a ContentProvider, and can list other
 * installed providers of the same kind. onCreate opens the database through DatabaseHelper and
 * keeps it in db, which every CRUD method then uses. Each request URI is classified by a
 * UriMatcher that is built per call from that URI's own authority, so the same code serves
 * whichever authority it is reached under. Changes are announced through the content resolver, so
 * cursors registered by query can refresh. insert acts as an upsert: it tries replace first, then
 * updates by key when no positive row id comes back.
 */
package com.quanevo.dominiclub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

class DCContentProvider : ContentProvider() {
    /**
     * Opened in onCreate; if it is null, the ?. calls in insert, update and delete make them yield
     * null or 0.
     */
    private var db: SQLiteDatabase? = null

    override fun onCreate(): Boolean {
        // Opening the writable database here runs DatabaseHelper.onCreate or onUpgrade as needed,
        // so the table exists before any request arrives.
        val helper = DatabaseHelper(context, dbStuff.m_dbName, null, dbStuff.m_dbVersion)
        db = helper.writableDatabase
        return db!==null
    }

    /**
     * replace overwrites the row with the same _key, which is the table's primary key. If replace
     * throws, the message is printed and rowId stays -1, which leads to the update path. A null
     * rowId, meaning no database, returns null. A positive id yields this game's config URI with
     * the id appended, e.g. .../config/7, which is notified and returned.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var rowId : Long? = -1
        try {
            rowId = db?.replace(dbStuff.m_tableName, "", values)
        } catch (e : Exception) {
            System.out.print(e.localizedMessage)
        }
        if(null == rowId) return null
        if(rowId > 0) {
            val _uri = ContentUris.withAppendedId(contentProviderStuff.getContentUri(), rowId)
            context?.contentResolver?.notifyChange(_uri, null)
            return _uri
        }
        // update applies this key selection only when uri matches the whole-table pattern; under
        // config/<n> it uses the path segment instead, and the request uri is returned unchanged.
        update(uri, values, dbFields._key + " = ?", arrayOf(values?.getAsString(dbFields._key) ?: ""))
        return uri
    }

    /**
     * For config/<n>, the numeric segment becomes a _key=<n> condition, which the builder ANDs
     * with any caller selection. The cursor is registered on the request uri, so notifications for
     * that uri reach its observers.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val sqlBuilder = SQLiteQueryBuilder()
        sqlBuilder.tables = dbStuff.m_tableName

        // A URI that matches neither pattern adds no restriction, so the whole table is queried
        // with only the caller's selection.
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> sqlBuilder.projectionMap = dbStuff.m_keysProjectionMap
            possilbleRequests.CONFIG_BY_KEY -> sqlBuilder.appendWhere(dbFields._key
                    + "=" + uri.pathSegments[1])
        }

        val cursor = sqlBuilder.query(db, projection, selection, selectionArgs,
                null, null, sortOrder)
        cursor.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    /**
     * Returns the number of affected rows, or 0 when the URI matches neither pattern or db is
     * null. For config/<n>, the caller's selection is replaced by _key = <n>. notifyChange fires
     * even when no row changed.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        var result = 0
        var update : Int? = 0
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> update = db?.update(dbStuff.m_tableName, values, selection, selectionArgs)
            possilbleRequests.CONFIG_BY_KEY -> update = db?.update(dbStuff.m_tableName, values,
                    dbFields._key + " = " + uri.pathSegments[1], selectionArgs)
        }

        if(null !== update) result = update

        context?.contentResolver?.notifyChange(uri, null)
        return result
    }

    /**
     * Works like update: whole-table URIs delete by the caller's selection, and config/<n> deletes
     * the row whose _key is n. The count is 0 for unmatched URIs or a missing database, and
     * observers of uri are notified either way.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var result = 0
        var delete : Int? = 0
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> delete = db?.delete(dbStuff.m_tableName, selection, selectionArgs)
            possilbleRequests.CONFIG_BY_KEY -> delete = db?.delete(dbStuff.m_tableName,
                    dbFields._key + " = " + uri.pathSegments[1], selectionArgs)
        }

        if(null !== delete) result = delete
        context?.contentResolver?.notifyChange(uri, null)
        return result
    }

    /**
     * For example, .../config gives vnd.android.cursor.dir/vnd.quanevo.DClub.
     */
    override fun getType(uri: Uri): String? {
        return when (Matcher.get(uri).match(uri)) {
            // Whole config table
            possilbleRequests.CONFIG -> contentProviderStuff.CURSOR_DIR + "/vnd.quanevo." + dbStuff.m_dbName
            // Single config entry
            possilbleRequests.CONFIG_BY_KEY -> contentProviderStuff.CURSOR_ITEM + "/vnd.quanevo." + dbStuff.m_dbName
            else -> throw IllegalArgumentException("Unsupported URI: $uri")
        }
    }

    companion object {
        fun isOurProvider(inProvider : String) : Boolean {
            var dcProvider = contentProviderStuff.getProviderNameByGameInfo()
            dcProvider = getFullProviderPath(dcProvider)
            return dcProvider == inProvider
        }

        private fun getFullProviderPath(shortPath : String) : String {
            return "content://" + shortPath + "/" + dbStuff.m_tableName
        }

        /**
         * Walks every installed package's declared providers and keeps authorities that contain
         * the regex match and differ from this game's own authority. Each kept authority is turned
         * into its full config URI.
         */
        fun getDCContentProviders(context: Context): ArrayList<String> {

            val retVal : ArrayList<String> = arrayListOf()

            var ourProvider = contentProviderStuff.getProviderNameByGameInfo()


            var providerList = context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            providerList.forEach {
                it.providers?.forEach {
                    if (it === null || it.authority === null) return@forEach
                    var regex = Regex("com\\.dominigames\\..*"+DCContentProvider::class.java.simpleName)
                    var provider = it.authority
                    if(provider === null) return@forEach
                    if (provider != ourProvider && regex.containsMatchIn(provider)){
                        retVal += getFullProviderPath(provider)
                    }
                }
            }
            // Added last but at index 0, so this game's URI always comes first, even when no other
            // provider is found.
            retVal.add(0, getFullProviderPath(ourProvider))
            return retVal
        }

        object dbStuff {
            val m_dbName = "DClub"
            val m_tableName = "config"
            val m_dbVersion = 1
            /**
             * Making _key the primary key is what lets insert's replace overwrite an existing
             * entry that has the same key.
             */
            val m_createDbTable = "CREATE TABLE " + m_tableName +
                    " ("+dbFields._key+" CHAR(64) PRIMARY KEY NOT NULL, "+dbFields._value+" CHAR(128)" +
                    " NOT NULL);"
            val m_dropDbTable = "DROP TABLE IF EXISTS " + m_tableName
            val m_keysProjectionMap : HashMap<String,String>? = null
        }

        object dbFields {
            val _key = "_key"
            val _value = "_value"
        }

        /**
         * Both callbacks ignore a null database. onUpgrade drops config and recreates it empty, so
         * all stored keys are lost whenever the version number rises.
         */
        class DatabaseHelper(context: Context?, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(context, name, factory, version) {

            override fun onCreate(db: SQLiteDatabase?) {
                if(null == db){
                    return
                }
                db.execSQL(dbStuff.m_createDbTable)
            }

            override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
                if(null == db){
                    return
                }
                db.execSQL(dbStuff.m_dropDbTable)
                onCreate(db)
            }
        }

        object possilbleRequests {
            const val CONFIG = 1
            const val CONFIG_BY_KEY = 2
        }

        /**
         * Each call builds a fresh matcher with both patterns registered under the authority
         * derived from the incoming URI. Because '#' accepts only digits, config/abc matches
         * neither code.
         */
        object Matcher {
            fun get(uri: Uri) : UriMatcher {
                var matcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)
                matcher.addURI(contentProviderStuff.getProviderNameByUri(uri),
                               dbStuff.m_tableName,
                               possilbleRequests.CONFIG)
                matcher.addURI(contentProviderStuff.getProviderNameByUri(uri),
                               dbStuff.m_tableName + "/#",
                               possilbleRequests.CONFIG_BY_KEY)
                return matcher
            }
        }

        object contentProviderStuff {

            // Extracts the provider authority from a content URI of the config table
            fun getProviderNameByUri(uri: Uri): String {

                // Strips the class-name suffix and any scheme or table text, then appends the
                // suffix again. For example, game.DCContentProvider comes back unchanged, and the
                // result ends with the suffix even when the authority is null.
                var classSimpleName = "."+DCContentProvider::class.java.simpleName
                var propStr = (uri.authority ?: "")
                        .replace(classSimpleName, "")
                        .replace("content://", "")
                        .replace("/"+dbStuff.m_tableName, "")

                return propStr + classSimpleName
            }

            /**
             * The game id from Helper.m_gameInfo followed by .DCContentProvider. It is used both
             * to build this game's content URI and to exclude this game when scanning installed
             * providers.
             */
            fun getProviderNameByGameInfo(): String {

                var classSimpleName = "."+DCContentProvider::class.java.simpleName
                var gameId = Helper.m_gameInfo.m_gameId

                return gameId + classSimpleName
            }

            fun getURL(): String {
                return "content://" + getProviderNameByGameInfo()  + "/" + dbStuff.m_tableName
            }
            fun getContentUri(): Uri {
                return Uri.parse(getURL())
            }
            val CURSOR_DIR = "vnd.android.cursor.dir"
            val CURSOR_ITEM = "vnd.android.cursor.item"
        }
    }
}
