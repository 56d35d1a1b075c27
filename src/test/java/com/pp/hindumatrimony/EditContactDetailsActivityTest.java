/*
 * Tests the contact details editor for a logged-in member. It covers field validation, the save
 * that the server checks against the member's password, and the save by one-time code after a
 * country is picked. setUp starts the backend, adds and stores the member, builds the activity and
 * looks up the four input fields. expectError fills the fields, taps Save and compares one field's
 * error.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import api.MatrimonyDatabase;
import com.pp.hindumatrimony.countrycodepicker.CountryCodePicker;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditContactDetailsActivityTest {
    String me;
    EditContactDetailsActivity activity;
    EditText mobile, email, password, code;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_gender", "Male");
        Backend.storeLogin(me);
        activity = Robolectric.buildActivity(EditContactDetailsActivity.class).setup().get();
        mobile = activity.findViewById(R.id.etMemberMobile);
        email = activity.findViewById(R.id.etMemberEmail);
        password = activity.findViewById(R.id.etMemberPassword);
        code = activity.findViewById(R.id.etVerificationCode);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private void expectError(String mobileText, String emailText, String passwordText, EditText field, String error) {
        mobile.setText(mobileText);
        email.setText(emailText);
        password.setText(passwordText);
        activity.findViewById(R.id.btnSave).performClick();
        // "" + getError() turns a missing error into "null", so passing "null" asserts that the
        // field has no error, and the same helper can submit valid input.
        assertEquals(error, "" + field.getError());
    }

    @Test
    public void savesWithPasswordOnServerAndLocally() {
        List<String> urls = new ArrayList<>();
        // The recording client collects every requested URL, and the last assertion uses them to
        // check that neither password ever appears in a URL.
        activity.apiClient = SignUpActivityTest.recording(urls);
        // The mobile field starts filled with the number from the stored login.
        assertEquals(Backend.server.member(me).get("member_mobile"), mobile.getText().toString());
        expectError("", "a@b.in", "secret1", mobile, "Enter mobile number");
        expectError("12", "a@b.in", "secret1", mobile, "Enter valid mobile number");
        expectError("9123456789", "", "secret1", email, "Enter email address");
        expectError("9123456789", "ab.in", "secret1", email, "Incorrect email");
        expectError("9123456789", "a@b.in", "", password, "Enter password");
        expectError("9123456789", "a@b.in", "abc", password, "Enter min 5 characters");

        // A wrong password passes every local check, so the server's refusal is shown only as a
        // toast.
        expectError("9123456789", "a@b.in", "wrong1", password, "null");
        Backend.await("refusal", () -> ShadowToast.showedToast("Failed to update contact details, Please check entered data"));

        expectError("9123456789", "a@b.in", "secret1", password, "null");
        Backend.await("update", () -> activity.isFinishing());
        assertEquals("Contact details successfully updated", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = Backend.server.member(me);
        assertEquals("9123456789", stored.get("member_mobile"));
        assertEquals("a@b.in", stored.get("member_email"));
        MatrimonyDatabase db = new MatrimonyDatabase(RuntimeEnvironment.getApplication());
        assertEquals("9123456789", db.getMemberMobile());
        assertEquals("a@b.in", db.getMemberEmail());
        // Printing the URL list as the message shows every request when the check fails.
        assertTrue(urls.toString(), urls.stream().noneMatch(url -> url.contains("secret1") || url.contains("wrong1")));
    }

    @Test
    public void savesByOtpInThePickedCountry() {
        // A second member whose mobile number is already taken, for the refusal case.
        String other = Backend.addMember();
        mobile.setText(Backend.server.member(other).get("member_mobile"));
        // Asking for a code first checks with the server that the number is free; on refusal the
        // code section stays hidden.
        activity.findViewById(R.id.tvResendOTP).performClick();
        Backend.await("refusal", () -> ShadowToast.showedToast(
                "Contact number is already used by another account, Please choose different contact number"));
        assertEquals(View.GONE, activity.findViewById(R.id.llVerificationCode).getVisibility());

        ((CountryCodePicker) activity.findViewById(R.id.spCountryCode)).setCountryForPhoneCode(1);
        mobile.setText("2015550123");
        activity.findViewById(R.id.tvResendOTP).performClick();
        // Awaits the six-digit code arriving in the field, which also shows the code section and
        // hides Save.
        Backend.await("code", () -> code.getText().length() == 6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llVerificationCode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());

        String sent = code.getText().toString();
        // Picks a code that is certain to differ from the one sent.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnVerify).performClick();
        Backend.await("wrong code", () -> ShadowToast.showedToast("Invalid code entered..."));
        // A failed verification leaves the server's mobile unchanged: "98" followed by the member
        // id padded to eight digits, so id 7 gives 9800000007.
        assertEquals("98" + String.format("%08d", Integer.parseInt(me)), Backend.server.member(me).get("member_mobile"));

        code.setText(sent);
        activity.findViewById(R.id.btnVerify).performClick();
        Backend.await("update", () -> activity.isFinishing());
        assertEquals("Contact details successfully updated", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = Backend.server.member(me);
        assertEquals("1", stored.get("member_country_code"));
        assertEquals("2015550123", stored.get("member_mobile"));
        assertEquals("1", new MatrimonyDatabase(RuntimeEnvironment.getApplication()).getMemberCountryCode());
    }

    @Test
    public void savesByOtpWhenTheNumberIsVerifiedInstantly() {
        // This static flag makes verification finish without any code being entered; the finally
        // block restores it so later tests see the default.
        PhoneAuthProvider.verifyInstantly = true;
        try {
            mobile.setText("9123456789");
            activity.findViewById(R.id.tvResendOTP).performClick();
            Backend.await("update", () -> activity.isFinishing());
        } finally {
            PhoneAuthProvider.verifyInstantly = false;
        }
        assertEquals("9123456789", Backend.server.member(me).get("member_mobile"));
    }
}
