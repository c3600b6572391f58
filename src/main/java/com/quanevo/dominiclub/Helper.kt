/*
 * Connects a game to a second, separately named FirebaseApp and to a backend server. initDClub
 * stores the game id, builds FirebaseOptions from the bundled raw google_services JSON, registers
 * the named app once and then creates a UserInfoHelper. Config, user-info and resource
 * add/sub/send requests go through ServerHelper, with completions passed as closure objects. The
 * companion holds shared mutable state: the last config, the user model JSON, the game info, the
 * init flag and the last check time. Config refreshes are throttled by an interval read from that
 * config, which also supplies the service-down flag.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * All behaviour lives in the companion object; an instance of Helper carries no state.
 */
class Helper {

    /**
     * JSON keys of the user model; getUserEmail reads the email key and getServerRes reads the
     * resources key.
     */
    enum class userInfoFields (val field: String) {
        created ("created"),
        email ("email"),
        registeredGames ("registeredGames"),
        resources("resources"),
    }


    /**
     * Parameter names placed in the maps handed to ServerHelper requests.
     */
    enum class requestParams (val field: String) {
        gameId ("gameId"),
        resources ("resources"),
        uid ("uid"),
    }

    /**
     * The companion is named staticFields, so Java reaches its non-JvmStatic members through
     * Helper.staticFields; JvmStatic members are also static methods on Helper.
     */
    companion object staticFields {

        /**
         * Both values default to empty strings: the game id is set by initDClub and sent with
         * config requests, and the start balance is set by setStartRes.
         */
        class gameInfo {
            var m_gameId = ""
            var m_startBallance = ""
        }

        /**
         * initFBStuff registers the app under this name and getDominiClubFBInstance looks it up,
         * so both must use the same string.
         */
        val m_secondFBName = "dominiclub"
        private val TAG = com.quanevo.dominiclub.Helper::class.java.simpleName

        /**
         * FirebaseApp.initializeApp throws if an app with the same name already exists, so this
         * flag keeps it to one call per process.
         */
        var m_fbInited = false

        /**
         * While this is null, the getters fall back to their defaults: false for booleans and 5000
         * ms for the check interval.
         */
        internal var m_dominiClubConfig: JSONObject? = null

        var m_gameInfo = gameInfo()

        // 5 seconds
        private val m_defTimeBetweenCheckMs: Long = 5 * 1000

        /**
         * Starting at 0 makes the first difference the whole epoch time, which exceeds the default
         * interval, so the first config request is always sent.
         */
        private var m_lastCheckTime: Long = 0

        internal var m_UserInfoHelper: UserInfoHelper? = null

        /**
         * onLogout sets this to null, and readers then return "" or an empty JSONObject.
         */
        internal var m_UserModel: JSONObject? = null

        /**
         * The external functions are implemented in native code through JNI; calling one before
         * its native library is loaded throws UnsatisfiedLinkError.
         */
        external fun onDominiClubInfoUpdatedInternal()

        external fun addResCallback()

        external fun subResCallback()

        external fun sendLocalBallanceCallback()

        external fun onInitDCClub()

        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun initDClub(
            fragmentActivity: FragmentActivity,
            gameId: String
            ) {

            m_gameInfo.m_gameId = gameId
            initFBStuff(fragmentActivity)

            // Each call builds a new helper and replaces the old one, while the Firebase setup
            // above is skipped after the first success. An IOException or JSONException from
            // initFBStuff propagates before this line, which leaves the previous helper in place.
            m_UserInfoHelper = UserInfoHelper(
                fragmentActivity,
                HelperStaticFieldsInitDClubClosure
            )
        }
        @JvmStatic
        fun setStartRes(startRes: String) {
            // The string is stored as given, with no parsing or validation.
            m_gameInfo.m_startBallance = startRes
        }

        @Throws(IOException::class, JSONException::class)
        private fun initFBStuff(context: Context) {
            if (m_fbInited) {
                return
            }
            // Reads the raw resource; a missing field does not throw, because each getter below
            // logs the error and returns an empty string.
            val json = readJsonByName(context)

            val projectId = getProjectId(json)
            val appId = getApplicationId(json)
            val apiKey = getApiKey(json)

            val optionsDominiClub = FirebaseOptions.Builder()
                .setProjectId(projectId)
                .setApplicationId(appId)
                .setApiKey(apiKey)
                .build()

            // initialize the "dominiclub" instance
            FirebaseApp.initializeApp(context, optionsDominiClub, m_secondFBName)

            // Set only after initializeApp returns, so if it throws, the flag stays false and the
            // next call retries.
            m_fbInited = true
        }

        fun signOutSilently() {
            // Signs out of the auth instance bound to the named app, not the default one;
            // FirebaseApp.getInstance throws if that app was never initialized.
            FirebaseAuth.getInstance(getDominiClubFBInstance()).signOut()
        }

        fun onLogout() {
            // Clears only the cached user model and does not sign out of Firebase.
            m_UserModel = null
        }

        fun getDominiClubFBInstance(): FirebaseApp {
            return FirebaseApp.getInstance(m_secondFBName)
        }

        // Load the information from the server
        fun updateDominiClubInfo(
            context: Context,
            onComplete: () -> Unit
            ) {
            // Retrieve the config from the server
            getDominiClubConfig(
                context,
                HelperStaticFieldsUpdateDominiClubInfoClosure(context, onComplete)
            )
        }

        // Update dominiclub info. C++ call
        @JvmStatic
        fun updateDominiClubInfoCPP(context: Context) {
            // Passes a fixed closure object instead of a lambda, so the native caller needs no
            // callback of its own.
            updateDominiClubInfo(
                context,
                HelperStaticFieldsUpdateDominiClubInfoCPPClosure
            )
        }

        /**
         * Returns the default when obj is null or the key is absent. A present but non-boolean
         * value makes getBoolean throw JSONException, though the strings "true" and "false" are
         * accepted.
         */
        private fun getBooleanWithDefault(
            obj: JSONObject?,
            key: String,
            defValue: Boolean) : Boolean {

            if (obj == null) {
                return defValue
            }
            if (!obj.has(key)) {
                return defValue
            }

            return (obj.getBoolean(key))
        }

        /**
         * Same rule for longs; getLong also accepts numeric strings and truncates doubles, so
         * 7500.9 yields 7500.
         */
        private fun getLongWithDefault(
            obj: JSONObject?,
            key: String,
            defValue: Long
            ) = if (obj == null) { defValue } else if (!obj.has(key)) { defValue } else { obj.getLong(key) }

        private fun getTimeBetweenChecks(context: Context):
                Long
            {

            // Uses the resource's entry name, "time_between_checks_ms", as the config key; the
            // integer value of that resource is not read here.
            val timeBetweenChecksStr = context.resources.getResourceEntryName(
                R.integer.time_between_checks_ms
            )

            return getLongWithDefault(
                m_dominiClubConfig,
                timeBetweenChecksStr,
                m_defTimeBetweenCheckMs
            )
        }

        /**
         * Example: the last check was at 1,000,000 with a 5000 ms interval. At 1,004,000 the
         * difference is 4000 and the method returns false; at 1,006,000 it returns true and
         * records the new time. A difference of exactly 5000 returns false.
         */
        private fun isNeedToUpdateConfig(context: Context) :
                Boolean {
            val currentTime = System.currentTimeMillis()

            if (currentTime - m_lastCheckTime > getTimeBetweenChecks(context)) {
                // The time is recorded before the request is sent, so a request that then fails
                // still blocks another one for the full interval.
                m_lastCheckTime = currentTime
                return true
            }

            return false
        }

        private fun getDominiClubConfig(
            context: Context,
            onComplete: () -> Unit
        ) {
            // too often checks
            if (!isNeedToUpdateConfig(context)) {
                // On the throttled path, onComplete runs at once on the caller's thread; otherwise
                // it runs through the success or error closure.
                onComplete()
                return
            }

            val postParams = mutableMapOf<String, String>()

            // Only the game id is sent, and it is empty if initDClub has not run.
            postParams[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequest(
                context,
                ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.funcName,
                postParams,
                HelperStaticFieldsGetDominiClubConfigClosure(onComplete),
                HelperStaticFieldsGetDominiClubConfigErrorClosure(onComplete)
            )
        }

        internal fun getUserInfo(
            context: Context,
            onComplete: () -> Unit
        ) {
            // the service is down for a while
            if (isServiceDown(context)) {
                // The service-down flag comes from the cached config, so with no config yet it
                // reads false and the request goes ahead.
                onComplete()
                return
            }

            val crtUserId = UserInfoHelper.getCrtUserId()
            // An empty current user id skips the request and completes at once.
            if (crtUserId.isEmpty()) {
                onComplete()
                return
            }

            val postParams = mutableMapOf<String, String>()
            postParams[requestParams.uid.field] = crtUserId

            ServerHelper.getRequest(
                context,
                ServerHelper.Func.GET_USER_INFO.funcName,
                postParams,
                HelperStaticFieldsGetUserInfoClosure(onComplete),
                HelperStaticFieldsGetUserInfoErrorClosure(onComplete)
            )
        }

        // Sends current user resources to the server
        fun sendLocalBallance(
            context: Context,
            gameId: String,
            resources: String,
            onComplete: () -> Unit
        ) {

            // The gameId argument is used as passed, not m_gameInfo.m_gameId.
            val uid = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val postParams = mutableMapOf<String, String>()
            postParams[requestParams.gameId.field] = gameId
            // The resources string is sent without parsing, unlike addRes and subRes, which parse
            // it first.
            postParams[requestParams.resources.field] = resources
            postParams[requestParams.uid.field] = uid

            ServerHelper.postRequest(
                context,
                ServerHelper.Func.SET_START_RES.funcName,
                postParams,
                HelperStaticFieldsSendLocalBallanceClosure(onComplete),
                HelperStaticFieldsSendLocalBallanceErrorClosure(onComplete)
            )
        }

        // Add resources for current user. C++ call
        @JvmStatic
        fun addResCPP(
            context: Context,
            resources: String
        ) {
            addRes(
                context,
                resources,
                HelperStaticFieldsAddResCPPClosure
            )
        }

        // Add resources for current user
        fun addRes(
            context: Context,
            resources: String,
            onComplete: () -> Unit
            ) {

            val uid = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val json: JSONObject
            try {
                // Parsing checks the input; on invalid JSON the caller is completed with no
                // request sent. toString then writes it back compactly, so "{ \"a\" : 5 }" is sent
                // as {"a":5}.
                json = JSONObject(resources)
            } catch (e: Exception) {
                print(e.localizedMessage)
                onComplete()
                return
            }
            val jsonStr = json.toString()

            val postParams = mutableMapOf<String, String>()
            postParams[requestParams.resources.field] = jsonStr
            postParams[requestParams.uid.field] = uid

            ServerHelper.postRequest(
                context,
                ServerHelper.Func.ADD_RES.funcName,
                postParams,
                HelperStaticFieldsAddResClosure(onComplete),
                HelperStaticFieldsAddResErrorClosure(onComplete)
            )
        }

        // Sub resources for current user. C++ call
        @JvmStatic
        fun subResCPP(
            context: Context,
            resources: String
        ) {
            subRes(
                context,
                resources,
                HelperStaticFieldsSubResCPPClosure
            )
        }

        // Sub resources for current user
        fun subRes(
            context: Context,
            resources: String,
            onComplete: () -> Unit
            ) {

            // Follows the same steps as addRes; only the server function name differs.
            val uid = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val json: JSONObject
            try {
                json = JSONObject(resources)
            } catch (e: Exception) {
                print(e.localizedMessage)
                onComplete()
                return
            }
            val jsonStr = json.toString()

            val postParams = mutableMapOf<String, String>()
            postParams[requestParams.resources.field] = jsonStr
            postParams[requestParams.uid.field] = uid

            ServerHelper.postRequest(
                context,
                ServerHelper.Func.SUB_RES.funcName,
                postParams,
                HelperStaticFieldsSubResClosure(onComplete),
                HelperStaticFieldsSubResErrorClosure(onComplete)
            )
        }

        @Throws(IOException::class, JSONException::class)
        fun readJsonByName(context: Context): JSONObject {
            // The method's name aside, it always reads R.raw.google_services; use closes the
            // reader even when readText throws.
            val inputStream = context.resources.openRawResource(R.raw.google_services)

            val jsonStr = inputStream.bufferedReader().use { it.readText() }

            return JSONObject(jsonStr)
        }

        @Throws(JSONException::class)
        fun getObjectFromArrayByName(
            jsonArray: JSONArray,
            key: String
            ): JSONObject? {

            // Subtracting one makes the inclusive range cover every index. An empty array gives
            // 0..-1, which runs no iterations, so the result is null.
            val size = jsonArray.length() - 1
            for (i in 0..size) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.has(key)) {
                    // The first element holding the key wins. A value under the key that is not an
                    // object, or an element that is not an object, throws JSONException.
                    return obj.getJSONObject(key)
                }
            }

            return null
        }

        @Throws(JSONException::class)
        fun getArrayFromArrayByName(
            jsonArray: JSONArray,
            key: String): JSONArray? {

            val size: Int = jsonArray.length() - 1
            for (i in 0..size) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.has(key)) {
                    // Same search as above, but the matched value must be an array.
                    return obj.getJSONArray(key)
                }
            }

            return null
        }

        @Throws(JSONException::class)
        fun getStringFromArrayByName(
            jsonArray: JSONArray,
            key: String): String {

            val size: Int = jsonArray.length() - 1
            for (i in 0..size) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.has(key)) {
                    return obj.getString(key)
                }
            }

            // Returns "" rather than null when no element has the key.
            return ""
        }

        fun getProjectId(googleConfig: JSONObject): String {
            // Any exception, such as a missing project_info, is logged and "" is returned.
            try {
                val projectInfo = googleConfig.getJSONObject("project_info")
                return projectInfo.getString("project_id")

            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }

            return ""
        }

        fun getApplicationId(googleConfig: JSONObject): String {
            try {
                val client = googleConfig.getJSONArray("client")
                // Uses the first client entry that has client_info, so later clients are ignored.
                val appId = getObjectFromArrayByName(
                    client,
                    "client_info"
                )

                return appId?.getString("mobilesdk_app_id") ?: ""

            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }

            return ""
        }

        fun getApiKey(googleConfig: JSONObject): String {
            try {
                val client = googleConfig.getJSONArray("client")
                val api_key = getArrayFromArrayByName(
                    client,
                    "api_key"
                )

                // Trace: {"client":[{"api_key":[{"current_key":"K"}]}]} yields "K". With no
                // api_key, the elvis operator returns "".
                return api_key?.let {
                    getStringFromArrayByName(
                        api_key,
                        "current_key"
                    )
                } ?: ""

            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }

            return ""
        }

        fun getUserEmail() : String {

            try {
                // A null model gives ""; a model without an email key makes getString throw, which
                // is logged before "" is returned.
                return m_UserModel?.getString(userInfoFields.email.field)?:""
            }
            catch (e: Exception) {
                Log.e(TAG, e.message?:"exception!")
            }
            return ""
        }

        fun getConfigBooleanValue(key: String) :
                Boolean {

            // Returns false while the config is null or lacks the key.
            return getBooleanWithDefault(
                Helper.m_dominiClubConfig,
                key,
                false
            )
        }

        @JvmStatic
        fun getServerResJSON() : String {
            // Always returns a JSON string, which is "{}" when no resources are cached.
            return (getServerRes().toString())
        }

        fun getServerRes() :
                JSONObject {

            try {
                // The return inside let exits getServerRes; a missing or non-object resources key
                // throws, is caught, and an empty object is returned.
                m_UserModel?.getJSONObject(userInfoFields.resources.field)?.let {
                    return it
                }
            }
            catch (e: Exception) {
                Log.e(TAG, e.message?:"exception!")
            }

            return JSONObject()
        }

        fun runOnMainThread(funcToRun: () -> Unit ) {
            // A new Handler on the main looper posts the task, so the task runs later even when
            // the caller is already on the main thread.
            val handler = Handler(Looper.getMainLooper())

            handler.post(HelperStaticFieldsRunOnMainThreadRunnableClosure(funcToRun))
        }

        fun showToastOnUIThread(
            activity: Activity,
            stringId: Int,
            toastLength: Int
            ) {

            // Activity.runOnUiThread runs the closure at once on the UI thread and posts it from
            // any other thread.
            activity.runOnUiThread(
                HelperStaticFieldsShowToastOnUIThreadClosure(
                    activity,
                    stringId,
                    toastLength)
            )
        }

        fun isServiceDown(context: Context) : Boolean {

            // As with the check interval, the entry name of the boolean resource is the config
            // key; the resource's own value is not read.
            val key = context.resources.getResourceEntryName(
                R.bool.the_service_is_down_for_maintance
            )

            return getConfigBooleanValue(key)
        }

        fun openEmailClient(
            activity: Activity,
            emailAddress: String
            ) {

            // The subject is the localized support string followed by a fixed suffix.
            val subject = activity.getString(
                R.string.token_support_subject
            ).toString() + " 1.0.859"

            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:$emailAddress?subject=$subject")
            }

            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(activity.packageManager) != null) {
                // When no activity resolves the intent, nothing happens and no toast is shown; the
                // toast appears only if startActivity throws a RuntimeException.
                try {
                    activity.startActivity(intent)
                }
                catch (e: RuntimeException) {
                    showToastOnUIThread(
                        activity,
                        R.string.token_no_email_client,
                        Toast.LENGTH_SHORT
                    )
                }
            }
        }

        fun enableUserInput(
            activity: Activity?,
            isNeedToEnable : Boolean
        ) {
            // FLAG_NOT_TOUCHABLE makes the window ignore touches; setting it disables input and
            // clearing it restores input. A null activity or window does nothing.
            if (isNeedToEnable) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            else {
                activity?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }
        }
    }
}
