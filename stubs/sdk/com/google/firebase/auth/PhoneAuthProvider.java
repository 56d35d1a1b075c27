// Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth, not served here).
// verifyPhoneNumber issues a new verification id and a random 6-digit code for the number and, as the phone
// would, posts onCodeSent(id, token) and then onVerificationCompleted(credential with that code) on the main Looper.
// With verifyInstantly set, it verifies the number at once as a phone can: it posts only onVerificationCompleted,
// with a credential that carries no SMS code and signs in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> issuedCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Set<String> instantIds = ConcurrentHashMap.newKeySet();
    public static boolean verifyInstantly;

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format("%06d", random.nextInt(1000000));
        issuedCodes.put(verificationId, code);
        if (verifyInstantly) {
            instantIds.add(verificationId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, null));
                }
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
                callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    // True when code is the one issued for verificationId, or code is null and verificationId was verified instantly.
    static boolean isIssued(String verificationId, String code) {
        return verificationId != null && (code != null ? code.equals(issuedCodes.get(verificationId)) : instantIds.contains(verificationId));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
