/*
 * Robolectric tests of LoginActivity. launch fakes Play services and telephony on the shadow
 * package manager before building the activity. notice reads the visible status text, and started
 * checks that the activity finished with the expected enter animation before returning the intent
 * it launched. Shadow state set earlier in a test carries into its later launches, so the order of
 * launches matters.
 */
package com.torteto.smsrelay

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun launch(playServices: Boolean = true, telephony: Boolean = true, companion: Boolean = false): LoginActivity {
        shadowOf(getApplication().packageManager).run {
            if (playServices) addPackage("com.google.android.gms")
            setSystemFeature("android.hardware.telephony", telephony)
        }
        // setup() runs the activity through create, start and resume, so the returned screen is
        // already laid out.
        return buildActivity(LoginActivity::class.java, Intent().putExtra("prefer_companion", companion)).setup().get()
    }

    /**
     * Null when the status view is hidden, so a null result means no notice is shown.
     */
    private fun LoginActivity.notice() = status.text.takeIf { status.isShown }?.toString()

    private fun LoginActivity.started(activity: Class<*>, transition: Int = 0) = shadowOf(this).run {
        assertTrue(isFinishing && pendingTransitionEnterAnimationResourceId == transition)
        nextStartedActivity.also { assertEquals(activity.name, it.component?.className) }
    }

    @Test
    fun screenFitsTheDevice() {
        launch(playServices = false).run {
            assertEquals(getString(R.string.google_login_unavailable), notice())
            assertTrue(!btn.isEnabled && btn.isShown)
        }
        assertFalse(launch(playServices = false, telephony = false).btn.isShown)
        launch().run { assertTrue(btn.isEnabled && btn.isShown && notice() == null && !isFinishing) }
        launch(companion = true).run {
            assertEquals(getString(R.string.companion_mode_notice), notice())
            assertTrue(btn.isEnabled && btnKeyOnly.currentTextColor == getColor(R.color.md_theme_primary))
            // Without telephony, a plain launch shows the same notice as companion mode.
            assertEquals(notice(), launch(telephony = false).notice())
        }
        // Only launches after this line see the changed manufacturer.
        ShadowBuild.setManufacturer("Oculus")
        launch().run { assertEquals(getString(R.string.quest_detected_notice), notice()) }
    }

    @Test
    fun keyOnlyStartsStartupLoadingInKeyOnlyMode() = launch().run {
        btnKeyOnly.performClick()
        assertTrue(started(StartupLoadingActivity::class.java).getBooleanExtra("is_key_only", false))
    }

    @Test
    fun googleSignInStartsStartupLoadingAndIsRemembered() {
        launch().run {
            // The account is added after launch, so it only has to exist by the time the button is
            // clicked.
            shadowOf(AccountManager.get(this)).addAccount(Account("me@gmail.com", "com.google"))
            btn.performClick()
            assertFalse(started(StartupLoadingActivity::class.java).hasExtra("is_key_only"))
        }
        // The first sign-in was saved in shared preferences, so this fresh launch goes straight to
        // MainActivity with a fade.
        val flags = launch().started(MainActivity::class.java, R.anim.fade_in).flags
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, flags)
    }

    @Test
    fun failedGoogleSignInToastsWhyAndUnlocks() = launch().run {
        btn.performClick()
        // No account was added, so the stub fails with the reason quoted here.
        assertEquals(getString(R.string.sign_in_failed, "no Google account"), ShadowToast.getTextOfLatestToast())
        assertTrue(btn.isEnabled && !progress.isShown && !isFinishing)
    }
}
