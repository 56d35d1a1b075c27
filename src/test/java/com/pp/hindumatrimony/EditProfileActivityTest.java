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

import java.util.Map;

import model.OptionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    String me;
    EditProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_gender", "Male", "member_name", "Ravi");
        Backend.storeLogin(me);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Opens the editor for a section with the extras My Profile gives it for the stored member. */
    EditProfileActivity open(String type, String... overrides) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("type", type);
        for (Map.Entry<String, String> e : Backend.server.member(me).entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        intent.putExtra("member_caste_id", "1").putExtra("member_caste", "Brahmin").putExtra("member_height_details", "5 ft 6 in")
                .putExtra("member_country_id", "1").putExtra("member_country", "India").putExtra("member_state_id", "1")
                .putExtra("member_state", "Maharashtra").putExtra("member_city_id", "1").putExtra("member_city", "Mumbai")
                .putExtra("member_citizenship_id", "1").putExtra("member_citizenship", "India");
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            intent.putExtra(overrides[i], overrides[i + 1]);
        }
        activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        return activity;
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
        int[] at = {-1};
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

    String save() {
        text(R.id.btnSave).performClick();
        Backend.await("save", () -> activity.isFinishing());
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return me;
    }

    String stored(String key) {
        return Backend.server.member(me).get(key);
    }

    String error(int id) {
        return "" + text(id).getError();
    }

    @Test
    public void savesAboutMeAndAboutFamily() {
        open("few_words_about");
        assertEquals("About Member", activity.getTitle());
        EditText about = activity.findViewById(R.id.etAboutYou);
        assertEquals(stored("member_about"), about.getText().toString());
        about.setText("  ");
        text(R.id.btnSave).performClick();
        assertEquals("Enter about member", error(R.id.etAboutYou));
        about.setText("Too short to say much.");
        text(R.id.btnSave).performClick();
        assertEquals("Enter min 50 characters about member", error(R.id.etAboutYou));
        String words = "I teach music, read a lot and like long walks & quiet evenings at home.";
        about.setText(words);
        save();
        assertEquals(words, stored("member_about"));

        open("about_family");
        ((EditText) activity.findViewById(R.id.etAboutFamily)).setText("Parents and one sister, living in Pune.");
        save();
        assertEquals("Parents and one sister, living in Pune.", stored("member_about_family"));
    }

    @Test
    public void savesBasicDetails() {
        open("basic_details");
        EditText name = activity.findViewById(R.id.etName);
        assertEquals("Ravi", name.getText().toString());
        assertEquals("5 ft 6 in", text(R.id.tvHeight).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llChildren).getVisibility());
        name.setText(" ");
        text(R.id.btnSave).performClick();
        assertEquals("Enter name", error(R.id.etName));

        name.setText("Ravi Kumar");
        pick(R.id.tvHeight, "5 ft 10 in");
        pick(R.id.tvWeight, "72 Kg");
        pick(R.id.tvMaritalStatus, "Divorced");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llChildren).getVisibility());
        pick(R.id.tvNumberofChildren, "1 Child");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llChildrenLivingWith).getVisibility());
        activity.findViewById(R.id.rbYes).performClick();
        pick(R.id.tvBodyType, "Athletic");
        pick(R.id.tvEatingHabits, "Vegetarian");
        text(R.id.tvDateofBirth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.tvDateofBirth).getText().toString().endsWith(" Years / 17-5-1990"));
        save();

        assertEquals("Ravi Kumar", stored("member_name"));
        assertEquals("22", stored("member_height"));
        assertEquals("72", stored("member_weight"));
        assertEquals("Divorced", stored("member_marital_status"));
        assertEquals("1 Child", stored("member_children"));
        assertEquals("Yes", stored("member_children_livingwith"));
        assertEquals("Athletic", stored("member_body_type"));
        assertEquals("Vegetarian", stored("member_eating_habits"));
        java.util.Calendar dob = java.util.Calendar.getInstance();
        dob.setTimeInMillis(Long.parseLong(stored("member_dob")));
        assertEquals(1990 * 10000 + 4 * 100 + 17, dob.get(java.util.Calendar.YEAR) * 10000
                + dob.get(java.util.Calendar.MONTH) * 100 + dob.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void savesReligiousInformationWithCasteAndSubcasteLists() {
        open("religious_information");
        Backend.await("subcastes of Brahmin", () -> activity.subCasteOptions.size() == 3);
        assertEquals(View.VISIBLE, text(R.id.tvSubCaste).getVisibility());
        assertEquals("Iyer", text(R.id.tvSubCaste).getText().toString());

        pick(R.id.tvCaste, "Maratha");
        choose("Kunbi");
        pick(R.id.tvStar, "Rohini");
        pick(R.id.tvDosham, "Yes");
        text(R.id.tvDoshamDetails).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbOptionSubtitle)).performClick();
        ((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.cbOptionSubtitle)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).performClick();
        assertEquals("Manglik, Rahu Dosh", text(R.id.tvDoshamDetails).getText().toString());
        save();
        assertEquals("4", stored("member_caste"));
        assertEquals("Kunbi", stored("member_subcaste"));
        assertEquals("Rohini", stored("member_star"));
        assertEquals("Yes", stored("member_dosham"));
        assertEquals("Manglik, Rahu Dosh", stored("member_dosham_details"));

        // a caste without subcastes asks for the subcaste as text
        open("religious_information");
        pick(R.id.tvCaste, "Vaishya");
        Backend.await("free-text subcaste", () -> activity.findViewById(R.id.etSubCaste).getVisibility() == View.VISIBLE);
        EditText subcaste = activity.findViewById(R.id.etSubCaste);
        subcaste.setText("");
        text(R.id.btnSave).performClick();
        assertEquals("Enter subcaste", error(R.id.etSubCaste));
        subcaste.setText("Agarwal");
        save();
        assertEquals("3", stored("member_caste"));
        assertEquals("Agarwal", stored("member_subcaste"));
    }

    @Test
    public void savesProfessionalInformation() {
        open("professional_information", "member_employed_in", "", "member_annual_income", "");
        text(R.id.btnSave).performClick();
        assertEquals("Select member employed in", error(R.id.tvEmployedIn));
        pick(R.id.tvEmployedIn, "Government");
        text(R.id.btnSave).performClick();
        assertEquals("Enter annual income", error(R.id.etAnnualIncome));

        pick(R.id.tvOccupation, "Student");
        assertEquals(View.GONE, activity.findViewById(R.id.llOccupationDetails).getVisibility());
        pick(R.id.tvEducation, "M.Sc");
        ((EditText) activity.findViewById(R.id.etCollegeInstitution)).setText("Fergusson College");
        save();
        assertEquals("Student", stored("member_occupation"));
        assertEquals("M.Sc", stored("member_education"));
        assertEquals("Fergusson College", stored("member_college_institution"));
        assertEquals("0", stored("member_annual_income"));
        assertEquals("", stored("member_employed_in"));
    }

    @Test
    public void savesLocationWithCountryStateCityAndCitizenshipLists() {
        open("location");
        assertEquals(View.GONE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        pick(R.id.tvCountry, "United States");
        choose("California");
        choose("Los Angeles");
        assertEquals("India", text(R.id.tvCitizenship).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        text(R.id.btnSave).performClick();
        assertEquals("Select residential status", error(R.id.tvResidentialStatus));
        pick(R.id.tvResidentialStatus, "Work Permit");
        save();
        assertEquals("2", stored("member_country"));
        assertEquals("4", stored("member_state"));
        assertEquals("7", stored("member_city"));
        assertEquals("1", stored("member_citizenship"));
        assertEquals("Work Permit", stored("member_residential_status"));

        // living abroad: the residential status row shows on opening
        open("location", "member_country_id", "2", "member_country", "United States");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
        pick(R.id.tvCitizenship, "United States");
        assertEquals(View.GONE, activity.findViewById(R.id.llResidentialStatus).getVisibility());
    }

    @Test
    public void savesFamilyDetails() {
        open("family_details", "member_ancestral_origin", "");
        assertEquals(View.GONE, activity.findViewById(R.id.llBrothersMarried).getVisibility());
        text(R.id.btnSave).performClick();
        assertEquals("Select ancestral origin", error(R.id.tvAncestralOrigin));
        pick(R.id.tvAncestralOrigin, "Others");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAncestralOrigin).getVisibility());
        text(R.id.btnSave).performClick();
        assertEquals("Enter ancestral origin", error(R.id.etAncestralOrigin));
        ((EditText) activity.findViewById(R.id.etAncestralOrigin)).setText("Udupi");
        pick(R.id.tvNoofBrothers, "2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBrothersMarried).getVisibility());
        pick(R.id.tvBrothersMarried, "1");
        pick(R.id.tvFamilyType, "Nuclear family");
        pick(R.id.tvFathersOccupation, "Retired");
        save();
        assertEquals("Others", stored("member_ancestral_origin"));
        assertEquals("Udupi", stored("member_ancestral_origin_details"));
        assertEquals("2", stored("member_brothers"));
        assertEquals("1", stored("member_brothers_married"));
        assertEquals("Nuclear family", stored("member_family_type"));
        assertEquals("Retired", stored("member_fathers_occupation"));
    }
}
