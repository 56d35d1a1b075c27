/*
 * Checks the My Preferences screen that the dashboard's drawer opens: it shows stored preferences
 * as readable text, opens the editor for each section, and reloads after a save. Each test starts
 * with a fresh Backend holding one logged-in member, built by open(). edit() and save() must be
 * called in pairs: edit() keeps the editor's start intent in request, and save() uses that intent
 * to pass the editor's result back to the dashboard. The last test holds Backend.server locked so
 * the preferences request stays pending while the activity is recreated.
 */
package app.fragments;

import static com.pp.hindumatrimony.EditPreferenceActivityTest.box;
import static com.pp.hindumatrimony.EditPreferenceActivityTest.pick;
import static com.pp.hindumatrimony.EditPreferenceActivityTest.text;
import static com.pp.hindumatrimony.EditPreferenceActivityTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.EditPreferenceActivity;
import com.pp.hindumatrimony.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Preferences as the drawer opens it, and each section edited in the editor it starts. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDetailsFragmentTest {
    /**
     * Set by open() and used by screen(), edit() and save(), so open() must run before any of
     * them.
     */
    DashboardActivity dashboard;
    /**
     * The intent from the most recent edit(); save() hands the result back against it, so each
     * save() belongs to the edit() just before it.
     */
    Intent request;

    /**
     * Each test gets its own Backend, which tearDown stops, so members and logins do not carry
     * over between tests.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Takes alternating key and value arguments for the member's stored fields. It logs that
     * member in, opens preferences from the drawer, and waits until the age row has text, which
     * marks a finished load. It returns the member id.
     */
    String open(String... fields) {
        String me = Backend.addMember(fields);
        Backend.storeLogin(me);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_preferences, 0);
        Backend.await("preferences", () -> screen() != null && shown(R.id.tvMemberPrefAge).length() > 0);
        assertEquals("My Preferences", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());
        return me;
    }

    /**
     * Returns null until the container holds this fragment and its view exists, so polling in
     * Backend.await never reaches a missing view.
     */
    Fragment screen() {
        Fragment f = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f instanceof PreferenceDetailsFragment && f.getView() != null ? f : null;
    }

    /**
     * Expects screen() to be non-null, so call it only after open() has waited for the load.
     */
    String shown(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** Taps the section's heading and starts the editor with the intent the fragment started. */
    EditPreferenceActivity edit(int heading) {
        screen().getView().findViewById(heading).performClick();
        // The click only queues the start request under Robolectric; this takes that intent off
        // the queue so the editor receives the same extras the fragment packed.
        request = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(EditPreferenceActivity.class, request).setup().get();
    }

    /** Saves, and hands the editor's result back to the dashboard once it has closed; waits for the reload. */
    void save(EditPreferenceActivity editor, int view, String shows) {
        editor.findViewById(R.id.btnSave).performClick();
        // Saving is asynchronous, and the editor finishes itself only after the server answers, so
        // the toast is checked only after that.
        Backend.await("saved", editor::isFinishing);
        assertEquals("Preference details successfully updated", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver an activity result by itself; this passes the editor's
        // result code and intent to the dashboard, which triggers the reload.
        shadowOf(dashboard).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Waits until the chosen row shows the expected text, which confirms that the fragment
        // reloaded from the server.
        Backend.await(shows, () -> shows.equals(shown(view)));
    }

    @Test
    public void showsMyPreferencesAndOpensEditorWithThem() {
        // Citizenship is left unset here, which is why its row is expected to read "Any".
        open("member_pref_age_from", "21", "member_pref_age_to", "30", "member_pref_height_from", "12",
                "member_pref_height_to", "24", "member_pref_marital_status", "Never married",
                "member_pref_mother_tongue", "Hindi, Marathi", "member_pref_physical_status", "Normal",
                "member_pref_eating_habits", "Vegetarian", "member_pref_drinking_habits", "Non drinker",
                "member_pref_smoking_habits", "Non smoker", "member_pref_caste", "1,2", "member_pref_star", "Any",
                "member_pref_manglik", "No", "member_pref_education", "MBA", "member_pref_occupation", "Doctor",
                "member_pref_annual_income_from", "5 Lakh", "member_pref_annual_income_to", "10 Lakh",
                "member_pref_country", "1", "member_pref_state", "1,2", "member_pref_city", "1",
                "member_pref_looking_for", "Someone kind");
        // views and texts are parallel arrays: row i must show texts[i].
        int[] views = {R.id.tvMemberPrefAge, R.id.tvMemberPrefHeight, R.id.tvMemberPrefMaritalStatus,
                R.id.tvMemberPrefMotherTongue, R.id.tvMemberPrefPhysicalStatus, R.id.tvMemberPrefEatingHabits,
                R.id.tvMemberPrefDrinkingHabits, R.id.tvMemberPrefSmokingHabits, R.id.tvMemberPrefCaste,
                R.id.tvMemberPrefStar, R.id.tvMemberPrefManglik, R.id.tvMemberPrefEducation, R.id.tvMemberPrefOccupation,
                R.id.tvMemberPrefAnnualIncome, R.id.tvMemberPrefCountry, R.id.tvMemberPrefState, R.id.tvMemberPrefCity,
                R.id.tvMemberPrefCitizenship, R.id.tvMemberPrefLookingFor};
        // Stored codes become labels: heights 12 and 24 show as "5 ft - 6 ft", caste "1,2" as
        // "Brahmin, Kshatriya", and the two income values are joined with " To ".
        String[] texts = {"21 - 30 Yrs", "5 ft - 6 ft", "Never married", "Hindi, Marathi", "Normal", "Vegetarian",
                "Non drinker", "Non smoker", "Brahmin, Kshatriya", "Any", "No", "MBA", "Doctor", "5 Lakh To 10 Lakh",
                "India", "Maharashtra, Gujarat", "Mumbai", "Any", "Someone kind"};
        for (int i = 0; i < views.length; i++) assertEquals(texts[i], shown(views[i]));

        // Each section editor must open with its fields already filled from the stored
        // preferences.
        Activity a = edit(R.id.tvBasicPreference);
        assertEquals("Basic Preference", a.getTitle().toString());
        assertEquals("21 30 5 ft 6 ft Never married Normal", text(a, R.id.tvAgeFrom) + " " + text(a, R.id.tvAgeTo) + " "
                + text(a, R.id.tvHeightFrom) + " " + text(a, R.id.tvHeightTo) + " " + text(a, R.id.tvMaritalStatus) + " "
                + text(a, R.id.tvPhysicalStatus));
        a.findViewById(R.id.tvMaritalStatus).performClick();
        Dialog marital = ShadowDialog.getLatestDialog();
        // The option list loads asynchronously, so the test waits for a late option to exist
        // before checking which boxes are ticked.
        Backend.await("marital", () -> box(marital, "Widowed") != null);
        // Only the stored status may be pre-ticked.
        assertTrue(box(marital, "Never married").isChecked() && !box(marital, "Widowed").isChecked());

        a = edit(R.id.tvReligiousPreference);
        assertEquals("Brahmin, Kshatriya|Hindi, Marathi|Any|No", text(a, R.id.tvCaste) + "|" + text(a, R.id.tvMotherTongue)
                + "|" + text(a, R.id.tvStar) + "|" + text(a, R.id.tvManglik));
        a.findViewById(R.id.tvCaste).performClick();
        Dialog castes = ShadowDialog.getLatestDialog();
        // Both stored castes must be ticked, and the "Any" option must stay unticked.
        Backend.await("castes", () -> box(castes, "Maratha") != null);
        assertTrue(box(castes, "Brahmin").isChecked() && box(castes, "Kshatriya").isChecked() && !box(castes, "Any").isChecked());

        a = edit(R.id.tvProfessionalPreference);
        // The income fields hold the stored text as-is, not the combined "5 Lakh To 10 Lakh"
        // label.
        assertEquals("MBA|Doctor|5 Lakh|10 Lakh", text(a, R.id.tvEducation) + "|" + text(a, R.id.tvOccupation) + "|"
                + text(a, R.id.etAnnualIncomeFrom) + "|" + text(a, R.id.etAnnualIncomeTo));
        a = edit(R.id.tvLocationPreference);
        assertEquals("India|Maharashtra, Gujarat|Mumbai|Any", text(a, R.id.tvCountry) + "|" + text(a, R.id.tvState) + "|"
                + text(a, R.id.tvCity) + "|" + text(a, R.id.tvCitizenship));
        a.findViewById(R.id.tvState).performClick();
        Dialog states = ShadowDialog.getLatestDialog();
        Backend.await("states", () -> box(states, "Gujarat") != null);
        assertTrue(box(states, "Maharashtra").isChecked() && box(states, "Gujarat").isChecked());
        a = edit(R.id.tvLookingFor);
        assertEquals("Someone kind", text(a, R.id.etLookingFor));
    }

    @Test
    public void editsEachSectionAndShowsTheNewValues() {
        // Opens with no stored fields, so every value below comes only from the edits.
        String me = open();

        EditPreferenceActivity a = edit(R.id.tvBasicPreference);
        // pick and toggle come from EditPreferenceActivityTest, and they select options by their
        // visible label.
        pick(a, R.id.tvAgeFrom, "25");
        pick(a, R.id.tvAgeTo, "35");
        pick(a, R.id.tvHeightFrom, "5 ft");
        pick(a, R.id.tvHeightTo, "6 ft");
        toggle(a, R.id.tvMaritalStatus, "Never married");
        pick(a, R.id.tvPhysicalStatus, "Normal");
        toggle(a, R.id.tvEatingHabits, "Vegetarian", "Eggetarian");
        toggle(a, R.id.tvDrinkingHabits, "Non drinker");
        toggle(a, R.id.tvSmokingHabits, "Non smoker");
        save(a, R.id.tvMemberPrefAge, "25 - 35 Yrs");
        assertEquals("5 ft - 6 ft|Never married|Normal|Vegetarian, Eggetarian|Non drinker|Non smoker",
                shown(R.id.tvMemberPrefHeight) + "|" + shown(R.id.tvMemberPrefMaritalStatus) + "|"
                        + shown(R.id.tvMemberPrefPhysicalStatus) + "|" + shown(R.id.tvMemberPrefEatingHabits) + "|"
                        + shown(R.id.tvMemberPrefDrinkingHabits) + "|" + shown(R.id.tvMemberPrefSmokingHabits));
        Map<String, String> stored = Backend.server.member(me);
        // The chosen heights are stored as codes 12 and 24, the same codes the first test shows as
        // "5 ft - 6 ft".
        assertEquals("12 24", stored.get("member_pref_height_from") + " " + stored.get("member_pref_height_to"));

        a = edit(R.id.tvReligiousPreference);
        toggle(a, R.id.tvCaste, "Any", "Maratha", "Vaishya");
        toggle(a, R.id.tvMotherTongue, "Marathi");
        toggle(a, R.id.tvStar, "Any");
        toggle(a, R.id.tvManglik, "No");
        // The display order, "Vaishya, Maratha", is not the order in which the options were
        // tapped.
        save(a, R.id.tvMemberPrefCaste, "Vaishya, Maratha");
        assertEquals("Marathi|Any|No", shown(R.id.tvMemberPrefMotherTongue) + "|" + shown(R.id.tvMemberPrefStar) + "|"
                + shown(R.id.tvMemberPrefManglik));
        // Castes are stored as id lists: Maratha and Vaishya become "3,4".
        assertEquals("3,4", Backend.server.member(me).get("member_pref_caste"));

        a = edit(R.id.tvProfessionalPreference);
        toggle(a, R.id.tvEducation, "MBA", "B.Tech");
        toggle(a, R.id.tvOccupation, "Doctor");
        ((EditText) a.findViewById(R.id.etAnnualIncomeFrom)).setText("5 Lakh");
        ((EditText) a.findViewById(R.id.etAnnualIncomeTo)).setText("");
        // An empty upper income shows as "Above", giving "5 Lakh To Above".
        save(a, R.id.tvMemberPrefAnnualIncome, "5 Lakh To Above");
        assertEquals("B.Tech, MBA|Doctor", shown(R.id.tvMemberPrefEducation) + "|" + shown(R.id.tvMemberPrefOccupation));

        a = edit(R.id.tvLocationPreference);
        toggle(a, R.id.tvCountry, "Any", "India");
        toggle(a, R.id.tvState, "Any", "Karnataka");
        toggle(a, R.id.tvCity, "Any", "Bengaluru", "Mysuru");
        toggle(a, R.id.tvCitizenship, "Any", "India");
        save(a, R.id.tvMemberPrefCity, "Bengaluru, Mysuru");
        assertEquals("India|Karnataka|India", shown(R.id.tvMemberPrefCountry) + "|" + shown(R.id.tvMemberPrefState) + "|"
                + shown(R.id.tvMemberPrefCitizenship));
        stored = Backend.server.member(me);
        // The server receives ids: country 1, state 3, cities "5,6", citizenship 1.
        assertEquals("1 3 5,6 1", stored.get("member_pref_country") + " " + stored.get("member_pref_state") + " "
                + stored.get("member_pref_city") + " " + stored.get("member_pref_citizenship"));

        a = edit(R.id.tvLookingFor);
        ((EditText) a.findViewById(R.id.etLookingFor)).setText("A kind & honest partner");
        // Text with an ampersand must reach the server and come back unchanged after the reload.
        save(a, R.id.tvMemberPrefLookingFor, "A kind & honest partner");
    }

    @Test
    public void rotatingWhilePreferencesLoadClosesTheProgressDialog() {
        // A member with no stored preferences, since this test looks only at the loading dialog.
        Backend.storeLogin(Backend.addMember());
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        // While the test holds the stand-in it answers nothing, as on a slow network.
        synchronized (Backend.server) {
            ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_preferences, 0);
            // Runs the fragment transaction now, so the fragment starts its load and shows its
            // progress dialog while the server is still held.
            controller.get().getSupportFragmentManager().executePendingTransactions();
            Dialog loading = ShadowDialog.getLatestDialog();
            // Destroys and rebuilds the dashboard while the load is still pending.
            controller.recreate();
            // The old progress dialog must have been dismissed when its activity went away.
            assertFalse(loading.isShowing());
        }
    }
}
