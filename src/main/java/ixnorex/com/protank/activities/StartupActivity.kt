/*
 * Runs the app's first screen: it sets up storage and authentication, skips straight to the
 * dashboard when the user is already authorized, and otherwise shows a server URL form. Tapping
 * Next saves the typed URL, uppercases its last path segment, and passes the stored result to
 * AuthHelper. AuthHelper reports back through an AuthStateCallback that toggles the progress bar,
 * shows error and debug text, or opens the dashboard. A server URL from Android managed
 * configuration takes precedence over the stored one.
 */
package ixnorex.com.protank.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.regex.Pattern

import net.danlew.android.joda.JodaTimeAndroid
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import ixnorex.com.core.auth.AuthHelper
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.interfaces.AuthStateCallback
import ixnorex.com.core.interfaces.ILogoutListener
import ixnorex.com.protank.R

class StartupActivity : AppCompatActivity() {
    /**
     * Set to this in onCreate so the callback object can reach the private view helpers.
     */
    private var instance: StartupActivity? = null

    private var NextButton: Button? = null
    private var ServerEditText: EditText? = null

    private var ProgressBar: ProgressBar? = null

    private var ErrorTextView: TextView? = null
    private var DebugTextView: TextView? = null

    private var centerView: View? = null

    private var LoginBoxRelativeLayout: RelativeLayout? = null

    private var authHelper: AuthHelper? = null


    /**
     * Order matters: storage is initialized before startup data is loaded and before isAuthorized
     * is checked, and the layout is inflated only when the user still has to log in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = this

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        JodaTimeAndroid.init(this)
        StorageHelper.init(this.activityContext)

        this.authHelper = AuthHelper(this)
        // The callback is registered before any authentication starts, so progress, error and
        // success reports always reach this screen.
        authHelper!!.setCallback(object : AuthStateCallback {
            override fun showProgressBar(visible: Boolean) {
                instance!!.showProgressBar(visible)
            }

            override fun onAuthorized() {
                Log.e("Startup", "User is already authenticated, proceeding to token activity")
                startDashboardActivity()
                this@StartupActivity.finish()
            }

            override fun setLoginError(msg: String?) {
                instance!!.setLoginError(msg)
            }

            override fun setDebugText(msg: String?) {
                instance!!.setDebugText(msg)
            }
        })

        // Runs after StorageHelper.init, since it reads through the storage set up there.
        StorageHelper.loadStartupData(this.activityContext)

        // On logout, a fresh StartupActivity is started and the current screen is closed.
        BaseFunctions.setLogoutListener(object : ILogoutListener {
            override fun Logout() {
                BaseFunctions.startActivity(this@StartupActivity.activityContext, StartupActivity::class.java)
                finish()
            }
        })

        // The early return skips setContentView, so the view fields stay null on this path.
        if (authHelper!!.isAuthorized) {
            Log.e("Startup", "User is already authenticated, proceeding to token activity")
            startDashboardActivity()
            finish()
            return
        }

        BaseFunctions.HideKeyboard(this.activityContext!!)
        BaseFunctions.SetNoTitleBar(this.activityContext!!)

        setContentView(R.layout.app_activity_startup)

        initializeViewVariables()
        addEventHandlers()
        setLoginError(null)
        setDebugText(null)

        // The stored URL fills the field first; on Lollipop and later a managed-configuration URL
        // replaces it.
        val url = StorageHelper.getBaseUrl(this.activityContext)
        ServerEditText!!.setText(url)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val serverUrl = getProtankUrlFromManagedConfiguration()
            if (serverUrl != null) {
                ServerEditText!!.setText(serverUrl)
            }
        }
    }

    /**
     * Returns the "serverUrl" application restriction only when it is present and non-empty;
     * otherwise returns null.
     */
    private fun getProtankUrlFromManagedConfiguration(): String? {
        val restrictionsManager = this.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        val appRestrictions = restrictionsManager.applicationRestrictions
        if (appRestrictions.containsKey("serverUrl")) {
            val url = appRestrictions.getString("serverUrl")
            if (url != null && url.length > 0) {
                return url
            }
        }

        return null
    }

    fun displayNotAuthorized(msg: String) {
        BaseFunctions.showToastShort(this, msg)
    }

    fun displayLoading(msg: String) {
        BaseFunctions.showToastShort(this, msg)
    }

    fun displayAuthorized() {
        BaseFunctions.showToastShort(this, "AUTHORIZED")
    }

    /**
     * Every result is forwarded to authHelper after the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.authHelper!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows progress and disables the URL field before authentication starts.
     */
    private fun nextClicked() {
        showProgressBar(true)

        val url = ServerEditText!!.text.toString()
        StorageHelper.saveBaseUrl(this.activityContext, url)

        // Make the last directory of the URL uppercase
        fixUrlLowerCaseAndSave()

        // Read back from storage instead of using the typed text, so AuthHelper receives the
        // version with the uppercased segment.
        val baseUrl = StorageHelper.getBaseUrl(this.activityContext)
        authHelper!!.start(baseUrl)
    }

    private fun startDashboardActivity() {
        BaseFunctions.startActivity(this.activityContext, DashboardActivity::class.java)
        finish()
    }

    private fun addEventHandlers() {
        NextButton!!.setOnClickListener {
            nextClicked()
        }

        // While the keyboard is open, the login box is pinned to the parent's top so it stays
        // visible in the resized window; when the keyboard closes, the rule is cleared again.
        KeyboardVisibilityEvent.setEventListener(this,
                object : KeyboardVisibilityEventListener {
                    override fun onVisibilityChanged(isOpen: Boolean) {

                        if (isOpen) {
                            val rel = LoginBoxRelativeLayout!!.layoutParams as RelativeLayout.LayoutParams
                            rel.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1)
                            LoginBoxRelativeLayout!!.layoutParams = rel
                        }
                        else {
                            val rel = LoginBoxRelativeLayout!!.layoutParams as RelativeLayout.LayoutParams
                            rel.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                            LoginBoxRelativeLayout!!.layoutParams = rel
                        }
                    }
                })
    }

    private fun initializeViewVariables() {
        NextButton = findViewById(R.id.NextButton)
        ProgressBar = findViewById(R.id.ProgressBar)
        ErrorTextView = findViewById(R.id.ErrorTextView)
        DebugTextView = findViewById(R.id.DebugTextView)
        LoginBoxRelativeLayout = findViewById(R.id.LoginBoxRelativeLayout)
        ServerEditText = findViewById(R.id.ServerEditText)
    }

    /**
     * The URL field is disabled while the bar shows, so it cannot be edited during authentication.
     */
    private fun showProgressBar(show: Boolean) {
        ProgressBar!!.visibility = if (show) View.VISIBLE else View.INVISIBLE

        ServerEditText!!.isEnabled = !show
    }

    /**
     * Null or empty input hides the error view entirely with GONE, so it takes up no layout space.
     */
    private fun setLoginError(error: String?) {
        if (error == null || error.isEmpty()) {
            ErrorTextView!!.visibility = View.GONE
            return
        }

        ErrorTextView!!.text = error
        ErrorTextView!!.visibility = View.VISIBLE
    }

    private fun setDebugText(msg: String?) {
        if (msg == null || msg.isEmpty()) {
            DebugTextView!!.visibility = View.GONE
            return
        }

        DebugTextView!!.text = msg
        DebugTextView!!.visibility = View.VISIBLE
    }

    /**
     * Get current activity context
     * @return activity context
     */
    private val activityContext: Activity
        get() = this@StartupActivity

    /**
     * Works on the stored URL, not the text field, and returns early when nothing is stored.
     */
    private fun fixUrlLowerCaseAndSave() {
        var url = StorageHelper.getBaseUrl(this.activityContext)
        if (url == null || url.length <= 0)
            return

        // Get the last directory of the URL
        val p = Pattern.compile("\\/.[^/]*\\/$")
        val m = p.matcher(url)

        // If we have 1 or more directories specified
        if (m.find()) {
            val matchWithSlashes = m.group()
            val matchUpperCaseWithSlashes = matchWithSlashes.toUpperCase()

            url = url.replaceFirst(p.pattern().toRegex(), matchUpperCaseWithSlashes)

            // Saves only when the pattern matched; otherwise the stored URL is left as it was.
            StorageHelper.saveBaseUrl(activityContext, url)
        }
    }
}
