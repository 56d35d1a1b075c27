/*
 * Tests the seven-tab dashboard and holds fixtures that other test classes reuse. World() creates
 * Ravi and six women and links each woman to exactly one list; act() runs server actions and
 * list() and awaitNames() read a tab's cards. Pull() and refresh() start a reload the way the
 * swipe gesture does. The tests check each tab's names and the details line, a reload after a new
 * member joins, and a reload that first has to ask for storage permissions.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.R;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppUtils;
import api.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * Storage permissions the pull path checks; when they are granted it loads directly, and when
     * they are denied it shows the system prompt first.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Indexed by tab position; awaitNames uses the title only to label its wait.
     */
    static final String[] TITLES = {"MATCHES", "SHORTLISTED", "VIEWED MY PROFILE", "RECENTLY VIEWED", "SHORTLISTED ME", "UNLOCKED", "UNLOCKED ME"};

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Ids of me (Ravi, male, logged in) and of one woman for each tab from SHORTLISTED on, who is
     *  in that list only: I shortlisted Asha, Meera viewed me, I viewed Priya, Kavya shortlisted me,
     *  I unlocked Divya, Sita unlocked me. */
    public static String[] world() {
        // The order matters: callers index the returned ids, ids[0] is Ravi and ids[1] to ids[6]
        // match tabs 1 to 6.
        String[] names = {"Ravi", "Asha", "Meera", "Priya", "Kavya", "Divya", "Sita"};
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = Backend.addMember("member_name", names[i], "member_gender", i == 0 ? "Male" : "Female");
        }
        String me = ids[0];
        // Both members who unlock someone get points, because an unlock consumes a credit point.
        Backend.server.setCreditPoints(me, 5);
        Backend.server.setCreditPoints(ids[6], 5);
        // In shortlist and view actions, member_id is the member acted on and my_id is the one
        // acting: here Ravi shortlists Asha, and on the next line Meera views Ravi.
        act("update_shortlist_status&member_id=" + ids[1] + "&my_id=" + me);
        act("get_profile_details&member_id=" + me + "&my_id=" + ids[2]);
        act("get_profile_details&member_id=" + ids[3] + "&my_id=" + me);
        act("update_shortlist_status&member_id=" + me + "&my_id=" + ids[4]);
        // For unlocks, member_id is the one unlocking and member_unlocked is the target: Ravi
        // unlocks Divya, then Sita unlocks Ravi.
        act("unlock_member_details&member_id=" + me + "&member_unlocked=" + ids[5]);
        act("unlock_member_details&member_id=" + ids[6] + "&member_unlocked=" + me);
        // The login is stored last, so a dashboard built after world() opens as Ravi with every
        // link already in place.
        Backend.storeLogin(me);
        return ids;
    }

    public static void act(String action) {
        // The action text carries its own parameters after the name; the response must contain a
        // quoted "true", and the failing action is named in the message.
        assertTrue(action, new HttpClient().get(AppUtils.actsUrlVersioned + "action=" + action).contains("\"true\""));
    }

    /**
     * The page fragment for a tab, taken from the pager's adapter; its view is null until the
     * pager has created that page, which awaitNames checks before calling list().
     */
    public static Fragment page(DashboardActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.container);
        return ((DashboardFragment.DashboardPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    public static ListView list(DashboardActivity activity, int tab) {
        return page(activity, tab).getView().findViewById(R.id.lvMemberProfiles);
    }

    /** The card texts (name, then details) of a list. */
    static List<String> cards(ListView list, int id) {
        // Each card is inflated fresh with a null convertView, so recycling cannot affect the
        // texts that are read.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View card = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) card.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits for the list of a tab to hold as many cards as names, then checks the names shown. */
    public static void awaitNames(DashboardActivity activity, int tab, String... names) {
        Backend.await(TITLES[tab] + " " + Arrays.toString(names),
                () -> page(activity, tab).getView() != null && list(activity, tab).getAdapter().getCount() == names.length);
        assertEquals(Arrays.asList(names), cards(list(activity, tab), R.id.tvMemberName));
    }

    /** Pulls the list down, as the swipe gesture does when it completes. */
    public static void pull(DashboardActivity activity, int tab) throws Exception {
        // Granting first makes the refresh load at once instead of prompting for permissions.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        refresh(activity, tab);
    }

    static void refresh(DashboardActivity activity, int tab) throws Exception {
        SwipeRefreshLayout layout = page(activity, tab).getView().findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout keeps its listener in a private field, read here by reflection; a
        // renamed field in the library makes getDeclaredField throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void tabsListTheirMembersAndPullReloads() throws Exception {
        world();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);

        awaitNames(activity, 0, "Asha", "Meera", "Priya", "Kavya", "Divya", "Sita");
        // The birth date 1990-01-01 is fixed in the backend data, so the expected age is computed
        // from today to keep the assertion true in any year.
        int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        // The details line is laid out as age, height; then education, occupation, religion:
        // caste, subcaste; then city, state, country, with line breaks between the three groups.
        assertEquals(age + " Yrs, 5 ft 6 in,\nB.E., Software Engineer, Hindu: Brahmin, Iyer\nMumbai, Maharashtra, India",
                cards(list(activity, 0), R.id.tvMemberDetails).get(0));

        // The first child of the tab layout is the strip that holds the tab views, so child index
        // equals tab index.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = activity.findViewById(R.id.container);
        String[] expected = {"Ravi", "Asha", "Meera", "Priya", "Kavya", "Divya", "Sita"};
        // Tabs 1 to 6 must each list exactly the one woman that world() linked to it, and clicking
        // a title must select its page.
        for (int tab = 1; tab < 7; tab++) {
            TextView title = (TextView) tabs.getChildAt(tab);
            assertEquals(TITLES[tab], title.getText().toString());
            title.performClick();
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(title.isSelected());
            awaitNames(activity, tab, expected[tab]);
        }

        // A new match shows after a pull.
        Backend.addMember("member_name", "Gita", "member_gender", "Female");
        // Return to MATCHES and let the main looper settle the page change before pulling.
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pull(activity, 0);
        awaitNames(activity, 0, "Asha", "Meera", "Priya", "Kavya", "Divya", "Sita", "Gita");
    }

    @Test
    public void pullWithoutStoragePermissionsLoadsOnceGranted() throws Exception {
        String me = world()[0];
        // Permissions are granted before the activity starts, so the first loads do not prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        String[][] names = {{"Asha", "Meera", "Priya", "Kavya", "Divya", "Sita"}, {"Asha"}, {"Meera"}, {"Priya"}, {"Kavya"}, {"Divya"}, {"Sita"}};
        for (int tab = 0; tab < 7; tab++) {
            pager.setCurrentItem(tab);
            awaitNames(activity, tab, names[tab]);
        }

        // Gita joins every list; with the permissions taken back, a pull shows her once they are granted in the prompt.
        String gita = Backend.addMember("member_name", "Gita", "member_gender", "Female");
        // Gita needs points because she unlocks Ravi on the last of the lines below; after these
        // steps she belongs in all seven lists.
        Backend.server.setCreditPoints(gita, 5);
        act("update_shortlist_status&member_id=" + gita + "&my_id=" + me);
        act("get_profile_details&member_id=" + me + "&my_id=" + gita);
        act("get_profile_details&member_id=" + gita + "&my_id=" + me);
        act("update_shortlist_status&member_id=" + me + "&my_id=" + gita);
        act("unlock_member_details&member_id=" + me + "&member_unlocked=" + gita);
        act("unlock_member_details&member_id=" + gita + "&member_unlocked=" + me);
        // Mimics the result the system permission prompt returns, with both storage permissions
        // granted.
        Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        for (int tab = 0; tab < 7; tab++) {
            pager.setCurrentItem(tab);
            // Permissions are denied before each refresh so that the refresh must prompt rather
            // than load.
            shadowOf(activity.getApplication()).denyPermissions(STORAGE);
            refresh(activity, tab);
            // The prompt is answered as the system answers it, which also ends the open request.
            Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Granting before the result is delivered means a permission check made on the result
            // already sees them granted.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
            shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, granted);
            List<String> now = new ArrayList<>(Arrays.asList(names[tab]));
            // MATCHES adds Gita at the end and every other tab lists her first: for tab 0 she is
            // inserted at index 6, after Sita; for tab 1 at index 0, giving Gita, Asha.
            now.add(tab == 0 ? now.size() : 0, "Gita");
            awaitNames(activity, tab, now.toArray(new String[0]));
        }
    }
}
