/*
 * Finds the current user id at startup and runs the completion callback once it is found or the
 * list is exhausted. It walks a list of content provider URIs in order, opening a DBHelper on each
 * and reading USER_ID. The companion keeps the most recently constructed instance, and static
 * calls read, save or delete the id through it. Lookup and deletion both reassign m_dbHelper, so
 * reads and writes go to whichever store was opened last.
 */
package com.quanevo.dominiclub

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.quanevo.dominiclub.DBHelper.staticFields.dbKeys
import com.quanevo.dominiclub.DCContentProvider.Companion.contentProviderStuff
import com.quanevo.dominiclub.DCContentProvider.Companion.getDCContentProviders
import com.quanevo.dominiclub.DCContentProvider.Companion.isOurProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class UserInfoHelper(fragmentActivity: FragmentActivity, onComplete : () -> Unit) {
    /**
     * Index of the next provider to try during lookup; once it passes the list end, lookup falls
     * back to the app's own content URI.
     */
    private var m_crtContentProvider : Int = 0
    private var m_dbHelper : DBHelper? = null
    private var m_contentProviders: ArrayList<String> = ArrayList()
    private val m_onComplete = onComplete
    /**
     * Separate cursor for deletion, reset to 0 by deleteUserId so every deletion pass starts at
     * the first provider.
     */
    private var m_crtContentProviderToDeleteFrom : Int = 0
    companion object staticFields {
        /**
         * Assigned in init; while it is null the static methods return "" or do nothing.
         */
        private var m_instance : UserInfoHelper? = null
        private fun getInstance() : UserInfoHelper? {
            return m_instance
        }
        /**
         * The signed-in Firebase user's uid takes priority over the stored value; with neither
         * present the result is "".
         */
        fun getCrtUserId() : String {
            val instance = getInstance() ?: return ""
            val crtFirebaseUser = instance.getCrtFirebaseUser()
            if (crtFirebaseUser != null) return crtFirebaseUser.uid
            return instance.m_dbHelper?.getValue(dbKeys.USER_ID.get_key()) ?: ""
        }
        @JvmStatic
        fun isLoggedIn(): Boolean {
            return getCrtUserId().isNotEmpty()
        }
        /**
         * Writes through whatever DBHelper m_dbHelper holds at the moment of the call.
         */
        fun saveUserId(userId : String) {
            val instance = getInstance() ?: return
            instance.m_dbHelper?.setValue(dbKeys.USER_ID.get_key(), userId)
        }

        fun deleteUserId(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
            val instance = getInstance() ?: return
            instance.m_crtContentProviderToDeleteFrom = 0
            instance.removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }
    }
    init {
        m_instance = this
        m_contentProviders = getDCContentProviders(fragmentActivity)
        Helper.runOnMainThread{
            findUserIdFromContentProviders(fragmentActivity)
        }
    }
    private fun continueFindUserId(activity: FragmentActivity) {
        m_crtContentProvider++
        findUserIdFromContentProviders(activity)
    }
    // Checks each known content provider in turn for a stored user id; when none has one,
    // falls back to our own provider and finishes loading.
    private fun findUserIdFromContentProviders(activity: FragmentActivity) {
        // With two providers, index 2 lands here: the own URI is opened and loading completes
        // without reading an id.
        val contentProvider: String = m_contentProviders.getOrNull(m_crtContentProvider) ?: run {
            val contentUri = contentProviderStuff.getContentUri()
            m_dbHelper = DBHelper(activity, contentUri) {
                continueLoading()
            }
            return
        }
        m_dbHelper = DBHelper(activity, Uri.parse(contentProvider)) {
            val uid = m_dbHelper?.getValue(dbKeys.USER_ID.get_key())
            if (uid != null) {
                // An id found in another provider is passed to saveUserId, which writes it through
                // the DBHelper that just yielded it.
                if (!isOurProvider(contentProvider))
                    saveUserId(uid)
                continueLoading()
            } else continueFindUserId(activity)
        }
    }
    private fun getCrtFirebaseUser(): FirebaseUser? {
        val auth =
            FirebaseAuth.getInstance(Helper.getDominiClubFBInstance())
        return auth.currentUser
    }
    private fun removeUserIdFromContentProviders(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
        // Once every provider has been visited, the own URI is opened and onComplete runs from its
        // callback.
        val contentProvider: String = m_contentProviders.getOrNull(m_crtContentProviderToDeleteFrom) ?: run {
            val contentUri = contentProviderStuff.getContentUri()
            m_dbHelper = DBHelper(fragmentActivity, contentUri) {
                onComplete()
            }
            return
        }
        m_dbHelper = DBHelper(fragmentActivity, Uri.parse(contentProvider)) {
            // Recursion happens inside the DBHelper callback, so each provider is handled only
            // after the previous one has opened.
            if (m_dbHelper?.getValue(dbKeys.USER_ID.get_key()) != null) {
                m_dbHelper?.removeValue(dbKeys.USER_ID.get_key())
            }
            m_crtContentProviderToDeleteFrom++
            removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }
    }
    private fun continueLoading() {
        m_onComplete()
    }
}
