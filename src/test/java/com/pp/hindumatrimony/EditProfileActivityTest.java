/*
 * Drives the profile editor end to end under Robolectric against a local backend. Each test logs a
 * member in, opens My Profile from the dashboard drawer, taps a section heading to start the
 * editor with the intent the dashboard recorded, then fills fields, checks validation errors and
 * saves. Saving hands the editor's result back to the dashboard so the profile refreshes, and the
 * test then reads both the shown text and the value the server stored. The helpers share the
 * fields below and must run in order: start, then open, then pick or save.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import app.fragments.MyProfileFragment;
import com.google.android.material.navigation.NavigationView;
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
public class EditProfileActivityTest {
    /**
     * Id of the logged-in member, used to read back what the server stored.
     */
    String me;
    DashboardActivity dashboard;
    /**
     * Intent the dashboard started for the editor, kept so save can return the editor's result
     * against the same request.
     */
    Intent request;
    /**
     * Editor built by the latest open call; text, pick and save all act on it.
     */
    EditProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test needs the backend running before any activity is built, and stopped
        // afterwards so tests do not share server state.
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Logs in a member with these fields and opens My Profile from the drawer. */
    void start(String... fields) {
        // Fields are key/value pairs passed straight to Backend.addMember, such as a gender key
        // followed by its value.
        me = Backend.addMember(fields);
        Backend.storeLogin(me);
        // The stored login makes the dashboard open as this member; selecting the drawer's edit
        // profile item on the next line swaps My Profile into the fragment container.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_profile, 0);
        // The profile loads asynchronously, so the test waits until the fragment has a view and
        // the member name is filled before any heading is tapped.
        Backend.await("my profile", () -> profile() != null && shown(R.id.tvMemberName).length() > 0);
    }

    Fragment profile() {
        Fragment f = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null until the container holds a My Profile fragment with a view, so wait
        // conditions can poll it without failing.
        return f instanceof MyProfileFragment && f.getView() != null ? f : null;
    }

    String shown(int id) {
        return ((TextView) profile().getView().findViewById(id)).getText().toString();
    }

    /** Taps a section heading on My Profile and starts the editor with the intent it started. */
    void open(int heading) {
        profile().getView().findViewById(heading).performClick();
        // Robolectric records rather than launches started activities, so the intent is taken from
        // the dashboard's shadow and the editor is built from it by hand.
        request = shadowOf(dashboard).getNextStartedActivity();
        activity = Robolectric.buildActivity(EditProfileActivity.class, request).setup().get();
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Taps a picker and, once the list holds it, the row with that name. */
    void pick(int id, String name) {
        text(id).performClick();
        choose(name);
    }

    void choose(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        // One-element array because the lambda cannot assign a local; it carries the found row
        // index out of the wait.
        int[] at = {-1};
        // Options can arrive after the dialog opens, so the loop rescans the adapter on each poll
        // until a row's name matches exactly.
        Backend.await(name, () -> {
            ListAdapter a = list.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (((OptionItem) a.getItem(i)).getName().equals(name)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list, at[0], at[0]);
    }

    /** Saves, hands the result back to My Profile and waits until it shows the new value. */
    void save(int view, String shows) {
        text(R.id.btnSave).performClick();
        // The editor finishes only after the server accepts the update, so finishing marks the end
        // of the save.
        Backend.await("save", () -> activity.isFinishing());
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric does not route results between activities, so the editor's result intent is
        // delivered to the dashboard as if the editor returned.
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Backend.await(shows, () -> shows.equals(shown(view)));
    }

    String stored(String key) {
        return Backend.server.member(me).get(key);
    }

    String error(int id) {
        // Concatenation turns a missing error into the text "null", so assertions compare strings
        // without a null check.
        return "" + text(id).getError();
    }

    @Test
    public void savesAboutMeAndAboutFamily() {
        start();
        open(R.id.tvFewWordsAbout);
        assertEquals("About Member", activity.getTitle());
        EditText about = activity.findViewById(R.id.etAboutYou);
        assertEquals(shown(R.id.tvMemberAbout), about.getText().toString());
        // Whitespace alone fails as empty, so the text is evidently trimmed before the emptiness
        // check.
        about.setText("  ");
        text(R.id.btnSave).performClick();
        assertEquals("Enter about member", error(R.id.etAboutYou));
        // This text is shorter than 50 characters, so the minimum-length message replaces the
        // empty one.
        about.setText("Too short to say much.");
        text(R.id.btnSave).performClick();
        assertEquals("Enter min 50 characters about member", error(R.id.etAboutYou));
        // Longer than 50 characters, so it passes both checks.
        String words = "I teach music, read a lot and like long walks & quiet evenings at home.";
        about.setText(words);
        save(R.id.tvMemberAbout, words);
        assertEquals(words, stored("member_about"));

        open(R.id.tvAboutFamily);
        ((EditText) activity.findViewById(R.id.etAboutFamily)).setText("Parents and one sister, living in Pune.");
        save(R.id.tvMemberAboutFamily, "Parents and one sister, living in Pune.");
        assertEquals("Parents and one sister, living in Pune.", stored("member_about_family"));
    }

    @Test
    public void savesBasicDetailsAndTheNameReachesTheDrawer() {
        // The stored name is set so the editor's prefill can be checked against a known value.
        start("member_gender", "Male", "member_name", "Ravi");
        open(R.id.tvBasicDetails);
        EditText name = activity.findViewById(R.id.etName);
        assertEquals("Ravi", name.getText().toString());
        assertEquals("5 ft 6 in", text(R.id.tvHeight).getText().toString());
        // The children row stays hidden until a marital status other than the initial one is
        // picked.
        assertEquals(View.GONE, activity.findViewById(R.id.llChildren).getVisibility());
        name.setText(" ");
        text(R.id.btnSave).performClick();
        assertEquals("Enter name", error(R.id.etName));

        name.setText("Ravi Kumar");
        pick(R.id.tvHeight, "5 ft 10 in");
        pick(R.id.tvWeight, "72 Kg");
        pick(R.id.tvMaritalStatus, "Divorced");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llChildren).getVisibility());
        // The living-with row appears only once a number of children is chosen, one step after the
        // children row.
        assertEquals(View.GONE, activity.findViewById(R.id.llChildrenLivingWith).getVisibility());
        pick(R.id.tvNumberofChildren, "1 Child");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llChildrenLivingWith).getVisibility());
        activity.findViewById(R.id.rbYes).performClick();
        pick(R.id.tvBodyType, "Athletic");
        pick(R.id.tvEatingHabits, "Vegetarian");
        text(R.id.tvDateofBirth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 here is shown as 5 in the "17-5-1990" text
        // checked below.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's callback is posted to the main looper, which must be idled before the field
        // shows the new date.
        shadowOf(Looper.getMainLooper()).idle();
        String age = text(R.id.tvDateofBirth).getText().toString();
        // Only the date suffix is checked because the age before it depends on the current day.
        assertTrue(age, age.endsWith(" Years / 17-5-1990"));
        save(R.id.tvMemberName, "Ravi Kumar");

        assertEquals("5 ft 10 in|72 Kg|Divorced|1 Child|Yes|Athletic|Vegetarian|" + age, shown(R.id.tvMemberHeight) + "|"
                + shown(R.id.tvMemberWeight) + "|" + shown(R.id.tvMemberMaritalStatus) + "|" + shown(R.id.tvMemberChildren) + "|"
                + shown(R.id.tvMemberChildrenLivingWith) + "|" + shown(R.id.tvMemberBodyType) + "|"
                + shown(R.id.tvMemberEatingHabits) + "|" + shown(R.id.tvMemberAge));
        // The server keeps numeric values, not the labels the screen shows.
        assertEquals("22", stored("member_height"));
        assertEquals("72", stored("member_weight"));
        // A fresh dashboard reads the saved name from stored state, showing the drawer header
        // picks up the edit beyond the dashboard that did the save.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        NavigationView drawer = again.findViewById(R.id.nav_view);
        assertEquals("Ravi Kumar", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tvMemberName)).getText().toString());
    }

    @Test
    public void savesReligiousInformationWithCasteAndSubcasteLists() {
        start();
        open(R.id.tvReligiousInformation);
        assertEquals("Brahmin", text(R.id.tvCaste).getText().toString());
        // Subcastes for the member's caste load asynchronously; the wait holds until all three are
        // in the editor's list.
        Backend.await("subcastes of Brahmin", () -> activity.subCasteOptions.size() == 3);
        assertEquals(View.VISIBLE, text(R.id.tvSubCaste).getVisibility());
        assertEquals("Iyer", text(R.id.tvSubCaste).getText().toString());

        pick(R.id.tvCaste, "Maratha");
        // Picking a caste opens its subcaste list straight away, so the row is chosen without
        // tapping the subcaste field.
        choose("Kunbi");
        pick(R.id.tvStar, "Rohini");
        pick(R.id.tvDosham, "Yes");
        text(R.id.tvDoshamDetails).performClick();
        // The dosham details list is multi-select: checking rows 0 and 3 and tapping done joins
        // their names with ", ", giving "Manglik, Rahu Dosh".
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbOptionSubtitle)).performClick();
        ((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.cbOptionSubtitle)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).performClick();
        assertEquals("Manglik, Rahu Dosh", text(R.id.tvDoshamDetails).getText().toString());
        save(R.id.tvMemberCaste, "Maratha");
        assertEquals("Kunbi|Rohini|Manglik, Rahu Dosh", shown(R.id.tvMemberSubcaste) + "|" + shown(R.id.tvMemberStar) + "|"
                + shown(R.id.tvMemberDosham));
        assertEquals("4", stored("member_caste"));

        // a caste without subcastes asks for the subcaste as text
        open(R.id.tvReligiousInformation);
        // Vaishya has no subcaste list, so the editor swaps the picker for a text field that must
        // not be left empty.
        pick(R.id.tvCaste, "Vaishya");
        Backend.await("free-text subcaste", () -> activity.findViewById(R.id.etSubCaste).getVisibility() == View.VISIBLE);
        EditText subcaste = activity.findViewById(R.id.etSubCaste);
        subcaste.setText("");
        text(R.id.btnSave).performClick();
        assertEquals("Enter subcaste", error(R.id.etSubCaste));
        subcaste.setText("Agarwal");
        save(R.id.tvMemberSubcaste, "Agarwal");
        assertEquals("Vaishya", shown(R.id.tvMemberCaste));
    }

    @Test
    public void savesProfessionalInformation() {
        // Blank employment and income make both required-field errors appear in order, the first
        // blocking the second.
        start("member_employed_in", "", "member_annual_income", "");
        open(R.id.tvProfessionalInformation);
        assertEquals("Software Engineer", text(R.id.tvOccupation).getText().toString());
        text(R.id.btnSave).performClick();
        assertEquals("Select member employed in", error(R.id.tvEmployedIn));
        pick(R.id.tvEmployedIn, "Government");
        text(R.id.btnSave).performClick();
        assertEquals("Enter annual income", error(R.id.etAnnualIncome));

        pick(R.id.tvOccupation, "Student");
        // Choosing Student hides the occupation details block.
        assertEquals(View.GONE, activity.findViewById(R.id.llOccupationDetails).getVisibility());
        pick(R.id.tvEducation, "M.Sc");
        ((EditText) activity.findViewById(R.id.etCollegeInstitution)).setText("Fergusson College");
        save(R.id.tvMemberOccupation, "Student");
        assertEquals("M.Sc|Fergusson College", shown(R.id.tvMemberEducationCategory) + "|" + shown(R.id.tvMemberCollegeInstitution));
        assertEquals(View.GONE, profile().getView().findViewById(R.id.llAnnualIncome).getVisibility());
        // After a Student save the income row is hidden on the profile and the server holds 0
        // income while employment stays empty.
        assertEquals("0", stored("member_annual_income"));
        assertEquals("", stored("member_employed_in"));
    }

    @Test
    public void savesLocationWithCountryStateCityAndCitizenshipLists() {
        start();
        open(R.id.tvLocation);
        // The editor opens prefilled with the member's stored country, state, city and
        // citizenship.
        assertEquals("India|Maharashtra|Mumbai|India", text(R.id.tvCountry).getText() + "|" + text(R.id.tvState).getText() + "|"
                + text(R.id.tvCity).getText() + "|" + text(R.id.tvCitizenship).getText());
        // Residential status stays hidden while citizenship matches the country.
        assertEquals(View.GONE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        pick(R.id.tvCountry, "United States");
        // Picking a country opens its state list, and picking a state opens its city list, so each
        // is chosen without another tap.
        choose("California");
        choose("Los Angeles");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        text(R.id.btnSave).performClick();
        assertEquals("Select residential status", error(R.id.tvResidentialStatus));
        pick(R.id.tvResidentialStatus, "Work Permit");
        save(R.id.tvMemberCountry, "United States");
        assertEquals("California|Los Angeles|India|Work Permit", shown(R.id.tvMemberState) + "|" + shown(R.id.tvMemberCity) + "|"
                + shown(R.id.tvMemberCitizenship) + "|" + shown(R.id.tvMemberResidentialStatus));

        // living abroad, the residential status row shows on opening; a citizenship of the country hides it
        open(R.id.tvLocation);
        // Reopening with a foreign country and Indian citizenship shows the row at once with the
        // saved status.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        assertEquals("Work Permit", text(R.id.tvResidentialStatus).getText().toString());
        pick(R.id.tvCitizenship, "United States");
        // Citizenship now equals the country, so the row hides again.
        assertEquals(View.GONE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        save(R.id.tvMemberCitizenship, "United States");
        assertEquals("2", stored("member_citizenship"));
    }

    @Test
    public void savesFamilyDetails() {
        // A blank ancestral origin makes the required-field error appear on the first save.
        start("member_ancestral_origin", "");
        open(R.id.tvFamilyDetails);
        assertEquals(View.GONE, activity.findViewById(R.id.llBrothersMarried).getVisibility());
        text(R.id.btnSave).performClick();
        assertEquals("Select ancestral origin", error(R.id.tvAncestralOrigin));
        // Others reveals a text field that must then be filled before save succeeds.
        pick(R.id.tvAncestralOrigin, "Others");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAncestralOrigin).getVisibility());
        text(R.id.btnSave).performClick();
        assertEquals("Enter ancestral origin", error(R.id.etAncestralOrigin));
        ((EditText) activity.findViewById(R.id.etAncestralOrigin)).setText("Udupi");
        pick(R.id.tvNoofBrothers, "2");
        // The brothers-married row appears once the number of brothers is above zero.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBrothersMarried).getVisibility());
        pick(R.id.tvBrothersMarried, "1");
        pick(R.id.tvFamilyType, "Nuclear family");
        pick(R.id.tvFathersOccupation, "Retired");
        save(R.id.tvMemberAncestralOrigin, "Udupi");
        assertEquals("2|1|Nuclear family|Retired", shown(R.id.tvMemberBrothers) + "|" + shown(R.id.tvMemberBrothersMarried) + "|"
                + shown(R.id.tvMemberFamilyType) + "|" + shown(R.id.tvMemberFathersOccupation));
        // The server keeps Others as the origin while the profile shows the typed text.
        assertEquals("Others", stored("member_ancestral_origin"));
    }
}
