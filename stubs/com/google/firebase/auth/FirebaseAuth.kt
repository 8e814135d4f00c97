// Stand-in for Firebase Authentication with Google sign-in: keeps the device's Google account as the session.
package com.google.firebase.auth

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context

class FirebaseAuth(context: Context) {

    private val session = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE)

    /**
     * Gives the stored account name as a String, where Firebase gives a FirebaseUser or null.
     */
    val currentUser get() = session.getString("user", null)

    fun signInWithGoogle(activity: Activity, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val account = AccountManager.get(activity).getAccountsByType("com.google").firstOrNull()
            ?: return onFailure("no Google account")
        session.edit().putString("user", account.name).apply()
        onSuccess()
    }
}
