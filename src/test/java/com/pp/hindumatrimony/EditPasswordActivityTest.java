package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import api.AppUtils;
import api.HttpClient;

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
        assertEquals("(+91) " + m.get("member_mobile"), ((EditText) activity.findViewById(R.id.etMemberMobile)).getText().toString());

        String[][] cases = {{"", "", "p", "Enter password"}, {"abc", "", "p", "Enter min 5 characters"},
                {"newpass", "", "c", "Enter password"}, {"newpass", "abc", "c", "Enter min 5 characters"},
                {"newpass", "newpas2", "c", "Passwords are not matching"}};
        for (String[] c : cases) {
            password.setText(c[0]);
            confirm.setText(c[1]);
            activity.findViewById(R.id.btnSave).performClick();
            assertEquals(c[3], "" + (c[2].equals("p") ? password : confirm).getError());
        }
        assertEquals("secret1", Backend.server.member(me).get("member_password"));

        confirm.setText("newpass");
        activity.findViewById(R.id.btnSave).performClick();
        Backend.await("update", () -> activity.isFinishing());
        assertEquals("Your password successfully updated", ShadowToast.getTextOfLatestToast());
        String login = AppUtils.actsUrlVersioned + "action=member_login_with_mobile_no&member_country_code=91&member_mobile="
                + m.get("member_mobile") + "&member_password=";
        assertTrue(new HttpClient().get(login + "newpass").contains("\"result\":\"true\""));
        assertTrue(new HttpClient().get(login + "secret1").contains("\"result\":\"false\""));
    }
}
