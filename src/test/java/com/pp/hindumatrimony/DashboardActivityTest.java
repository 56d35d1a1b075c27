/*
 * Tests the dashboard activity for a logged-in member. Each test starts the backend, adds a member
 * named Ravi and stores that login locally, and stops the backend afterwards. A test builds the
 * activity, then taps drawer items, the header, dialogs or back. It checks which fragment fills
 * the container, the toolbar title, the intents started and what reached the server. assertShown
 * flushes pending fragment transactions before it checks. closes steps the simulated clock so the
 * drawer's slide can finish.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import app.fragments.ChatSummaryFragment;
import app.fragments.DashboardFragment;
import app.fragments.MyProfileFragment;
import app.fragments.MyProfilePhotosFragment;
import app.fragments.MyProfilePhotosFragmentTest;
import app.fragments.PreferenceDetailsFragment;
import app.fragments.SettingsFragment;
import app.fragments.WebPageFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Id the server returned for the member added in setUp; header and token checks compare
     * against it.
     */
    String me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_name", "Ravi", "member_gender", "Male");
        Backend.storeLogin(me);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Each call builds a fresh activity through its whole lifecycle, so a test can call it again
     * to repeat startup behaviour such as the photo prompt.
     */
    static DashboardActivity start() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    static Fragment shown(DashboardActivity activity) {
        // The fragment currently in fragment_container, or null if none has been added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The screen shown right after a tap, before its own loading can move on. */
    static void assertShown(DashboardActivity activity, Class<?> screen, String title) {
        // A tap commits fragment transactions that run later; executing them here makes the new
        // fragment findable without idling the looper, which would also run that fragment's own
        // loading.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.getSimpleName(), screen.isInstance(shown(activity)));
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** Whether the drawer ends up closed once its slide has run (drawing moves it frame by frame). */
    static boolean closes(DrawerLayout drawer) {
        // Twenty frames of 50 ms cover one second of simulated time, and each computeScroll call
        // lets the drawer take one settling step.
        for (int frame = 0; frame < 20; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // Runs whatever the slide posted to the main thread before the open state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithHeaderPhotoPromptTokenAndAd() throws Exception {
        MatrimonyDatabase db = new MatrimonyDatabase(RuntimeEnvironment.getApplication());
        // An empty stored photo list makes the activity treat the member as having no photo, which
        // brings up the upload prompt checked below.
        db.updateProfilePhotos("[]");
        DashboardActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals("Hindu Matrimony", toolbar.getTitle().toString());
        assertTrue(shown(activity) instanceof DashboardFragment);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(me, text(header, R.id.tvMemberId));
        assertEquals("Ravi", text(header, R.id.tvMemberName));
        // With no photo, the header shows the placeholder, and getCreatedFromResId reports which
        // drawable resource the image came from.
        assertEquals(R.drawable.ic_profile, shadowOf(((ImageView) header.findViewById(R.id.ivMemberProfile)).getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The activity is expected to send this same token to the server; await polls until the
        // member record there holds it.
        Backend.await("token stored", () -> token.equals(Backend.server.member(me).get("member_fcm_token")));

        // No photo: the prompt; Ask later closes it, Upload opens My Photos.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnAskLater).performClick();
        assertFalse(prompt.isShowing());
        // A second start shows the prompt again, because the stored photo list is still empty.
        activity = start();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btnUploadPhoto).performClick();
        assertFalse(prompt.isShowing());
        assertShown(activity, MyProfilePhotosFragment.class, "My Photos");

        // A photo: the header shows the first one and there is no prompt.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Map<String, String> upload = new HashMap<>();
        upload.put("action", "add_member_profile");
        upload.put("member_id", me);
        upload.put("image_name", "ravi.jpg");
        upload.put("base64", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        // Uploads straight through HttpClient to the backend. The next lines fetch the photo list
        // and store its data array locally, so the next start finds a photo.
        new HttpClient().post(AppUtils.actsUrl, upload);
        String photos = new HttpClient().get(AppUtils.actsUrlVersioned + "action=get_member_profile_photos&member_id=" + me);
        db.updateProfilePhotos(new JSONObject(photos).getJSONArray("data").toString());
        // Clears the dialogs recorded so far, so the loop below sees only dialogs from the next
        // start.
        ShadowDialog.reset();
        activity = start();
        ImageView photo = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ivMemberProfile);
        // The header image loads off the main thread, so await keeps idling until the photos
        // test's loaded check passes.
        Backend.await("header photo", () -> MyProfilePhotosFragmentTest.loaded(photo));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No shown dialog contains the upload button, so the prompt never appeared.
            assertNull(dialog.findViewById(R.id.btnUploadPhoto));
        }
    }

    @Test
    public void drawerItemsAndHeader() {
        DashboardActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        // Parallel arrays: items[i] should open screens[i] titled titles[i], and the last two
        // items are web pages whose URLs are in pages.
        int[] items = {R.id.nav_chat, R.id.nav_edit_profile, R.id.nav_edit_preferences, R.id.nav_settings, R.id.nav_terms, R.id.nav_privacy_policy};
        Class<?>[] screens = {ChatSummaryFragment.class, MyProfileFragment.class, PreferenceDetailsFragment.class, SettingsFragment.class, WebPageFragment.class, WebPageFragment.class};
        String[] titles = {"Chat", "My Profile", "My Preferences", "Settings", "Terms & Conditions", "Privacy Policy"};
        String[] pages = {"https://appmaker.example/vadhuvarparichay/termsandconditions.php", "https://www.appmaker.example/vadhuvarparichay/privacypolicy.php"};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation (false) makes the drawer open at once, and each item must
            // then close it.
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(items[i], 0);
            assertShown(activity, screens[i], titles[i]);
            // Items 4 and 5 are the two web pages, so i - 4 maps them to pages[0] and pages[1].
            if (i >= 4) {
                WebView page = shown(activity).getView().findViewById(R.id.webView);
                assertEquals(pages[i - 4], shadowOf(page).getLastLoadedUrl());
            }
            // The title is the failure message, so it names the item that left the drawer open.
            assertTrue(titles[i], closes(drawer));
        }

        menu.performIdentifierAction(R.id.nav_upgrade_account, 0);
        // getNextStartedActivity removes the intent it returns, so each check consumes exactly one
        // started activity, in order.
        assertEquals(PackagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.pp.hindumatrimony"));
        int[] links = {R.id.nav_rate_us, R.id.nav_about_us, R.id.developed_by};
        String[] urls = {"https://play.google.com/store/apps/details?id=com.pp.hindumatrimony", "https://play.google.com/store/apps/dev?id=DEVELOPER_ID", "https://www.appmaker.example"};
        for (int i = 0; i < links.length; i++) {
            menu.performIdentifierAction(links[i], 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }

        View header = nav.getHeaderView(0);
        // A tap on the header body opens the profile, and a tap on its photo opens the photos
        // screen.
        header.performClick();
        assertShown(activity, MyProfileFragment.class, "My Profile");
        header.findViewById(R.id.ivMemberProfile).performClick();
        assertShown(activity, MyProfilePhotosFragment.class, "My Photos");

        menu.performIdentifierAction(R.id.nav_matches, 0);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void back() {
        DashboardActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertShown(activity, SettingsFragment.class, "Settings");
        // Back from a drawer screen returns to the dashboard; await idles until the fragment
        // change has run.
        activity.onBackPressed();
        Backend.await("dashboard", () -> shown(activity) instanceof DashboardFragment);

        // With the drawer open, back only closes it and shows no exit toast.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowToast.reset();
        activity.onBackPressed();
        assertTrue(closes(drawer));
        assertFalse(ShadowToast.showedToast("Press again to exit"));
        // With the drawer closed on the dashboard, the first back only warns and the second
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(ShadowToast.showedToast("Press again to exit"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
