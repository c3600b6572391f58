/*
 * Shows the club screen: service status, a login/logout toggle, support, close and library
 * version. Sign-in goes through FirebaseUI AuthUI. The flow is login → info refresh → provider
 * list (each provider gated by a config flag) → sign-in activity → onActivityResult → onLogin.
 * onLogin saves the user id, sends the local balance, refreshes the info and then calls the native
 * onLoginCallback. startLoading(true/false) brackets each asynchronous step, disabling input and
 * showing the progress bar. The external callbacks notify native code of login, registration and
 * close.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse

class DCActivity : FragmentActivity() {
    /**
     * Links the result in onActivityResult to the sign-in intent started in
     * onAuthProvidersListCreated.
     */
    private val RC_SIGN_IN = 12345

    /**
     * Cleared and rebuilt on every login attempt, in the order email, Facebook, Google.
     */
    private var m_authProviders = ArrayList<AuthUI.IdpConfig>()

    companion object staticFields {
        @JvmStatic
        fun showClubActivity(activity: FragmentActivity) {
            var switchActivityIntent = Intent(activity, DCActivity::class.java)
            activity.startActivity(switchActivityIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }

        setContentView(R.layout.dominiclub_activity_main)

        // Input stays disabled until the updateDominiClubInfo callback calls setupGui and
        // startLoading(false).
        startLoading(true)

        continueLoading()
    }

    fun continueLoading() {
        Helper.staticFields.updateDominiClubInfo(this, {
            setupGui()

            startLoading(false)
        })
    }

    fun startLoading(needToStart: Boolean) {
        var progressBar = findViewById<ProgressBar>(R.id.progressBar)

        if (needToStart) {
            Helper.staticFields.enableUserInput(this, false)
            progressBar.visibility = View.VISIBLE
        } else {
            Helper.staticFields.enableUserInput(this, true)
            progressBar.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // onResume can run before the initial info update completes, so the GUI is drawn again
        // inside that update's callback.
        setupGui()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            // The response may be null. It is used only to check isNewUser.
            val response = IdpResponse.fromResultIntent(data)

            // Successfully signed in
            if (resultCode == Activity.RESULT_OK) {
                // onRegistration calls its native callback synchronously. onLoginCallback runs
                // only after the nested balance and info callbacks finish, so for a new user the
                // registration callback fires first.
                onLogin()

                if (response != null && response.isNewUser) {
                    onRegistration()
                }
            }
        }
    }

    /**
     * JNI methods. The native library that implements them must be loaded before any of these is
     * called.
     */
    external fun onRegistrationCallback()

    external fun onLoginCallback()

    external fun onDominiClubClosedCallback()

    fun addSignInMethodIfEnabled(keyId: Int, authMethod: AuthUI.IdpConfig) {
        // The config is queried by the resource's entry name, e.g. "sign_in_email_enabled", not by
        // the resource's own boolean value.
        val resourceLabel = getResources().getResourceEntryName(keyId)
        if (Helper.staticFields.getConfigBooleanValue(resourceLabel)) {
            m_authProviders.add(authMethod)
        }
    }

    fun createAuthProvidersList() {
        m_authProviders.clear()

        addSignInMethodIfEnabled(
            R.bool.sign_in_email_enabled,
            AuthUI.IdpConfig.EmailBuilder().build()
        )
        addSignInMethodIfEnabled(
            R.bool.sign_in_facebook_enabled,
            AuthUI.IdpConfig.FacebookBuilder().build()
        )
        addSignInMethodIfEnabled(
            R.bool.sign_in_google_enabled,
            AuthUI.IdpConfig.GoogleBuilder().build()
        )

        // Starts the sign-in activity synchronously with whatever providers passed their config
        // check.
        onAuthProvidersListCreated()
    }

    fun onAuthProvidersListCreated() {
        val dominiClubFBInstance = Helper.staticFields.getDominiClubFBInstance()

        startActivityForResult(
            AuthUI.getInstance(dominiClubFBInstance)
                .createSignInIntentBuilder()
                .setAvailableProviders(m_authProviders)
                .setIsSmartLockEnabled(false)
                .build(),
            RC_SIGN_IN
        )
    }

    fun login() {
        startLoading(true)

        Helper.staticFields.updateDominiClubInfo(this, {
            startLoading(false)

            // The service state is checked after the refresh. If the service is down, only the GUI
            // is redrawn (hiding the login button) and no sign-in starts.
            if (Helper.staticFields.isServiceDown(this))
                setupGui()
            else {
                createAuthProvidersList()
            }
        })
    }

    fun onLogin() {
        startLoading(true)

        // The user id is saved before the balance is sent, which happens in the call below.
        UserInfoHelper.staticFields.saveUserId(UserInfoHelper.staticFields.getCrtUserId())

        Helper.staticFields.sendLocalBallance(
            this,
            Helper.staticFields.m_gameInfo.m_gameId,
            Helper.staticFields.m_gameInfo.m_startBallance,
            {
                // Runs only after the balance has been sent. The GUI redraw and native login
                // callback then wait for a fresh info update.
                Helper.staticFields.updateDominiClubInfo(this, {
                    setupGui()

                    onLoginCallback()

                    startLoading(false)
                })
            })
    }

    fun onRegistration() {
        onRegistrationCallback()
    }

    fun logout() {
        val dominiClubFBInstance = Helper.staticFields.getDominiClubFBInstance()

        startLoading(true)

        AuthUI.getInstance(dominiClubFBInstance)
            .signOut(this)
            .addOnCompleteListener {
                // onLogout calls startLoading(true) again and ends it only in its own deleteUserId
                // callback.
                onLogout()
                startLoading(false)
            }
    }

    fun onLogout() {
        startLoading(true)

        // The stored id is deleted first, then the helper state is cleared, then the GUI is
        // redrawn so the button shows login.
        UserInfoHelper.staticFields.deleteUserId(this, {
            Helper.staticFields.onLogout()

            setupGui()

            startLoading(false)
        })
    }

    private fun checkServiceAvailable() {
        var loginBtn = findViewById<Button>(R.id.loginBtn)
        var statusTxtView = findViewById<TextView>(R.id.statusMessage)
        // Only one of the two views is visible: the login button or the status message.
        if (Helper.staticFields.isServiceDown(this)) {
            loginBtn.visibility = View.GONE
            statusTxtView.visibility = View.VISIBLE
        }
        else {
            loginBtn.visibility = View.VISIBLE
            statusTxtView.visibility = View.GONE
        }
    }

    fun setupGui() {
        checkServiceAvailable()

        val closeButton = findViewById<Button>(R.id.closeBtn)
        // Called on every setupGui. setOnClickListener replaces the previous listener rather than
        // adding another.
        closeButton.setOnClickListener {
            onDominiClubClosedCallback()

            finish()
        }

        var loginBtn = findViewById<Button>(R.id.loginBtn)
        // The button's text and action both follow the current login state, so each click toggles
        // between login() and logout().
        if (UserInfoHelper.staticFields.isLoggedIn()) {
            loginBtn.setText(R.string.token_logout)
            loginBtn.setOnClickListener { logout() }
        } else {
            loginBtn.setText(R.string.token_login)
            loginBtn.setOnClickListener { login() }
        }

        var yourIdText = findViewById<TextView>(R.id.yourIdTV)
        yourIdText.text =
            getString(R.string.token_your_id) + " " + Helper.staticFields.getUserEmail()

        var supportBtn = findViewById<Button>(R.id.supportBtn)
        supportBtn.setOnClickListener {
            Helper.staticFields.openEmailClient(
                this,
                getString(R.string.token_support_email)
            )
        }

        var versionTextView = findViewById<TextView>(R.id.libVersionTV)
        // The version and build numbers are fixed literals in this string, not read from package
        // info.
        versionTextView.text =
            getString(R.string.token_library_version) + " 1.0, " + getString(
                R.string.token_build
            ) + " 859"
    }
}
