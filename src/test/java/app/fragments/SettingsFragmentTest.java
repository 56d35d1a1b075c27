/*
 * Checks the dashboard's Settings screen: each entry opens its screen, the delete option appears
 * only when the server allows it, contact details reload after an edit, and delete and logout both
 * return to login. Each test starts a Backend with one logged-in male member and a dashboard. A
 * MatrimonyDatabase on the same application lets the tests read and change the local login and
 * contact data that the app uses. Before any assertion, openSettings() waits for the fragment's
 * background task to finish.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.EditContactDetailsActivity;
import com.pp.hindumatrimony.EditPasswordActivity;
import com.pp.hindumatrimony.LoginActivity;
import com.pp.hindumatrimony.R;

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
public class SettingsFragmentTest {
    String me;
    DashboardActivity activity;
    /**
     * Opened on the same application context as the app, so it sees the login and contact rows
     * that the app writes.
     */
    MatrimonyDatabase db;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_gender", "Male");
        Backend.storeLogin(me);
        db = new MatrimonyDatabase(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Returns whatever fragment the dashboard currently shows in its container.
     */
    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    SettingsFragment openSettings() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Fragment transactions are asynchronous; running them here lets top() return the new
        // SettingsFragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        SettingsFragment settings = (SettingsFragment) top();
        // Delete-account visibility depends on this task's server answer, so checks on it must
        // wait until the task has finished.
        Backend.await("deletion status", () -> settings.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return settings;
    }

    /**
     * Checks that the entry replaces Settings with a fragment of the given type. It then goes back
     * and runs the pending pop, so that the next tap finds Settings on top again.
     */
    void tap(int id, Class<?> opens) {
        top().getView().findViewById(id).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(opens.isInstance(top()));
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    AlertDialog confirm(int id) {
        top().getView().findViewById(id).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsOpenTheirScreensAndShowDeleteOnlyWhenAllowed() {
        SettingsFragment settings = openSettings();
        assertEquals("Settings", activity.getTitle().toString());
        // A newly added member is allowed to delete the account.
        assertEquals(View.VISIBLE, settings.deleteAccountView.getVisibility());
        tap(R.id.tvProfile, MyProfileFragment.class);
        tap(R.id.tvPreference, PreferenceDetailsFragment.class);
        tap(R.id.tvContact, ContactDetailsFragment.class);
        top().getView().findViewById(R.id.tvPassword).performClick();
        // The password entry starts an activity instead of swapping fragments.
        assertEquals(EditPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Calls the server directly to delete the account, so the next settings load gets a status
        // that hides the delete option.
        new HttpClient().get(AppUtils.actsUrlVersioned + "action=delete_account&member_id=" + me);
        assertEquals(View.GONE, openSettings().deleteAccountView.getVisibility());
    }

    @Test
    public void contactDetailsShowStoredValuesAndReloadAfterEdit() {
        openSettings();
        top().getView().findViewById(R.id.tvContact).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = top().getView();
        // The mobile number is shown after its country code in parentheses.
        assertEquals("(+91) " + db.getMemberMobile(), ((TextView) view.findViewById(R.id.tvMemberMobile)).getText().toString());
        assertEquals(db.getMemberEmail(), ((TextView) view.findViewById(R.id.tvMemberEmail)).getText().toString());
        assertEquals("My Contact Details", activity.getTitle().toString());

        view.findViewById(R.id.tvContactDetails).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditContactDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // Changes the local data directly, in place of the editor, so the reload below has new
        // values to read.
        db.updateContact("1", "2015550123", "new@example.com");
        // A RESULT_OK result alone must make the fragment reload; the same view then shows the new
        // code "(+1)" and the new email.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertEquals("(+1) 2015550123", ((TextView) view.findViewById(R.id.tvMemberMobile)).getText().toString());
        assertEquals("new@example.com", ((TextView) view.findViewById(R.id.tvMemberEmail)).getText().toString());
    }

    @Test
    public void deleteAccountRemovesItAndOpensLogin() {
        openSettings();
        AlertDialog dialog = confirm(R.id.tvDeleteAccount);
        assertEquals("Delete account?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion goes through the server, and the dashboard finishes itself only after the
        // server answers.
        Backend.await("deleted", () -> activity.isFinishing());
        assertEquals("Your account is successfully deleted", ShadowToast.getTextOfLatestToast());
        // The member must be gone from the server and the local login cleared.
        assertNull(Backend.server.member(me));
        assertFalse(db.hasLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsLoginAndOpensLogin() {
        openSettings();
        AlertDialog dialog = confirm(R.id.tvLogout);
        assertEquals("Are you sure to logout?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await("logout", () -> activity.isFinishing());
        assertFalse(db.hasLogin());
        // Logging out clears only the local login; the member stays on the server.
        assertNotNull(Backend.server.member(me));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
