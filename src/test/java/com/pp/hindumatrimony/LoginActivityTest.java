/*
 * Exercises the login screen under Robolectric against a local backend: password login,
 * one-time-code login, forgot password and the terms and privacy links. Static helpers type into
 * fields, tap views and read field errors, and every test checks outcomes through started intents,
 * toasts, dialogs and the member id kept in the local database. Invalid input is expected to be
 * refused before any request starts, shown by the activity's task fields staying null. A
 * successful login always ends with the dashboard started, the login screen finishing and the
 * member stored locally.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.MatrimonyDatabase;

import com.google.firebase.auth.PhoneAuthProvider;
import com.pp.hindumatrimony.countrycodepicker.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        // Returns null rather than a string when the field has no error.
        return error == null ? null : error.toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void awaitToast(String text) {
        Backend.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the dashboard to be started and checks that the member is stored locally. */
    static void awaitDashboard(Activity a, String memberId) {
        // Peeking waits for the dashboard intent without taking it from the queue; the next line
        // takes it so it can be checked.
        Backend.await("dashboard", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals(memberId, new MatrimonyDatabase(RuntimeEnvironment.getApplication()).getMemberId());
    }

    /** Logs in with mobile and password through the form. */
    static void logIn(LoginActivity a, String mobile, String password) {
        type(a, R.id.etEmail, mobile);
        type(a, R.id.etPassword, password);
        tap(a, R.id.btnLogin);
    }

    static Intent tapSpan(Activity a, int id, String word) {
        TextView text = a.findViewById(id);
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // A span counts as the word's link when it starts at the word's first occurrence; each
            // such span is clicked, and the returned intent is null if none matched.
            if (spanned.getSpanStart(span) == spanned.toString().indexOf(word)) {
                span.onClick(text);
            }
        }
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void launchShowsFormOrSendsStoredMemberToDashboard() {
        LoginActivity a = start();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llVerificationCode).getVisibility());

        // With a login now stored, a second launch skips the form and goes straight to the
        // dashboard.
        Backend.storeLogin(Backend.addMember());
        LoginActivity again = start();
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLoginStoresMemberAndOpensDashboard_refusingBadInput() {
        String id = Backend.addMember("member_name", "Asha");
        String mobile = Backend.server.member(id).get("member_mobile");
        LoginActivity a = start();

        logIn(a, "", "");
        assertEquals("Enter mobile no", error(a, R.id.etEmail));
        // Validation runs in a fixed order: empty mobile, a mobile that is not valid, then empty
        // password, then a password under 5 characters, as the four-character one here shows.
        logIn(a, "x", "secret1");
        assertEquals("Enter valid mobile number", error(a, R.id.etEmail));
        logIn(a, "123", "secret1");
        assertEquals("Enter valid mobile number", error(a, R.id.etEmail));
        logIn(a, mobile, "");
        assertEquals("Enter password", error(a, R.id.etPassword));
        logIn(a, mobile, "1234");
        assertEquals("Enter minimum 5 characters", error(a, R.id.etPassword));
        // No login task is created while any field fails validation.
        assertNull(a.loginTask);

        AlertDialog failed = null;
        // Two failing cases, a wrong password for a known mobile and an unknown mobile, must each
        // show the same failure dialog.
        for (String[] attempt : new String[][]{{mobile, "wrong1"}, {"9123456780", "secret1"}}) {
            AlertDialog previous = failed;
            logIn(a, attempt[0], attempt[1]);
            // The wait compares against the dialog from the previous attempt so it only ends when
            // a new dialog appears.
            Backend.await("failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
            failed = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(failed.isShowing());
            assertEquals("Authentication Failed", shadowOf(failed).getTitle().toString());
            failed.dismiss();
        }
        assertNull(shadowOf(a).getNextStartedActivity());

        logIn(a, mobile, "secret1");
        awaitDashboard(a, id);
    }

    @Test
    public void otpLoginFillsCodeAndVerifies_refusingWrongCode() {
        String id = Backend.addMember();
        LoginActivity a = start();
        type(a, R.id.etMobile, Backend.server.member(id).get("member_mobile"));
        tap(a, R.id.btnOTPLogin);

        EditText codeEdit = a.findViewById(R.id.etVerificationCode);
        // The backend fills the six-digit code into the field by itself; waiting on its length
        // shows the code step has begun.
        Backend.await("code filled in", () -> codeEdit.getText().length() == 6);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llVerificationCode).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnOTPLogin).getVisibility());

        String code = codeEdit.getText().toString();
        // Picks a six-digit code sure to differ from the real one, so the first verify must fail.
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        tap(a, R.id.btnVerify);
        awaitToast("Invalid code entered...");
        assertNull(shadowOf(a).getNextStartedActivity());

        codeEdit.setText(code);
        tap(a, R.id.btnVerify);
        awaitDashboard(a, id);
    }

    @Test
    public void otpLoginCompletesWhenTheNumberIsVerifiedInstantly() {
        String id = Backend.addMember();
        LoginActivity a = start();
        // The flag is static and shared, so it is reset in finally to keep later tests on the
        // normal code flow; while set, verification completes without any code being entered.
        PhoneAuthProvider.verifyInstantly = true;
        try {
            type(a, R.id.etMobile, Backend.server.member(id).get("member_mobile"));
            tap(a, R.id.btnOTPLogin);
            awaitDashboard(a, id);
        } finally {
            PhoneAuthProvider.verifyInstantly = false;
        }
    }

    @Test
    public void forgotPasswordAnswersByMobile() {
        String mobile = Backend.server.member(Backend.addMember()).get("member_mobile");
        LoginActivity a = start();
        tap(a, R.id.tvForgotPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText mobileEdit = dialog.findViewById(R.id.etMobileNumber);

        // Three digits fail local validation, so no request task is created.
        mobileEdit.setText("987");
        dialog.findViewById(R.id.btnSendPassword).performClick();
        assertEquals("Enter valid mobile number", mobileEdit.getError().toString());
        assertNull(a.forgotPasswordTask);

        // An unknown number reaches the server, which refuses it, and the dialog stays open for
        // another try.
        mobileEdit.setText("9123456780");
        dialog.findViewById(R.id.btnSendPassword).performClick();
        awaitToast("Verification failed");
        assertTrue(dialog.isShowing());

        mobileEdit.setText(mobile);
        dialog.findViewById(R.id.btnSendPassword).performClick();
        awaitToast("Password is sent on your email address");
        assertFalse(dialog.isShowing());

        // A member with a different country code checks that the selected code, not a default, is
        // sent with the number. The test keeps using the first dialog object, so it relies on the
        // activity showing that same instance again.
        Backend.addMember("member_country_code", "65", "member_mobile", "81234567");
        tap(a, R.id.tvForgotPassword);
        ((CountryCodePicker) dialog.findViewById(R.id.spCountryCode)).setCountryForPhoneCode(65);
        mobileEdit.setText("81234567");
        // The success toast already shows the expected text, so it is cleared to make the wait
        // below see only the new one.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnSendPassword).performClick();
        awaitToast("Password is sent on your email address");
    }

    @Test
    public void termsAndPrivacyOpenWebPages_onLoginAndSignUp() {
        LoginActivity a = start();
        tap(a, R.id.tvSignUp);
        Intent signUp = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();

        // Each row holds the link word, the page opened from login and the page opened from
        // sign-up; the two screens use different addresses for the same title.
        String[][] expected = {
                {"Terms & Conditions", "https://portal.example/termsandconditions.php", "https://portal.example/app/termsandconditions.php"},
                {"Privacy Policy", "https://www.portal.example/privacypolicy.php", "https://www.portal.example/app/privacypolicy.php"}};
        for (String[] page : expected) {
            Intent login = tapSpan(a, R.id.tvTerms, page[0]);
            Intent signUpPage = tapSpan(s, R.id.tvTerms, page[0]);
            for (Intent intent : new Intent[]{login, signUpPage}) {
                assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(page[0], intent.getStringExtra("title"));
            }
            assertEquals(page[1], login.getStringExtra("url"));
            assertEquals(page[2], signUpPage.getStringExtra("url"));
        }
    }
}
