/*
 * Decides how the user enters the app. A Firebase user who is already signed in is sent straight
 * to MainActivity. Otherwise the screen offers Google sign-in or a key-only path, and both lead to
 * StartupLoadingActivity. onCreate builds the AuthManager and finds the views, and onStart, which
 * Android calls after onCreate, depends on that AuthManager. The device maker, the
 * prefer_companion extra, telephony support and whether Google Play services is installed decide
 * which button is enabled, shown or highlighted.
 */
package com.torteto.smsrelay

import account.AuthManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator

class LoginActivity : AppCompatActivity() {

    lateinit var btn: MaterialButton
    lateinit var btnKeyOnly: MaterialButton
    lateinit var progress: CircularProgressIndicator
    lateinit var status: TextView
    lateinit var auth: AuthManager

    /**
     * Because this runs after onCreate, auth is already set here; finish() removes the login
     * screen once a session exists.
     */
    override fun onStart() {
        super.onStart()
        // If already signed in, go straight to MainActivity
        if (auth.firebaseAuth.currentUser != null) {
            startActivity(Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            ))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        auth = AuthManager(this)
        btn = findViewById(R.id.btn_google_sign_in)
        btnKeyOnly = findViewById(R.id.btn_key_only)
        progress = findViewById(R.id.progress_indicator)
        status = findViewById(R.id.status_text)

        val preferCompanion = intent.getBooleanExtra("prefer_companion", false)
        
        val isMetaDevice = Build.MANUFACTURER.startsWith("Meta", ignoreCase = true) || 
                          Build.MANUFACTURER.startsWith("Oculus", ignoreCase = true)
        
        // On Quest, in companion mode or without telephony, prioritize Key-Only Mode
        val shouldHideGoogleLogin = isMetaDevice || preferCompanion || !packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        
        var googleSignAvailable = false
        // Play services counts as installed when its package info can be looked up, and a
        // NameNotFoundException is the only case treated as absent.
        try {
            packageManager.getPackageInfo("com.google.android.gms", 0)
            googleSignAvailable = true
        } catch (e: PackageManager.NameNotFoundException) {
            googleSignAvailable = false
        }

        btn.isEnabled = googleSignAvailable

        // Example: a Meta device with Play services gets the Quest notice, and a non-Meta device
        // with the prefer_companion extra and Play services gets the companion notice. Any
        // non-Meta device without Play services gets the unavailable notice, even when the button
        // is not meant to be hidden.
        if (!googleSignAvailable || shouldHideGoogleLogin) {
            // Explain why Google sign-in is not the primary path
            status.text = if (isMetaDevice) {
                getString(R.string.quest_detected_notice)
            } else {
                if (googleSignAvailable) {
                    getString(R.string.companion_mode_notice)
                } else {
                    getString(R.string.google_login_unavailable)
                }
            }
            status.visibility = View.VISIBLE
        }

        // If the button is meant to be hidden but Play services exists, it stays visible and
        // enabled as a secondary option. It is removed from the layout only when it is both hidden
        // and unavailable.
        if (shouldHideGoogleLogin && !googleSignAvailable) {
            // If hidden and not available, hide completely
            btn.visibility = View.GONE
        }

        btn.setOnClickListener {
            setLoading(true)
            // On success the user goes to StartupLoadingActivity without the key-only extra. On
            // failure the spinner is cleared and the message appears in a long toast.
            auth.signInWithGoogle(
                activity = this,
                onSuccess = {
                    setLoading(false)
                    startActivity(Intent(this, StartupLoadingActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    ))
                    overridePendingTransition(0, 0)
                    finish()
                },
                onFailure = { message ->
                    setLoading(false)
                    Toast.makeText(this, getString(R.string.sign_in_failed, message), Toast.LENGTH_LONG).show()
                }
            )
        }

        btnKeyOnly.setOnClickListener {
            startActivity(Intent(this, StartupLoadingActivity::class.java).apply {
                // Tells StartupLoadingActivity to start in key-only mode, with no Google sign-in.
                putExtra("is_key_only", true)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            })
            overridePendingTransition(0, 0)
            finish()
        }

        if (shouldHideGoogleLogin) {
            // Emphasize the key-only button as the primary path
            btnKeyOnly.post {
                btnKeyOnly.setTextColor(getColor(R.color.md_theme_primary))
            }
        }
    }

    /**
     * Disables the Google button while sign-in is running so it cannot start a second request, and
     * shows or hides the spinner. The key-only button stays active.
     */
    fun setLoading(loading: Boolean) {
        btn.isEnabled = !loading
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
