/*
 * Robolectric tests of the package list and payment screens, run as the logged-in member Ravi
 * against a Backend that also holds Asha. Each test reaches PaymentActivity the same way: open
 * PackagesActivity, tap its Gold row, and start PaymentActivity with the intent that tap produced.
 * The tests check the row texts and intent extras, that closing Packages while it loads shows no
 * dialog or toast, and that an uncompleted purchase changes nothing. They also check that a
 * completed purchase adds 25 credit points and returns its result to the member profile that
 * opened Packages.
 */
package com.pp.hindumatrimony;

import static app.fragments.MemberProfileFragmentTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.MemberProfileFragmentTest;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.MatrimonyDatabase;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Id that Backend.addMember gave Ravi; the tests use it to read his stored fields back from
     * Backend.server.
     */
    String me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_name", "Ravi", "member_gender", "Male");
        Backend.addMember("member_name", "Asha");
        // Logs Ravi in, so every screen below acts for him rather than for Asha.
        Backend.storeLogin(me);
    }

    @After
    public void tearDown() {
        // Resets the purchase switch that completedPurchaseAddsCreditsAndReachesTheProfile turns
        // on, so a completing purchase does not reach the next test.
        BillingClient.completePurchasesForTest(false);
        Backend.stop();
    }

    /**
     * Throws ClassCastException if id is not a TextView under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the packages and taps the Gold row; returns the intent that the tap starts. */
    static Intent tapGold(PackagesActivity packages) {
        ListView list = packages.findViewById(R.id.lvPackages);
        // The list fills asynchronously from the backend, so the tap waits until all three
        // packages are present; position 1 is the second row, Gold.
        Backend.await("packages", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        // getNextStartedActivity also removes the intent from the shadow's queue, so a second call
        // would not return it again.
        return shadowOf(packages).getNextStartedActivity();
    }

    @Test
    public void packagesListEveryPackageAndARowOpensItsPayment() {
        PackagesActivity packages = Robolectric.buildActivity(PackagesActivity.class).setup().get();
        assertEquals("Packages", packages.getTitle().toString());
        Intent pay = tapGold(packages);
        ListView list = packages.findViewById(R.id.lvPackages);
        // Builds a fresh view for position 1 from the adapter, so the texts are read from the
        // bound data and not from an on-screen row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Gold", text(row, R.id.tvPackageTitle));
        assertEquals("25 Contacts", text(row, R.id.tvPackageContacts));
        assertEquals("999", text(row, R.id.tvPackageAmount));
        assertEquals("Unlock 25 contacts, valid for 6 months", text(row, R.id.tvPackageDetails));

        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("package_id"));
        assertEquals("Gold", pay.getStringExtra("package_title"));
        assertEquals("999", pay.getStringExtra("package_amount"));
        // With FORWARD_RESULT, PaymentActivity's result goes to whoever started Packages; Packages
        // finishes itself and drops out of the chain.
        assertTrue((pay.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(packages.isFinishing());
    }

    @Test
    public void packagesClosedWhileLoadingLeaveNoDialogAndNoMessage() {
        // The backend answers only after the screen is closed.
        synchronized (Backend.server) {
            // The activity runs its whole lifecycle while this test holds the lock on
            // Backend.server, so the reply can only arrive after destroy.
            Robolectric.buildActivity(PackagesActivity.class).setup().pause().stop().destroy();
            // The loading dialog must already be dismissed once the activity is destroyed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        Backend.stop();
        // After the late reply has been handled, no toast may have been shown for a screen that no
        // longer exists.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payShowsTheOrderAndIsUnpaidByDefault() {
        Intent intent = tapGold(Robolectric.buildActivity(PackagesActivity.class).setup().get());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        View screen = pay.getWindow().getDecorView();
        assertEquals("Ravi", text(screen, R.id.tvName));
        // Compared with the mobile number the backend generated, not with a fixed string.
        assertEquals(Backend.server.member(me).get("member_mobile"), text(screen, R.id.tvMobileNumber));
        assertEquals("member" + me + "@example.com", text(screen, R.id.tvEmail));
        assertEquals("Gold", text(screen, R.id.tvPurpose));
        assertEquals("999", text(screen, R.id.tvAmount));

        // The purchase switch is off here, so the purchase does not complete and the app reports a
        // cancellation.
        pay.findViewById(R.id.btnPayNow).performClick();
        awaitToast("Payment was cancelled");
        // No order, no credit and no locally stored transaction are left behind; the screen stays
        // open so the member can try again.
        assertEquals("", Backend.server.member(me).get("member_transaction_ids"));
        assertEquals("0", Backend.server.member(me).get("member_credit_points"));
        assertFalse(new MatrimonyDatabase(RuntimeEnvironment.getApplication()).hasTransactions());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void completedPurchaseAddsCreditsAndReachesTheProfile() {
        DashboardActivity dashboard = MemberProfileFragmentTest.dashboard();
        Fragment profile = MemberProfileFragmentTest.open(dashboard, "Asha");
        MemberProfileFragmentTest.unlock(profile).findViewById(R.id.btnUpgradeAccount).performClick();
        // The profile starts Packages for a result; that request intent is passed on so the
        // forwarded result can be matched to it later.
        Intent packagesIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        Intent intent = tapGold(Robolectric.buildActivity(PackagesActivity.class, packagesIntent).setup().get());

        // Makes the next purchase complete successfully.
        BillingClient.completePurchasesForTest(true);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        pay.findViewById(R.id.btnPayNow).performClick();
        awaitToast("Your transaction is successful, credit points are added to your account.");
        assertTrue(pay.isFinishing());
        assertTrue(Backend.server.member(me).get("member_transaction_ids").startsWith("GPA."));
        // 25 comes from the Gold row's "25 Contacts", added to Ravi's starting balance of 0.
        assertEquals("25", Backend.server.member(me).get("member_credit_points"));
        assertFalse(new MatrimonyDatabase(RuntimeEnvironment.getApplication()).hasTransactions());

        // The platform hands the forwarded result to the profile that opened Packages.
        assertEquals("true", shadowOf(pay).getResultIntent().getStringExtra("member_call_status"));
        // Delivers PaymentActivity's result to the dashboard under the Packages request, as the
        // platform would do for a forwarded result.
        shadowOf(dashboard).receiveResult(packagesIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The condition is always true; the call only gives queued work a chance to run before the
        // profile is checked.
        Backend.await("result", () -> true);
        assertEquals("ACTIVE", MemberProfileFragmentTest.text(profile, R.id.tvMemberChatStatus));
        assertEquals(View.GONE, profile.getView().findViewById(R.id.llContactDetails).getVisibility());
    }
}
