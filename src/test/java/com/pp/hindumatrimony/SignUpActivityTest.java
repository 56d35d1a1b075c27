/*
 * Robolectric tests that walk SignUpActivity through its three steps: basic details, background,
 * and other details. After a field is left empty or too short, the tests check the error that
 * Continue shows, then check what the backend stored. Helpers tap a picker, wait for its
 * server-loaded rows in the activity's shared option list and click a named row; they also set
 * spinners and wrap the HttpClient to record every request URL. One test registers a member and
 * then logs in with the new mobile and password. The other covers a country without states and a
 * registration refused for a mobile already in use.
 */
package com.pp.hindumatrimony;

import static com.pp.hindumatrimony.LoginActivityTest.error;
import static com.pp.hindumatrimony.LoginActivityTest.tap;
import static com.pp.hindumatrimony.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.HttpClient;

import model.OptionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Linear search by OptionItem name; returns -1 while the row has not loaded yet, and assumes
     * every adapter item is an OptionItem.
     */
    static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((OptionItem) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a picker field and then the named row of the option list (once the list holds it). */
    static void pick(SignUpActivity a, int field, String name) {
        // Field 0 means no tap: the app has already opened the next list itself, such as subcastes
        // after a caste or states after a country.
        if (field != 0) {
            tap(a, field);
        }
        ListView list = a.optionsList;
        // Options come from the server, so the click waits until the named row is in the list.
        Backend.await("option " + name, () -> indexOf(list, name) >= 0);
        int i = indexOf(list, name);
        // A freshly built row view is passed, so the click handler gets a view bound to that item.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
    }

    /** An HttpClient that notes the URL of each request it sends. */
    static HttpClient recording(List<String> urls) {
        // Records each URL, then lets the real client send the request; only get and post calls
        // are recorded.
        return new HttpClient() {
            @Override
            public String get(String url) {
                urls.add(url);
                return super.get(url);
            }

            @Override
            public String post(String url, Map<String, String> params) {
                urls.add(url);
                return super.post(url, params);
            }
        };
    }

    @Test
    public void threeStepsRegisterMemberWhoThenLogsIn_refusingIncompleteSteps() {
        LoginActivity login = LoginActivityTest.start();
        tap(login, R.id.tvSignUp);
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        List<String> urls = new ArrayList<>();
        // Set after setup, so requests made while the activity was being created are not recorded.
        a.httpClient = recording(urls);

        // Step 0: basic details
        pick(a, R.id.tvProfileFor, "Myself");
        // Continue with the name still empty must stop at the name check.
        tap(a, R.id.btnContinue);
        assertEquals("Enter name", error(a, R.id.etName));
        type(a, R.id.etName, "Ravi Kumar");
        tap(a, R.id.rbMale);
        tap(a, R.id.tvDateofBirth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May: 20 May 1994.
        date.updateDate(1994, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(a, R.id.tvMotherTongue, "Hindi");
        type(a, R.id.etMobileNumber, "9876543210");
        type(a, R.id.etEmail, "ravi@example.com");
        type(a, R.id.etPassword, "abc");
        tap(a, R.id.cbTerms);
        tap(a, R.id.btnContinue);
        // "abc" has 3 characters, below the minimum of 5.
        assertEquals("Enter min 5 characters", error(a, R.id.etPassword));
        type(a, R.id.etPassword, "ravi123");
        tap(a, R.id.btnContinue);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBackgroundInfo).getVisibility());

        // Step 1: background, lists from the server
        select(a, R.id.spMaritalStatus, 1);
        select(a, R.id.spDosham, 2);
        tap(a, R.id.btnContinue);
        assertEquals("Select caste", error(a, R.id.tvCaste));
        pick(a, R.id.tvCaste, "Brahmin");
        pick(a, 0, "Iyer");
        // First picks United States with a state, city and citizenship, then switches the country
        // to India.
        pick(a, R.id.tvCountry, "United States");
        pick(a, 0, "California");
        pick(a, 0, "Los Angeles");
        pick(a, R.id.tvCitizenship, "United States");
        pick(a, R.id.tvCountry, "India");
        pick(a, 0, "Maharashtra");
        pick(a, 0, "Mumbai");
        // Choosing India hides the citizenship row, and the earlier United States choice is
        // dropped: member_citizenship is stored empty.
        assertEquals(View.GONE, a.findViewById(R.id.llCitizenship).getVisibility());
        tap(a, R.id.btnContinue);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llOtherInfo).getVisibility());

        // Step 2: other details
        pick(a, R.id.tvHeight, "4 ft 10 in");
        pick(a, R.id.tvEducation, "BCA");
        pick(a, R.id.tvOccupation, "Librarian");
        pick(a, R.id.tvEmployedIn, "Private");
        type(a, R.id.etAnnualIncome, "400000");
        select(a, R.id.spFamilyStatus, 1);
        tap(a, R.id.rbNuclear);
        select(a, R.id.spFamilyValues, 2);
        tap(a, R.id.btnContinue);
        assertEquals("Select ancestral origin", error(a, R.id.tvAncestralOrigin));
        // "Others" needs the free-text origin typed next; that text is what gets stored.
        pick(a, R.id.tvAncestralOrigin, "Others");
        type(a, R.id.etAncestralOrigin, "Konkan");
        // The app pre-fills the about text from earlier answers, including the city and state
        // chosen in step 1.
        String about = a.aboutEdit.getText().toString();
        assertTrue(about, about.contains("from Mumbai, Maharashtra"));
        type(a, R.id.etAboutYou, "Too short");
        tap(a, R.id.btnContinue);
        assertEquals("Enter min 50 characters about member", error(a, R.id.etAboutYou));
        // Restores the pre-filled text, which is long enough to pass the 50-character check.
        type(a, R.id.etAboutYou, about);
        tap(a, R.id.btnContinue);
        // Registration is asynchronous; the activity finishes only after the backend accepts it.
        Backend.await("registration", a::isFinishing);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The password may appear in no URL, so it must travel in a request body.
        assertTrue(urls.toString(), urls.stream().noneMatch(url -> url.contains("ravi123")));

        // The backend started empty in setUp, so the new member is the first it creates, id "1".
        Map<String, String> m = Backend.server.member("1");
        // Caste, country, state and city are stored as ids rather than names; religion and country
        // code are stored though the test never entered them.
        String[][] stored = {{"member_name", "Ravi Kumar"}, {"member_gender", "Male"}, {"member_religion", "Hindu"},
                {"member_mother_tongue", "Hindi"}, {"member_country_code", "91"}, {"member_mobile", "9876543210"},
                {"member_marital_status", "Never married"}, {"member_dosham", "No"}, {"member_caste", "1"},
                {"member_subcaste", "Iyer"}, {"member_country", "1"}, {"member_state", "1"}, {"member_city", "1"}, {"member_citizenship", ""},
                {"member_height", "10"}, {"member_occupation", "Librarian"}, {"member_family_type", "Nuclear"},
                {"member_family_values", "Traditional"}, {"member_ancestral_origin", "Konkan"}, {"member_about", about}};
        for (String[] field : stored) {
            assertEquals(field[0], field[1], m.get(field[0]));
        }

        // Proves the stored mobile and password work for a real login that opens member 1's
        // dashboard.
        LoginActivityTest.logIn(login, "9876543210", "ravi123");
        LoginActivityTest.awaitDashboard(login, "1");
    }

    @Test
    public void countryWithoutStatesNeedsNone_andRefusedRegistrationIsShown() {
        // Creates another member and reuses its mobile, so the backend refuses this registration.
        String used = Backend.server.member(Backend.addMember()).get("member_mobile");
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        pick(a, R.id.tvProfileFor, "Myself");
        type(a, R.id.etName, "Asha Rao");
        tap(a, R.id.rbFemale);
        tap(a, R.id.tvDateofBirth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1996, 7, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(a, R.id.tvMotherTongue, "Kannada");
        type(a, R.id.etMobileNumber, used);
        type(a, R.id.etEmail, "asha@example.com");
        type(a, R.id.etPassword, "asha123");
        tap(a, R.id.cbTerms);
        tap(a, R.id.btnContinue);

        select(a, R.id.spMaritalStatus, 1);
        select(a, R.id.spDosham, 2);
        pick(a, R.id.tvCaste, "Brahmin");
        pick(a, 0, "Iyer");
        pick(a, R.id.tvCountry, "India");
        pick(a, 0, "Karnataka");
        pick(a, 0, "Mysuru");
        pick(a, R.id.tvCountry, "Singapore");
        // Singapore has no states, so the app closes the options dialog instead of offering a
        // state list.
        Backend.await("states", () -> !a.optionsDialog.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.llState).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llCity).getVisibility());
        // With a country other than India, the citizenship and residential status fields are
        // filled before continuing.
        pick(a, R.id.tvCitizenship, "India");
        select(a, R.id.spResidentialStatus, 1);
        tap(a, R.id.btnContinue);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llOtherInfo).getVisibility());

        pick(a, R.id.tvHeight, "5 ft 2 in");
        pick(a, R.id.tvEducation, "B.Sc");
        pick(a, R.id.tvOccupation, "Student");
        select(a, R.id.spFamilyStatus, 1);
        tap(a, R.id.rbJoint);
        select(a, R.id.spFamilyValues, 1);
        pick(a, R.id.tvAncestralOrigin, "Punjab");
        // No about text is typed, so the pre-filled text is submitted.
        tap(a, R.id.btnContinue);
        Backend.await("refusal", () -> ShadowToast.showedToast("Failed to register, Please check entered data"));
        // After the refusal the activity stays open, so the member can correct the data.
        assertFalse(a.isFinishing());
    }
}
