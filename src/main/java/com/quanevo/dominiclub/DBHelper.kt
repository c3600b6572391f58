/*
 * Loads every key/value row from the given content URI into an in-memory map with a CursorLoader
 * started in the constructor, then runs the completion callback once. getValue reads only that
 * map, so it returns null for every key until loading has finished. setValue and removeValue
 * change the map right away and also write through the content resolver. Note that setValue
 * inserts at DCContentProvider's own content URI, while the initial query and removeValue use
 * m_contentURI.
 */
package com.quanevo.dominiclub

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

class DBHelper(fragmentActivity: FragmentActivity, contentURI: Uri, onComplete: () -> Unit) :
    LoaderManager.LoaderCallbacks<Cursor> {
    val m_fragmentActivity: FragmentActivity

    val m_contentURI: Uri

    /**
     * Nullable so the callback can be dropped after its first call. See onCompleteFun.
     */
    var m_onComplete: (() -> Unit)?

    var m_dbContent: HashMap<String, String>

    companion object staticFields {
        enum class dbKeys(private val _key: String) {
            LOGGED_OUT("LOGGED_OUT"),
            USER_ID("USER_ID");

            fun get_key(): String {
                return _key
            }
        }
    }

    init {
        m_fragmentActivity = fragmentActivity
        m_contentURI = contentURI
        m_onComplete = onComplete
        m_dbContent = HashMap<String, String>()
        // Loader id 0 is the id that onLoadFinished destroys. Creating a second helper on the same
        // activity would share this id.
        LoaderManager.getInstance(m_fragmentActivity).initLoader(0, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Rows come back sorted by the key column.
        return CursorLoader(
            m_fragmentActivity,   // parent activity context (caller)
            m_contentURI,  // query the CONTENT_URI of our ContentProvider
            null, // no projection (entire table)
            null, // no selection criteria
            null, // no selection arguments
            DCContentProvider.Companion.dbFields._key
        ) // order used for returned data
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null cursor still fires the callback, so anyone waiting on the load is released. The
        // map stays empty in this case.
        if (data == null) {
            onCompleteFun()
            return
        }
        m_dbContent.clear()
        // With no projection, the code takes column 0 as the key and column 1 as the value. On an
        // empty cursor, moveToFirst fails and isAfterLast is true, so the loop is skipped and the
        // map ends up empty.
        data.moveToFirst()
        while (!data.isAfterLast()) {
            m_dbContent.put(data.getString(0), data.getString(1))
            data.moveToNext()
        }
        // Once the loader is destroyed, later provider changes do not reload the map. After that,
        // only setValue and removeValue keep it current.
        LoaderManager.getInstance(m_fragmentActivity).destroyLoader(0)
        onCompleteFun()
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * Clearing the callback after it runs means it fires at most once, even if more load results
     * arrive.
     */
    private fun onCompleteFun() {
        m_onComplete?.invoke()
        m_onComplete = null
    }

    public fun getValue(_key: String): String? {
        return m_dbContent.get(_key)
    }

    public fun setValue(_key: String, _value: String) {
        var insertValues = ContentValues()
        insertValues.put(DCContentProvider.Companion.dbFields._key, _key)
        insertValues.put(DCContentProvider.Companion.dbFields._value, _value)
        m_dbContent.put(_key, _value)

        m_fragmentActivity.getContentResolver()
            .insert(DCContentProvider.Companion.contentProviderStuff.getContentUri(), insertValues)
    }

    public fun removeValue(_key: String) {
        m_dbContent.remove(_key)

        m_fragmentActivity.getContentResolver().delete(
            m_contentURI,
            DCContentProvider.Companion.dbFields._key + " = ?",
            arrayOf(_key)
        )
    }
}
