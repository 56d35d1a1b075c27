/*
 * Tests the preference editor for four section types, each started with a "type" extra and
 * member_pref_ extras like those its caller sends for a new member. pick drives single-choice
 * option dialogs, toggle drives multi-choice ones through their search box, and box finds a
 * visible checkbox by label. After each Save the tests check which field gets an error, which
 * shows the order of the checks. pick, toggle, box and text are public and static so other tests
 * can reuse them.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The editor's checks, with the extras PreferenceDetailsFragment gives a new member (server defaults). */
@RunWith(RobolectricTestRunner.class)
public class EditPreferenceActivityTest {
    String me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember();
        Backend.storeLogin(me);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    static void idle() {
        // Runs queued main-thread work, such as the list filtering that a search triggers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Opens the field's single-choice dialog, searches for the name and taps its row. */
    public static void pick(Activity a, int field, String name) {
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etOptionSearch)).setText(name);
        // Lets the search filter update the list before its rows are read.
        idle();
        ListView list = d.findViewById(R.id.lvOptions);
        // Only laid-out rows are children, so the row index plus the first visible position gives
        // the adapter position for the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvOptionSubtitle)).getText().toString())) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                // A single-choice dialog closes as soon as a row is picked.
                assertFalse(d.isShowing());
                return;
            }
        }
        fail("no row " + name);
    }

    /** Opens the field's multi-choice dialog, taps the box of each name (once the list has it) and Done. */
    public static void toggle(Activity a, int field, String... names) {
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText search = d.findViewById(R.id.etOptionSearch);
        for (String name : names) {
            // One-element array because the lambda cannot assign a local variable; it carries the
            // found box out of the await.
            CheckBox[] box = new CheckBox[1];
            Backend.await(name, () -> {
                // The search is set again on every round because the options may arrive from the
                // backend after the dialog opens.
                search.setText(name);
                idle();
                return (box[0] = box(d, name)) != null;
            });
            box[0].performClick();
        }
        // Clears the search, which brings back the unfiltered list before Done is tapped.
        search.setText("");
        d.findViewById(R.id.ivDone).performClick();
        assertFalse(d.isShowing());
    }

    /** The visible box named so in the dialog's list, or null. */
    public static CheckBox box(Dialog d, String name) {
        ListView list = d.findViewById(R.id.lvOptions);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox b = list.getChildAt(i).findViewById(R.id.cbOptionSubtitle);
            // Hidden boxes are skipped; the professional test shows group headings are among them.
            if (b.getVisibility() == View.VISIBLE && name.equals(b.getText().toString())) return b;
        }
        return null;
    }

    EditPreferenceActivity start(String type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPreferenceActivity.class).putExtra("type", type);
        // Extras come in key, value pairs, so "age_from", "18" becomes member_pref_age_from=18.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra("member_pref_" + extras[i], extras[i + 1]);
        return Robolectric.buildActivity(EditPreferenceActivity.class, intent).setup().get();
    }

    @Test
    public void basicChecksAgeAndHeightLists() {
        // A height of "-1" with details "Any" means no limit and is shown as Any.
        EditPreferenceActivity a = start("basic_preference", "age_from", "18", "age_to", "49", "height_from", "-1",
                "height_from_details", "Any", "height_to", "-1", "height_to_details", "Any", "marital_status", "",
                "physical_status", "Any", "eating_habits", "", "smoking_habits", "", "drinking_habits", "");
        assertEquals("Any", text(a, R.id.tvHeightTo));
        a.findViewById(R.id.btnSave).performClick();
        // Marital status is the first field that fails, so every field checked before it passed.
        assertEquals("Select preferred marital status", error(a, R.id.tvMaritalStatus));

        // A new age from blanks age to, whose list runs from it to 49.
        pick(a, R.id.tvAgeFrom, "30");
        assertEquals("", text(a, R.id.tvAgeTo));
        a.findViewById(R.id.tvAgeTo).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        // The age-to list runs from the chosen 30 up to 49 inclusive, which is 20 entries.
        assertEquals(20, list.getCount());
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred age to", error(a, R.id.tvAgeTo));
        pick(a, R.id.tvAgeTo, "49");

        // 7 ft is offered as height to, also after 7 ft as height from.
        pick(a, R.id.tvHeightFrom, "7 ft");
        assertEquals("", text(a, R.id.tvHeightTo));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred height to", error(a, R.id.tvHeightTo));
        pick(a, R.id.tvHeightTo, "7 ft");

        toggle(a, R.id.tvMaritalStatus, "Widowed", "Divorced");
        assertEquals("Widowed, Divorced", text(a, R.id.tvMaritalStatus));
        toggle(a, R.id.tvEatingHabits, "Any");
        toggle(a, R.id.tvDrinkingHabits, "Any");
        a.findViewById(R.id.btnSave).performClick();
        assertNull(error(a, R.id.tvMaritalStatus));
        assertEquals("Select preferred smoking habits", error(a, R.id.tvSmokingHabits));
        // The server still holds the starting 18, because the save stopped at the empty smoking
        // habits.
        assertEquals("18", Backend.server.member(me).get("member_pref_age_from"));
    }

    @Test
    public void religiousAndProfessionalChecks() {
        EditPreferenceActivity a = start("religious_preference", "religion", "", "mother_tongue", "", "caste", "[]",
                "star", "", "gothram", "", "manglik", "");
        // A saved caste list of "[]" is shown as Any.
        assertEquals("Any", text(a, R.id.tvCaste));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred mother tongue", error(a, R.id.tvMotherTongue));
        // No caste saved: the fetched list has Any ticked; unticking it leaves the field empty.
        toggle(a, R.id.tvCaste, "Any");
        assertEquals("", text(a, R.id.tvCaste));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred castes", error(a, R.id.tvCaste));

        // A second activity in the same test covers the professional section.
        a = start("professional_preference", "education", "", "occupation", "", "annual_income_from", "Any",
                "annual_income_to", "Above");
        assertEquals("Any", text(a, R.id.etAnnualIncomeTo));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred education", error(a, R.id.tvEducation));
        // Group headings are not taken for the empty saved value.
        toggle(a, R.id.tvEducation, "MBA");
        assertEquals("MBA", text(a, R.id.tvEducation));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred occupation", error(a, R.id.tvOccupation));
    }

    @Test
    public void locationChecksAndCascade() {
        EditPreferenceActivity a = start("location_preference", "country", "[]", "state", "[]", "city", "[]",
                "citizenship", "[]", "residential_status", "");
        assertEquals("Any", text(a, R.id.tvCountry));
        // Shown as Any: the Any row is ticked, so Done keeps Any.
        a.findViewById(R.id.tvCitizenship).performClick();
        Dialog any = ShadowDialog.getLatestDialog();
        // The country options come from the backend, so the dialog is awaited until its Any row
        // appears.
        Backend.await("countries", () -> box(any, "Any") != null);
        assertTrue(box(any, "Any").isChecked());
        any.findViewById(R.id.ivDone).performClick();
        assertEquals("Any", text(a, R.id.tvCitizenship));
        // New countries blank states and cities; states are then fetched for them.
        toggle(a, R.id.tvCountry, "Any", "United States");
        assertEquals("United States", text(a, R.id.tvCountry));
        assertEquals("", text(a, R.id.tvState));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred states", error(a, R.id.tvState));
        toggle(a, R.id.tvState, "California");
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred cities", error(a, R.id.tvCity));
        a.findViewById(R.id.tvCity).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Backend.await("cities", () -> box(d, "Los Angeles") != null);
        // The city list holds only cities of the chosen state, so a city from elsewhere has no
        // box.
        assertNull(box(d, "Mumbai"));
    }
}
