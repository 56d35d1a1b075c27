/*
 * Robolectric tests of the My Profile screen, which opens when a member is logged in through
 * Backend and the drawer item that shows MyProfileFragment inside DashboardActivity is tapped.
 * Every test uses open, screen, view and the two shown helpers: open waits until the fragment has
 * a view with a filled name, and the others read views from that fragment's layout. The tests
 * check the text of each section, which rows are hidden, which editor each heading starts, and the
 * jump to My Photos and back. They also check what happens when loading fails, is cancelled, or is
 * cut short by a rotation.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.EditProfileActivity;
import com.pp.hindumatrimony.R;

import api.AppUtils;
import api.HttpClient;

import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.HashMap;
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

@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {
    /**
     * Set by open or directly by a test; every helper below reads this activity's fragment
     * container, so it must be set before they are called.
     */
    DashboardActivity dashboard;

    /**
     * Backend is started before every test and stopped in tearDown, so each test's addMember,
     * storeLogin and HTTP calls run between one start and one stop.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Logs the member in and opens My Profile from the drawer. */
    void open(String me) {
        // The login is stored before the activity is built, so the dashboard exists only after the
        // member is logged in.
        Backend.storeLogin(me);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_profile, 0);
        // The name check keeps open waiting until the profile has arrived, not just until the
        // fragment is attached; screen() returns null until a view exists, which keeps instanceof
        // false, and && stops shown() from reading a missing view.
        Backend.await("my profile", () -> screen() instanceof MyProfileFragment && shown(R.id.tvMemberName).length() > 0);
        assertEquals("My Profile", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Returns the container's fragment only once its view exists, and null otherwise, so waits
     * that test instanceof stay false while the fragment is still being created.
     */
    Fragment screen() {
        Fragment f = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f != null && f.getView() != null ? f : null;
    }

    /**
     * Assumes screen() is not null; called before the fragment has a view, it throws a
     * NullPointerException.
     */
    View view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * Casts to TextView, so any id passed here must name a text view.
     */
    String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Joins the texts with a bar, so one assertEquals can cover a whole section: ids showing Ravi
     * and Male give Ravi|Male. The bar is added only when the builder already has text, so an
     * empty first text leaves no bar before the second.
     */
    String shown(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(shown(id));
        return s.toString();
    }

    @Test
    public void showsEverySectionAndOpensTheEditorsAndPhotos() {
        // Sets the fields the test reads back; the screen is also expected to show values this
        // call leaves out, such as height, religion and mother tongue, so they come with the
        // member addMember creates.
        String me = Backend.addMember("member_name", "Ravi", "member_gender", "Male", "member_weight", "70", "member_marital_status", "Divorced",
                "member_children", "2 Children", "member_children_livingwith", "Yes", "member_body_type", "Athletic",
                "member_complexion", "Fair", "member_eating_habits", "Vegetarian", "member_gothram", "Kashyap",
                "member_star", "Rohini", "member_dosham", "Yes", "member_dosham_details", "Manglik",
                "member_college_institution", "COEP", "member_occupation", "Doctor", "member_occupation_details", "Surgeon",
                "member_country", "2", "member_state", "4", "member_city", "7", "member_residential_status", "Work Permit",
                "member_brothers", "2", "member_brothers_married", "1", "member_sisters", "None",
                "member_ancestral_origin", "Others", "member_ancestral_origin_details", "Udupi",
                "member_about_family", "A close family of teachers.");
        // Adds a photo through the HTTP action the app uses, before open, so the profile loads
        // with one photo for the picture check and for My Photos.
        Map<String, String> photo = new HashMap<>();
        photo.put("action", "add_member_profile");
        photo.put("member_id", me);
        photo.put("base64", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        new HttpClient().post(AppUtils.actsUrl, photo);
        open(me);
        // Age is whole years since the date of birth the screen shows; a day before the birthday
        // the count is one lower, so the expectation is computed on each run instead of being
        // fixed.
        int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        assertEquals("I am a simple and caring person who values family, honesty and humour.", shown(R.id.tvMemberAbout));
        // The ids and the expected string must be in the same order, since shown joins texts in
        // argument order.
        assertEquals("Ravi|Male|" + age + " Years / 1-1-1990|5 ft 6 in|70 Kg|Divorced|2 Children|Yes|Marathi|Normal|Athletic|Fair|Myself|Vegetarian",
                shown(R.id.tvMemberName, R.id.tvMemberGender, R.id.tvMemberAge, R.id.tvMemberHeight, R.id.tvMemberWeight,
                        R.id.tvMemberMaritalStatus, R.id.tvMemberChildren, R.id.tvMemberChildrenLivingWith, R.id.tvMemberMotherTongue,
                        R.id.tvMemberPhysicalStatus, R.id.tvMemberBodyType, R.id.tvMemberComplexion, R.id.tvMemberProfileCreatedBy,
                        R.id.tvMemberEatingHabits));
        // Dosham set to Yes is expected to show its details, Manglik, rather than Yes.
        assertEquals("Hindu|Brahmin|Iyer|Kashyap|Rohini|Manglik", shown(R.id.tvMemberReligion, R.id.tvMemberCaste,
                R.id.tvMemberSubcaste, R.id.tvMemberGothram, R.id.tvMemberStar, R.id.tvMemberDosham));
        assertEquals("B.E.|COEP|Engineering|Doctor|Surgeon|Private Sector|500000", shown(R.id.tvMemberEducationCategory,
                R.id.tvMemberCollegeInstitution, R.id.tvMemberEducationDetails, R.id.tvMemberOccupation,
                R.id.tvMemberOccupationDetails, R.id.tvMemberEmployedIn, R.id.tvMemberAnnualIncome));
        // Country, state and city were given as numeric ids above and are expected here as names.
        assertEquals("United States|California|Los Angeles|India|Work Permit", shown(R.id.tvMemberCountry, R.id.tvMemberState,
                R.id.tvMemberCity, R.id.tvMemberCitizenship, R.id.tvMemberResidentialStatus));
        // Ancestral origin given as Others is expected to show its details, Udupi; sisters is left
        // out because its row is hidden.
        assertEquals("Traditional|Joint|Middle Class|2|1|Udupi|A close family of teachers.", shown(R.id.tvMemberFamilyValues,
                R.id.tvMemberFamilyType, R.id.tvMemberFamilyStatus, R.id.tvMemberBrothers, R.id.tvMemberBrothersMarried,
                R.id.tvMemberAncestralOrigin, R.id.tvMemberAboutFamily));
        // Rows with a value must be visible, while sisters given as None is expected to hide its
        // row, as an empty value does in hidesRowsWithoutValues.
        for (int row : new int[]{R.id.llWeight, R.id.llChildren, R.id.llChildrenLivingWith, R.id.llResidentialStatus, R.id.llMemberBrothers}) {
            assertEquals(View.VISIBLE, view(row).getVisibility());
        }
        assertEquals(View.GONE, view(R.id.llMemberSisters).getVisibility());
        // The picture arrives after the text, so it gets its own wait; loaded tells a bitmap apart
        // from the placeholder.
        Backend.await("my photo", () -> MyProfilePhotosFragmentTest.loaded((ImageView) view(R.id.ivMemberProfile)));

        // The four arrays are paired by index: heading i must start the editor with type i and
        // carry value i under key i. The loop takes its bound from headings, so all four arrays
        // must have the same length.
        int[] headings = {R.id.tvFewWordsAbout, R.id.tvBasicDetails, R.id.tvReligiousInformation, R.id.tvProfessionalInformation,
                R.id.tvLocation, R.id.tvFamilyDetails, R.id.tvAboutFamily};
        String[] types = {"few_words_about", "basic_details", "religious_information", "professional_information", "location",
                "family_details", "about_family"};
        String[] keys = {"member_about", "member_name", "member_caste", "member_occupation_details", "member_citizenship",
                "member_ancestral_origin_details", "member_about_family"};
        // The first value is read from the screen, so it follows whatever about text the profile
        // shows.
        String[] values = {shown(R.id.tvMemberAbout), "Ravi", "Brahmin", "Surgeon", "India", "Udupi", "A close family of teachers."};
        for (int i = 0; i < headings.length; i++) {
            view(headings[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent edit = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(types[i], edit.getStringExtra("type"));
            assertEquals(values[i], edit.getStringExtra(keys[i]));
        }

        // Tapping the profile picture opens My Photos; the wait for one grid item matches the
        // single photo posted above.
        view(R.id.ivMemberProfile).performClick();
        Backend.await("my photos", () -> screen() instanceof MyProfilePhotosFragment
                && ((GridView) view(R.id.gvProfilePhotos)).getCount() == 1);

        // Back returns to My Profile, with nothing of My Photos left in the container.
        dashboard.onBackPressed();
        Backend.await("my profile again", () -> screen() instanceof MyProfileFragment);
        // A count of one shows that, after going back, the container holds only My Profile's view.
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void hidesRowsWithoutValues() {
        // Only three fields are given; each listed row is expected hidden, including brothers as 0
        // and sisters as an empty string, while the texts checked below come from the member
        // addMember creates.
        open(Backend.addMember("member_occupation", "Student", "member_brothers", "0", "member_sisters", ""));
        for (int row : new int[]{R.id.llWeight, R.id.llChildren, R.id.llChildrenLivingWith, R.id.llBodyType, R.id.llComplexion,
                R.id.llZodiac, R.id.llCollegeInstitution, R.id.llOccupationDetails, R.id.llEmployedIn, R.id.llAnnualIncome,
                R.id.llResidentialStatus, R.id.llMemberBrothers, R.id.llMemberSisters}) {
            assertEquals(View.GONE, view(row).getVisibility());
        }
        assertEquals("No|India|Mumbai", shown(R.id.tvMemberDosham, R.id.tvMemberCitizenship, R.id.tvMemberAncestralOrigin));
    }

    /** Taps My Profile in the drawer and returns the progress dialog of the load that this starts. */
    Dialog tapMyProfile() {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_profile, 0);
        // Runs the drawer's fragment transaction at once, so the fragment has started its load and
        // shown its dialog before getLatestDialog is read.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDateOfBirthThatIsNoNumberShowsTheFailure() {
        // open is not used here, because this test waits for a failure toast rather than for a
        // filled profile.
        Backend.storeLogin(Backend.addMember("member_dob", ""));
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        tapMyProfile();
        Backend.await("failure", () -> "No response from server, Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the container still holds My Profile; no other fragment replaces it.
        assertTrue(screen() instanceof MyProfileFragment);
    }

    @Test
    public void cancellingOrRotatingWhileTheProfileLoads() {
        // The controller is kept so the activity can be recreated later in the test.
        Backend.storeLogin(Backend.addMember());
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        // Back on the progress dialog, then two headings before any profile arrived: no editor opens.
        tapMyProfile().cancel();
        // Clears the intents started so far, so the null check below sees only what the heading
        // clicks start.
        shadowOf(dashboard).clearNextStartedActivities();
        // The fragment's view exists even though no profile has loaded, so the headings can be
        // clicked; with no profile they are expected to start nothing.
        view(R.id.tvLocation).performClick();
        view(R.id.tvBasicDetails).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // While the test holds the stand-in it answers nothing, as on a slow network: the rotation
        // comes before the profile, and the progress dialog goes with the old screen.
        synchronized (Backend.server) {
            Dialog loading = tapMyProfile();
            // recreate destroys the old activity and builds a new one, so the dialog shown by the
            // old screen must no longer be showing.
            controller.recreate();
            assertFalse(loading.isShowing());
        }
    }
}
