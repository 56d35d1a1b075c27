/*
 * Tests the password editor: a series of invalid inputs each put an error on the expected field
 * and never reach the server. A valid change then finishes the activity. Logging in with the new
 * password after the stored login is cleared proves the server accepted it.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import api.MatrimonyDatabase;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void checksThenUpdatesPasswordThatThenLogsIn() {
        String me = Backend.addMember();
        Backend.storeLogin(me);
        Map<String, String> m = Backend.server.member(me);
        EditPasswordActivity activity = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.etMemberPassword);
        EditText confirm = activity.findViewById(R.id.etConfirmPassword);
        // The mobile field shows the number with a "(+91) " prefix.
        assertEquals("(+91) " + m.get("member_mobile"), ((EditText) activity.findViewById(R.id.etMemberMobile)).getText().toString());

        // Each case holds the password, the confirmation, the field that gets the error (p for
        // password, c for confirmation) and the error text. Password errors win while the password
        // is invalid, whatever the confirmation holds.
        String[][] cases = {{"", "", "p", "Enter password"}, {"abc", "", "p", "Enter min 5 characters"},
                {"newpass", "", "c", "Enter password"}, {"newpass", "abc", "c", "Enter min 5 characters"},
                {"newpass", "newpas2", "c", "Passwords are not matching"}};
        for (String[] c : cases) {
            password.setText(c[0]);
            confirm.setText(c[1]);
            activity.findViewById(R.id.btnSave).performClick();
            assertEquals(c[3], "" + (c[2].equals("p") ? password : confirm).getError());
        }
        // No invalid attempt changed the server's password, which is still the backend's default
        // for a new member.
        assertEquals("secret1", Backend.server.member(me).get("member_password"));

        // The password still holds "newpass" from the last case, so a matching confirmation makes
        // the form valid.
        confirm.setText("newpass");
        activity.findViewById(R.id.btnSave).performClick();
        Backend.await("update", () -> activity.isFinishing());
        assertEquals("Your password successfully updated", ShadowToast.getTextOfLatestToast());
        // Clears the stored login so the login below runs against the server from an empty state.
        new MatrimonyDatabase(activity).clearLogin();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(m.get("member_mobile"));
        ((EditText) login.findViewById(R.id.etPassword)).setText("newpass");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.await("login", () -> login.isFinishing());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
    }
}
