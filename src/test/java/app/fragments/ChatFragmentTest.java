/*
 * Tests the chat summary and conversation screens against the backend, with Ravi logged in and
 * Asha and Meera as partners. Messages are staged by posting send_chat straight to the server, so
 * either side can send without the UI. The summary must show a toast and return to the dashboard
 * when there are no chats, otherwise one row per partner with photo and date. A conversation must
 * show both sides, poll only while open, and display a sent message at once.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import api.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * Member ids assigned by the backend in setUp; they vary between runs and are used only
     * through these fields.
     */
    String me, asha, meera;
    DashboardActivity activity;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy before the backend
     * stops.
     */
    ActivityController<DashboardActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.addMember("member_name", "Ravi", "member_gender", "Male");
        asha = Backend.addMember("member_name", "Asha", "member_gender", "Female");
        meera = Backend.addMember("member_name", "Meera", "member_gender", "Female");
        Backend.storeLogin(me);
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop();
    }

    /**
     * Posts one message from one member to another as a raw request and asserts the JSON result is
     * true, so a failed staging step fails the test here rather than later.
     */
    static void send(String from, String to, String text) {
        HashMap<String, String> p = new HashMap<>();
        p.put("action", "send_chat");
        p.put("my_id", from);
        p.put("member_id", to);
        p.put("chat_message", text);
        assertTrue(new HttpClient().post(AppUtils.actsUrl, p).contains("\"result\":\"true\""));
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Opens the summary through the navigation menu item, as a user would, and returns its list
     * once the loading task has finished.
     */
    ListView openSummary() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_chat, 0);
        // Runs the menu's fragment transaction at once; without this, top() could still return the
        // dashboard and the cast below would fail.
        activity.getSupportFragmentManager().executePendingTransactions();
        ChatSummaryFragment summary = (ChatSummaryFragment) top();
        Backend.await("summary", () -> summary.task.getStatus() == AsyncTask.Status.FINISHED);
        return summary.listView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * One message each way gives Ravi exactly one conversation, so row 0 is Asha and the opened
     * chat holds 2 messages.
     */
    ChatFragment openConversationWithAsha() {
        send(asha, me, "Hello Ravi");
        send(me, asha, "Hello Asha");
        ListView list = openSummary();
        list.performItemClick(null, 0, 0);
        Backend.await("conversation", () -> top() instanceof ChatFragment && ((ChatFragment) top()).messageAdapter.getCount() == 2);
        return (ChatFragment) top();
    }

    /**
     * Own messages are right-aligned; masking with HORIZONTAL_GRAVITY_MASK drops vertical bits, so
     * RIGHT combined with CENTER_VERTICAL still counts as RIGHT.
     */
    static boolean mine(ChatFragment chat, int position) {
        View row = chat.messageAdapter.getView(position, null, chat.chatList);
        return (((LinearLayout) row.findViewById(R.id.llChatBox)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    @Test
    public void summaryListsOneRowPerMemberAndOpensTheConversation() {
        // No messages exist yet, so the summary must toast and fall back to the dashboard.
        openSummary();
        assertEquals("No chatting to show", ShadowToast.getTextOfLatestToast());
        Backend.await("back to the dashboard", () -> top() instanceof DashboardFragment);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8 by 8 PNG is encoded so the row's photo can actually decode and load.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HashMap<String, String> upload = new HashMap<>();
        upload.put("action", "add_member_profile");
        upload.put("member_id", meera);
        upload.put("base64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        upload.put("image_name", "meera.png");
        new HttpClient().post(AppUtils.actsUrl, upload);
        // Meera's message is sent first and Asha's two later, so the newest conversation (Asha)
        // must be row 0, and its row shows the last text, "Hi Asha".
        send(me, meera, "Namaste Meera");
        send(asha, me, "Hi Ravi");
        send(me, asha, "Hi Asha");
        ListView list = openSummary();
        assertEquals("Chat", activity.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Asha", text(row, R.id.tvMemberName));
        assertEquals("Hi Asha", text(row, R.id.tvChatMessage));
        // The date must start with a two-digit day, a three-letter month and a four-digit year,
        // followed by a time.
        assertTrue(text(row, R.id.tvChatDate).matches("\\d\\d \\w{3} \\d{4} .*"));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Meera", text(row, R.id.tvMemberName));
        assertEquals("Namaste Meera", text(row, R.id.tvChatMessage));
        ImageView photo = row.findViewById(R.id.ivMemberProfile);
        // The photo uploaded for Meera must load into the second row.
        Backend.await("photo", () -> MyProfilePhotosFragmentTest.loaded(photo));

        list.performItemClick(null, 1, 1);
        // Meera's conversation holds a single message, so a count of 1 shows that the tapped row
        // opened her chat and not Asha's.
        Backend.await("conversation", () -> top() instanceof ChatFragment && ((ChatFragment) top()).messageAdapter.getCount() == 1);
        assertEquals("Meera", activity.getTitle().toString());
        assertEquals(meera, ((ChatFragment) top()).memberId);

        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        ChatSummaryFragment summary = (ChatSummaryFragment) top();
        // Going back rebuilds the summary, which loads again; the wait is for this new task, not
        // the first one.
        Backend.await("summary again", () -> summary.task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(2, summary.listView.getAdapter().getCount());
    }

    @Test
    public void conversationShowsBothSidesAndPollsWhileOpen() {
        ChatFragment chat = openConversationWithAsha();
        assertEquals("Asha", activity.getTitle().toString());
        assertEquals("Hello Ravi", ((model.ChatMessage) chat.messageAdapter.getItem(0)).getMessage());
        // Row 0 is Asha's message and so left-aligned; row 1 is Ravi's and right-aligned.
        assertTrue(!mine(chat, 0) && mine(chat, 1));

        send(asha, me, "Are you there?");
        // No tap happens here, so only the open fragment's polling can bring in the third message.
        Backend.await("next poll", () -> chat.messageAdapter.getCount() == 3);
        assertEquals("Are you there?", ((model.ChatMessage) chat.messageAdapter.getItem(2)).getMessage());

        activity.onBackPressed();
        Backend.await("left", () -> !(top() instanceof ChatFragment));
        send(asha, me, "Bye");
        // About seven seconds of wall-clock time pass after leaving; the count staying at 3 shows
        // that polling stopped once the chat was left.
        long end = System.currentTimeMillis() + 7000;
        Backend.await("a poll's time", () -> System.currentTimeMillis() > end);
        assertEquals(3, chat.messageAdapter.getCount());
    }

    @Test
    public void sendShowsMessageAtOnceAndReachesTheOtherMember() {
        ChatFragment chat = openConversationWithAsha();
        EditText input = chat.getView().findViewById(R.id.etChat);
        // Input of only spaces must be rejected with an error on the field, so blanks are judged
        // after trimming.
        input.setText("  ");
        chat.getView().findViewById(R.id.ivSend).performClick();
        assertEquals("Enter message", "" + input.getError());

        input.setText("See you soon");
        chat.getView().findViewById(R.id.ivSend).performClick();
        // The message must appear as item 2, on the right, with a toast and an emptied input.
        Backend.await("sent", () -> chat.messageAdapter.getCount() == 3);
        assertEquals("You message is successfully sent", ShadowToast.getTextOfLatestToast());
        assertEquals("See you soon", ((model.ChatMessage) chat.messageAdapter.getItem(2)).getMessage());
        assertTrue(mine(chat, 2));
        assertEquals("", input.getText().toString());

        // Asha's side is queried straight on the server, once in her summary and once in the full
        // conversation, to prove the message was stored for both members.
        String hers = new HttpClient().get(AppUtils.actsUrlVersioned + "action=get_chat_summery&my_id=" + asha);
        assertTrue(hers.contains("\"chat_message\":\"See you soon\""));
        hers = new HttpClient().get(AppUtils.actsUrlVersioned + "action=get_all_chattings&my_id=" + asha + "&member_id=" + me);
        assertTrue(hers.contains("\"chat_message\":\"See you soon\""));
    }
}
