/*
 * Holds one FirebaseAuth built from the given context and passes Google sign-in straight to it,
 * callbacks unchanged.
 */
package account

import android.app.Activity
import android.content.Context
import com.google.firebase.auth.FirebaseAuth

class AuthManager(context: Context) {

    val firebaseAuth = FirebaseAuth(context)

    fun signInWithGoogle(activity: Activity, onSuccess: () -> Unit, onFailure: (String) -> Unit) =
        firebaseAuth.signInWithGoogle(activity, onSuccess, onFailure)
}
