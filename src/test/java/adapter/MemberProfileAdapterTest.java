/*
 * Tests the member cards of the MATCHES tab, built on the DashboardFragmentTest world() fixture
 * with Ravi logged in. The initial icons must show the shortlist and chat state that world() sets
 * up. A shortlist toggle must change the toast, the icon, the server's list and the SHORTLISTED
 * tab after a pull. Taps on the photo, on chat and on the row must open the right screen with the
 * right member. Finally the same server is viewed as Meera, to check that the shortlist reached
 * her side.
 */
package adapter;

import static app.fragments.DashboardFragmentTest.awaitNames;
import static app.fragments.DashboardFragmentTest.list;
import static app.fragments.DashboardFragmentTest.pull;
import static app.fragments.DashboardFragmentTest.world;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.R;
import com.pp.hindumatrimony.fragments.MemberProfilePhotosFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.MatrimonyDatabase;
import app.fragments.ChatFragment;
import app.fragments.DashboardFragment;
import app.fragments.MemberProfileFragment;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileAdapterTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend, so member ids and lists never carry over between tests.
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through
     * Robolectric's shadow; this only works when the drawable was set from a resource.
     */
    static int icon(View card, int id) {
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The fragment currently in the main container, used to tell which screen a tap opened.
     */
    static Fragment shown(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the shortlist toggle of a card and waits for its toast. */
    static void toggle(View card, String toast) {
        // Reset first so that a toast with the same text from an earlier toggle cannot satisfy the
        // wait.
        ShadowToast.reset();
        card.findViewById(R.id.llShortlist).performClick();
        Backend.await(toast, () -> ShadowToast.showedToast(toast));
    }

    @Test
    public void cardActions() throws Exception {
        String[] ids = world();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        awaitNames(activity, 0, "Asha", "Meera", "Priya", "Kavya", "Divya", "Sita");
        ListView matches = list(activity, 0);
        View asha = matches.getAdapter().getView(0, null, matches);
        View meera = matches.getAdapter().getView(1, null, matches);
        View divya = matches.getAdapter().getView(4, null, matches);
        // Asha starts shortlisted because world() shortlisted her for Ravi. Divya's chat is open
        // because Ravi unlocked her. Meera is neither shortlisted nor unlocked.
        assertEquals(R.drawable.ic_shortlisted, icon(asha, R.id.ivShortlist));
        assertEquals(R.drawable.ic_shortlist, icon(meera, R.id.ivShortlist));
        assertEquals(R.drawable.ic_chat, icon(divya, R.id.ivChatNow));
        assertEquals(R.drawable.ic_chat_blocked, icon(meera, R.id.ivChatNow));

        // Shortlist toggle: toast, icon, server, and my SHORTLISTED list after a pull.
        toggle(meera, "You shortlisted member");
        assertEquals(R.drawable.ic_shortlisted, icon(meera, R.id.ivShortlist));
        // Meera's own view is passed back as the convertView, so a recycled card must also show
        // the new state, not just the view that was tapped.
        assertEquals(R.drawable.ic_shortlisted, icon(matches.getAdapter().getView(1, meera, matches), R.id.ivShortlist));
        // The server keeps the newest shortlist entry first: Meera (ids[2]) comes before Asha
        // (ids[1]), the order the SHORTLISTED tab shows after the pull.
        assertEquals(ids[2] + "," + ids[1], Backend.server.member(ids[0]).get("member_shortlist_ids"));
        pull(activity, 1);
        awaitNames(activity, 1, "Meera", "Asha");
        toggle(meera, "You unlisted member");
        assertEquals(R.drawable.ic_shortlist, icon(meera, R.id.ivShortlist));
        pull(activity, 1);
        // After unlisting, only the entry from world() remains.
        awaitNames(activity, 1, "Asha");
        // Meera is shortlisted again because the last step checks that Ravi appears in her
        // SHORTLISTED ME tab.
        toggle(meera, "You shortlisted member");

        // Photo: that member's photos.
        meera.findViewById(R.id.ivMemberProfile).performClick();
        // The photo tap starts an activity, not a fragment, carrying the member's id and name as
        // extras.
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberProfilePhotosFragment.class.getName(), photos.getComponent().getClassName());
        assertEquals(ids[2], photos.getStringExtra("member_id"));
        assertEquals("Meera", photos.getStringExtra("member_name"));

        // Chat: nothing while chat is closed; the chat once I unlocked the member.
        meera.findViewById(R.id.llChatNow).performClick();
        // Meera is not unlocked, so her chat tap must leave the dashboard in place.
        Backend.await("dashboard", () -> shown(activity) instanceof DashboardFragment);
        divya.findViewById(R.id.llChatNow).performClick();
        Backend.await("chat", () -> shown(activity) instanceof ChatFragment);
        // The chat fragment receives Divya's id (ids[5]) and name through its arguments.
        assertEquals(ids[5], shown(activity).getArguments().getString("member_id"));
        assertEquals("Divya", shown(activity).getArguments().getString("member_name"));

        // Row tap: that member's profile with the row's values.
        activity.onBackPressed();
        // Back returns from the chat to the dashboard before the row is tapped.
        Backend.await("dashboard", () -> shown(activity) instanceof DashboardFragment);
        matches.performItemClick(meera, 1, 1);
        Backend.await("profile", () -> shown(activity) instanceof MemberProfileFragment);
        String[] keys = {"member_id", "member_name", "member_height", "member_education", "member_caste", "member_city", "member_country"};
        // World() sets only name and gender, so these are the backend's values for the other
        // fields, passed through the row to the profile's arguments.
        String[] values = {ids[2], "Meera", "5 ft 6 in", "B.E.", "Brahmin", "Mumbai", "India"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], shown(activity).getArguments().getString(keys[i]));
        }

        // Meera now finds me in her SHORTLISTED ME.
        new MatrimonyDatabase(RuntimeEnvironment.getApplication()).clearLogin();
        // The stored login is replaced, so the next dashboard opens as Meera; tab 4 is SHORTLISTED
        // ME.
        Backend.storeLogin(ids[2]);
        DashboardActivity hers = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        awaitNames(hers, 4, "Ravi");
    }
}
