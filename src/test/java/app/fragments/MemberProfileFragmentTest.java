/*
 * Tests the member profile screen opened from a MATCHES row, with Ravi logged in and Asha carrying
 * extra profile fields. Open() taps a row and waits until the profile has loaded. The other static
 * helpers tap views, wait for toasts and wait for the unlock dialog, and other classes reuse them.
 * The tests cover every section's text, the recording of views and shortlists, unlocking with
 * credit points or the packages offer, the dial, mail and chat actions once unlocked, and block
 * and report. They also cover the photo grid, closing that screen while it loads, resending a
 * stored purchase on unlock, and a date of birth that cannot be used.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.PackagesActivity;
import com.pp.hindumatrimony.ProfilePhotoFullScreenActivity;
import com.pp.hindumatrimony.R;
import com.pp.hindumatrimony.fragments.MemberProfilePhotosFragment;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileFragmentTest {
    /**
     * Backend-assigned ids, created fresh in each setUp.
     */
    String me, asha, meera;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_name", "Ravi", "member_gender", "Male");
        // Asha's extra fields feed the profile sections; the assertions below expect pref caste
        // "1,2" to show as "Brahmin, Kshatriya", state "3" as "Karnataka" and city "5" as
        // "Bengaluru".
        asha = Backend.addMember("member_name", "Asha", "member_weight", "55", "member_gothram", "Kashyap",
                "member_ancestral_origin", "Others", "member_ancestral_origin_details", "Kumbakonam",
                "member_about_family", "A close family", "member_pref_caste", "1,2", "member_pref_state", "3",
                "member_pref_city", "5", "member_pref_looking_for", "A kind man");
        // Meera gets only a name, so every other field of hers comes from the backend.
        meera = Backend.addMember("member_name", "Meera");
        Backend.storeLogin(me);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Starts the dashboard as a login does. */
    public static DashboardActivity dashboard() {
        // Storage permissions are granted before the activity starts, so the dashboard loads
        // without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The MATCHES list of the dashboard, once shown. */
    static ListView matches(DashboardActivity activity) {
        // The MATCHES page is a child of the DashboardFragment, so the activity's fragments are
        // searched first and then their children; the result is null while either has no view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment && f.getView() != null) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof MatchesFragment && page.getView() != null) return page.getView().findViewById(R.id.lvMemberProfiles);
                }
            }
        }
        return null;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A null list yields no names instead of throwing, so waits built on this keep polling
        // until the list appears.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvMemberName)).getText().toString());
        }
        return names;
    }

    /** Taps the member's row in MATCHES and waits for the profile that the tap shows to load. */
    public static Fragment open(DashboardActivity activity, String name) {
        // The row index is looked up by name, so the test does not depend on where Asha or Meera
        // sit in the list.
        Backend.await("row " + name, () -> names(matches(activity)).contains(name));
        int row = names(matches(activity)).indexOf(name);
        matches(activity).performItemClick(null, row, row);
        Backend.await("profile of " + name, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // A non-null callStatus is taken as the sign that the profile's data has arrived;
            // until then the fragment's fields are not filled.
            return f instanceof MemberProfileFragment && ((MemberProfileFragment) f).callStatus != null;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    public static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        Backend.await("tap", () -> true);
    }

    public static void awaitToast(String toast) {
        // Only the latest toast is compared, so a different toast shown after the expected one
        // would hide it.
        Backend.await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps Unlock and waits for the credit points dialog. */
    public static Dialog unlock(Fragment f) {
        // The reset stops a dialog from an earlier unlock being taken for the new one; the wait
        // requires the credit dialog's message view and a dialog that is actually showing.
        ShadowDialog.reset();
        tap(f, R.id.btnUnlockContact);
        Backend.await("credit points", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMessage) != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The three bytes are not an image; the tests only check the stored name.
     */
    static String upload(String id, String name) {
        Map<String, String> p = new HashMap<>();
        p.put("action", "add_member_profile");
        p.put("member_id", id);
        p.put("image_name", name);
        p.put("base64", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        assertTrue(new HttpClient().post(AppUtils.actsUrl, p).contains("true"));
        return name;
    }

    @Test
    public void profileShowsEverySectionAndRecordsTheView() {
        // The uploaded name becomes Asha's profile photo, which the
        // profileShowsEverySectionAndRecordsTheView test compares with the fragment's profilePhoto
        // field.
        String photo = upload(asha, "asha1.jpg");
        DashboardActivity activity = dashboard();
        Fragment f = open(activity, "Asha");

        assertEquals("Asha", activity.getTitle().toString());
        // This text and the pref age and country below are not set in setUp, so they come from the
        // backend's own data.
        assertEquals("I am a simple and caring person who values family, honesty and humour.", text(f, R.id.tvMemberAbout));
        assertEquals("Asha", text(f, R.id.tvMemberName));
        assertEquals("Female", text(f, R.id.tvMemberGender));
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + " Yrs", text(f, R.id.tvMemberAge));
        assertEquals("5 ft 6 in", text(f, R.id.tvMemberHeight));
        assertEquals("55 Kg", text(f, R.id.tvMemberWeight));
        // With no children data the whole row is hidden rather than shown empty.
        assertEquals(View.GONE, f.getView().findViewById(R.id.llChildren).getVisibility());
        assertEquals("Brahmin", text(f, R.id.tvMemberCaste));
        assertEquals("Kashyap", text(f, R.id.tvMemberGothram));
        assertEquals("Software Engineer", text(f, R.id.tvMemberOccupation));
        assertEquals("Mumbai", text(f, R.id.tvMemberCity));
        assertEquals("India", text(f, R.id.tvMemberCitizenship));
        // "Others" as ancestral origin shows the typed-in details.
        assertEquals("Kumbakonam", text(f, R.id.tvMemberAncestralOrigin));
        assertEquals("A close family", text(f, R.id.tvMemberAboutFamily));
        assertEquals("18 - 49 Yrs", text(f, R.id.tvMemberPrefAge));
        assertEquals("Brahmin, Kshatriya", text(f, R.id.tvMemberPrefCaste));
        assertEquals("Karnataka", text(f, R.id.tvMemberPrefState));
        assertEquals("Bengaluru", text(f, R.id.tvMemberPrefCity));
        assertEquals("Any", text(f, R.id.tvMemberPrefCountry));
        assertEquals("A kind man", text(f, R.id.tvMemberPrefLookingFor));
        assertEquals(photo, ((MemberProfileFragment) f).profilePhoto);
        // Contact stays locked.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.llContactDetails).getVisibility());
        // While locked, the contact block stays visible, the mobile is blank and chat reads
        // INACTIVE.
        assertEquals("", text(f, R.id.tvMemberMobile));
        assertEquals("INACTIVE", text(f, R.id.tvMemberChatStatus));
        // Opening a profile records it in Ravi's view list on the server.
        assertEquals(asha, Backend.server.member(me).get("member_view_ids"));

        // Any other ancestral origin shows itself.
        activity.onBackPressed();
        // Meera's ancestral origin is not "Others", so the screen shows the origin itself.
        f = open(activity, "Meera");
        assertEquals("Mumbai", text(f, R.id.tvMemberAncestralOrigin));
        // Views are kept newest first: Meera, then Asha.
        assertEquals(meera + "," + asha, Backend.server.member(me).get("member_view_ids"));
    }

    @Test
    public void shortlistTogglesFromTheProfile() {
        Fragment f = open(dashboard(), "Asha");
        tap(f, R.id.llShortlist);
        awaitToast("You shortlisted member");
        assertEquals(asha, Backend.server.member(me).get("member_shortlist_ids"));
        // The icon sits at compound position 0, the start side of the label.
        assertEquals(R.drawable.ic_shortlisted, shadowOf(((TextView) f.getView().findViewById(R.id.tvShortlist)).getCompoundDrawables()[0]).getCreatedFromResId());
        tap(f, R.id.llShortlist);
        awaitToast("You unlisted member");
        // Unlisting removes the only entry, which leaves an empty string rather than no value.
        assertEquals("", Backend.server.member(me).get("member_shortlist_ids"));
    }

    @Test
    public void unlockConsumesAPointOrOffersPackages() {
        // Exactly one point, so the first unlock succeeds and the second finds none.
        Backend.server.setCreditPoints(me, 1);
        DashboardActivity activity = dashboard();
        Fragment f = open(activity, "Asha");
        // Locked: call and chat do nothing.
        tap(f, R.id.llCallNow);
        // While locked, neither call nor chat starts an activity or replaces the profile.
        tap(f, R.id.llChatNow);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MemberProfileFragment);

        Dialog dialog = unlock(f);
        // The message reports the remaining points as contacts, one point per contact.
        assertEquals("You have left 1 contacts to be unlocked", ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        dialog.findViewById(R.id.btnConsumePoints).performClick();
        View contact = f.getView().findViewById(R.id.llContactDetails);
        // The locked block is hidden once the unlock answer arrives, so its visibility marks the
        // end of the request.
        Backend.await("unlocked", () -> contact.getVisibility() == View.GONE);
        Map<String, String> m = Backend.server.member(asha);
        assertEquals(m.get("member_mobile"), text(f, R.id.tvMemberMobile));
        assertEquals(m.get("member_email"), text(f, R.id.tvMemberMail));
        // The date of birth shows as day/month/year without zero padding once unlocked.
        assertEquals("1/1/1990", text(f, R.id.tvMemberDob));
        assertEquals("ACTIVE", text(f, R.id.tvMemberChatStatus));
        // The single point is used up and Asha is recorded as unlocked by Ravi.
        assertEquals("0", Backend.server.member(me).get("member_credit_points"));
        assertEquals(asha, Backend.server.member(me).get("member_unlock_ids"));

        // No points left: only Upgrade, which opens the packages.
        activity.onBackPressed();
        f = open(activity, "Meera");
        dialog = unlock(f);
        assertEquals("You have left 0 contacts to be unlocked", ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        // With 0 points the consume button is hidden, leaving Upgrade as the only way on.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnConsumePoints).getVisibility());
        dialog.findViewById(R.id.btnUpgradeAccount).performClick();
        // Packages are started for a result, so they are read from the for-result queue.
        assertEquals(PackagesActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void unlockedContactCallsMailsAndChats() {
        Backend.server.setCreditPoints(me, 1);
        // Asha is unlocked straight on the server before the dashboard opens, so her profile loads
        // already unlocked.
        assertTrue(new HttpClient().get(AppUtils.actsUrlVersioned + "action=unlock_member_details&member_id=" + me + "&member_unlocked=" + asha).contains("true"));
        DashboardActivity activity = dashboard();
        Fragment f = open(activity, "Asha");
        String mobile = Backend.server.member(asha).get("member_mobile");

        tap(f, R.id.llCallNow);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());

        tap(f, R.id.tvMemberMail);
        // The mail intent is wrapped in a chooser; the real SENDTO intent is taken from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The backend's email for a member is "member", its id and "@example.com".
        assertEquals("member" + asha + "@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(f, R.id.llChatNow);
        Fragment chat = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Once unlocked, chat replaces the profile with a ChatFragment at once, with no dialog.
        assertTrue(chat instanceof ChatFragment);
        assertEquals(asha, chat.getArguments().getString("member_id"));
        assertEquals("Asha", chat.getArguments().getString("member_name"));
    }

    /** Confirms the latest AlertDialog after checking its title. */
    static void confirm(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read through the appcompat alertTitle id, because this is an appcompat
        // AlertDialog.
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void blockRestartsTheDashboardAndHidesBothMembers() {
        DashboardActivity activity = dashboard();
        Fragment f = open(activity, "Asha");
        tap(f, R.id.llBlock);
        confirm("Block Member?");
        awaitToast("You blocked member");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must match exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        assertEquals(asha, Backend.server.member(me).get("member_block_ids"));

        // Neither sees the other: my restarted dashboard lists Meera only, and Asha gets neither my row nor my profile.
        DashboardActivity restarted = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
        // The restart intent itself builds the new dashboard, which must list only Meera.
        Backend.await("matches", () -> names(matches(restarted)).equals(Arrays.asList("Meera")));
        // Blocking works both ways: Asha can neither load Ravi's profile nor find him among her
        // member profiles.
        assertFalse(new HttpClient().get(AppUtils.actsUrlVersioned + "action=get_profile_details&member_id=" + me + "&my_id=" + asha).contains("\"true\""));
        assertFalse(new HttpClient().get(AppUtils.actsUrlVersioned + "action=get_member_profiles&my_id=" + asha).contains("Ravi"));
    }

    @Test
    public void reportMarksTheMemberReported() {
        DashboardActivity activity = dashboard();
        Fragment f = open(activity, "Asha");
        TextView report = f.getView().findViewById(R.id.tvReport);
        tap(f, R.id.llReport);
        confirm("Report/Flag Member?");
        awaitToast("You reported member");
        // The report label switches to the reported icon, and a dashboard is started afterwards.
        assertEquals(R.drawable.ic_reported, shadowOf(report.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(asha, Backend.server.member(me).get("member_report_ids"));
    }

    @Test
    public void photosShowInAGridAndOneFullScreen() {
        upload(asha, "a1.jpg");
        upload(asha, "a2.jpg");
        DashboardActivity activity = dashboard();
        Fragment f = open(activity, "Asha");
        tap(f, R.id.ivMemberProfile);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberProfilePhotosFragment.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the tap produced, so the member's id and name travel only through
        // its extras.
        MemberProfilePhotosFragment photos = Robolectric.buildActivity(MemberProfilePhotosFragment.class, intent).setup().get();
        assertEquals("Asha", photos.getTitle().toString());
        GridView grid = photos.findViewById(R.id.gvProfilePhotos);
        Backend.await("photos", () -> grid.getAdapter().getCount() == 2);
        // Position 1 is the second upload, so the grid keeps the order in which the photos were
        // uploaded.
        grid.performItemClick(null, 1, 1);
        Intent full = shadowOf(photos).getNextStartedActivity();
        assertEquals(ProfilePhotoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("a2.jpg", full.getStringExtra("profile_photo"));

        // A member without photos: a message, and the screen closes.
        intent.putExtra("member_id", meera);
        // The same intent now carries Meera's id, and she has no photos.
        MemberProfilePhotosFragment none = Robolectric.buildActivity(MemberProfilePhotosFragment.class, intent).setup().get();
        awaitToast("No profile photos to show");
        assertTrue(none.isFinishing());
    }

    @Test
    public void photosClosedWhileLoadingLeaveNoDialogAndNoMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberProfilePhotosFragment.class)
                .putExtra("member_id", meera).putExtra("member_name", "Meera");
        // The backend answers only after the screen is closed.
        synchronized (Backend.server) {
            // The screen is set up and fully destroyed while the server's lock is held, so its
            // request is still pending when it closes; no dialog may be left showing.
            Robolectric.buildActivity(MemberProfilePhotosFragment.class, intent).setup().pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Stopping the backend lets the pending request end; a toast shown afterwards for the
        // closed screen would fail the final check.
        Backend.stop();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingPurchaseIsSentAgainOnUnlockOnce() {
        MatrimonyDatabase db = new MatrimonyDatabase(RuntimeEnvironment.getApplication());
        // A purchase stored only in the local database and not yet recorded on the server.
        db.insertTransaction("GPA.1234", "1", "499", "Silver");
        Fragment f = open(dashboard(), "Asha");

        Dialog dialog = unlock(f);
        // Opening the unlock dialog sends the stored purchase first, which brings Ravi's points to
        // 10 and empties the local table.
        assertEquals("You have left 10 contacts to be unlocked", ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        assertEquals("GPA.1234", Backend.server.member(me).get("member_transaction_ids"));
        assertFalse(db.hasTransactions());

        dialog.dismiss();
        dialog = unlock(f);
        // A second unlock finds no stored purchase, so the points stay at 10 instead of being
        // added again.
        assertEquals("You have left 10 contacts to be unlocked", ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        assertEquals("10", Backend.server.member(me).get("member_credit_points"));
    }

    @Test
    public void aDateOfBirthThatIsNoNumberShowsTheFailureAndGoesBack() {
        DashboardActivity activity = dashboard();
        Backend.await("row Asha", () -> names(matches(activity)).contains("Asha"));
        // Asha's date of birth is emptied after the list has shown her.
        Map<String, String> p = new HashMap<>();
        // The date of birth is emptied through a basic-details update, after the list has already
        // loaded Asha's row.
        p.put("action", "update_member_basic_details");
        p.put("member_id", asha);
        p.put("member_dob", "");
        assertTrue(new HttpClient().post(AppUtils.actsUrl, p).contains("true"));
        int row = names(matches(activity)).indexOf("Asha");
        matches(activity).performItemClick(null, row, row);
        // The profile load fails on the empty date, shows the connection message and leaves the
        // dashboard in the container.
        awaitToast("No response from server, Please check your internet connection");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }
}
