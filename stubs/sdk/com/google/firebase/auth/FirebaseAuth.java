// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here).
// signInWithCredential succeeds only for the code PhoneAuthProvider issued for the credential's verification id
// (or a codeless credential of an instant verification), else fails with FirebaseAuthInvalidCredentialsException;
// signOut forgets the signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private PhoneAuthCredential signedIn;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        PhoneAuthCredential phone = credential instanceof PhoneAuthCredential ? (PhoneAuthCredential) credential : null;
        if (phone != null && PhoneAuthProvider.isIssued(phone.verificationId, phone.getSmsCode())) {
            signedIn = phone;
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return source.getTask();
    }

    public void signOut() {
        signedIn = null;
    }
}
