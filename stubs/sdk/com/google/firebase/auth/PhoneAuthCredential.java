// Stand-in for com.google.firebase.auth.PhoneAuthCredential (firebase-auth, not served here).
package com.google.firebase.auth;

/**
 * Pairs a verification id with its SMS code.
 */
public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
