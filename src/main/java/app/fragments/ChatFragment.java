/*
 * Shows the chat history with one other member, reloads it from a background polling thread and
 * sends new messages. onCreateView reads member_id and member_name from the arguments and starts
 * one LoadChatsTask. onResume then starts a thread that runs a LoadChatsTask every six seconds
 * while running is true and it is still the current poller. The lifecycle callbacks switch running
 * off. LoadChatsTask replaces the whole adapter content with the server's list, while SendChatTask
 * appends only the sent message, which the next poll replaces along with the rest.
 */
package app.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import adapter.ChatAdapter;

import androidx.fragment.app.Fragment;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;

import model.ChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pp.hindumatrimony.R;

public class ChatFragment extends Fragment implements Runnable, View.OnClickListener {

    String memberId;
    ListView chatList;
    EditText messageInput;
    ImageView sendButton;
    HttpClient http;
    ChatAdapter messageAdapter;
    AsyncTask loadTask, sendTask;
    NetworkChecker connectivity;
    MatrimonyDatabase session;
    /**
     * Handed to ChatAdapter in onCreateView; the tasks change it only through the adapter's add
     * and clear.
     */
    ArrayList messages;
    /**
     * Written on the UI thread by the lifecycle callbacks and read by the polling thread, hence
     * volatile.
     */
    volatile boolean running;
    /**
     * The polling thread started by the latest onResume; an older thread stops at its next check.
     */
    volatile Thread poller;
    FragmentNavigator listener;
    Activity activity;

    public ChatFragment() {
        http = new HttpClient();
        messages = new ArrayList();
        running = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        activity = getActivity();
        listener = (FragmentNavigator) getActivity();


        chatList = rootView.findViewById(R.id.lvChat);
        messageInput = rootView.findViewById(R.id.etChat);
        sendButton = rootView.findViewById(R.id.ivSend);
        messageAdapter = new ChatAdapter(activity, messages);
        chatList.setAdapter(messageAdapter);
        // The arguments must be present and carry member_id; a null bundle throws on the next
        // line.
        Bundle bundle = getArguments();
        memberId = bundle.getString("member_id");
        String memberName = bundle.getString("member_name");
        bundle.getString("member_profile_photo");
        // Prefixing an empty string turns a missing member_name into the text null instead of
        // failing.
        listener.setToolbarTitle("" + memberName);

        connectivity = new NetworkChecker(activity);
        session = new MatrimonyDatabase(activity);
        if (connectivity.isNetworkAvailable()) {
            // The same query the polling loop builds, so the first screen matches later reloads;
            // the ids are appended without URL encoding.
            String loadUrl = AppUtils.actsUrlVersioned + "action=get_all_chattings&my_id=" + session.getMemberId() + "&member_id=" + memberId;
            loadTask = new LoadChatsTask();
            loadTask.execute(new String[]{loadUrl});
        } else {
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // Without a network the chat screen closes at once.
            listener.popBackStack("", 0);

        }

        sendButton.setOnClickListener(this);

        return rootView;
    }

    // Stops the polling loop
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;

    }

    // Stops the polling loop
    @Override
    public void onPause() {
        super.onPause();
        running = false;
    }


    // Starts polling the server for messages
    @Override
    public void onResume() {
        super.onResume();
        running = true;

        // Each call starts a new thread. An earlier thread ends once it wakes and sees running
        // false or a newer thread in poller.
        poller = new Thread(this);
        poller.start();

    }


    @Override
    public void onStart() {
        super.onStart();
        // This only sets the flag. Of these methods, only onResume starts a polling thread.
        running = true;

    }

    // Stops the polling loop
    @Override
    public void onStop() {
        super.onStop();
        running = false;

    }


    @Override
    public void onClick(View v) {
        if (v == sendButton) {

            String message = messageInput.getText().toString();
            // Blank or whitespace-only text is not sent; the field shows an error instead.
            if (message.trim().length() > 0) {
                if (connectivity.isNetworkAvailable()) {
                    sendTask = new SendChatTask();
                    sendTask.execute(new String[]{message});
                } else {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                messageInput.setError("Enter message");
                messageInput.requestFocus();
            }
        }
    }

    class SendChatTask extends AsyncTask {


        protected String send(String... params) {
            HashMap<String, String> data = new HashMap<>();
            data.put("action", "send_chat");
            // Concatenating with an empty string sends the text null for a missing value rather
            // than failing.
            data.put("my_id", "" + session.getMemberId());
            data.put("member_id", "" + memberId);
            data.put("chat_message", "" + params[0]);
            return http.post(AppUtils.actsUrl, data);
        }

        protected void handleResponse(String json) {
            super.onPostExecute(json);
            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(json);

                    String result = object.getString("result");
                    // The reply is read only on result true. Its message_id, chat_message and
                    // message_date must all be present, or the JSONException branch shows the
                    // connection toast.
                    if (result.equals("true")) {
                        Toast.makeText(activity, "You message is successfully sent", Toast.LENGTH_SHORT).show();

                        String chatId = object.getString("message_id");
                        String chatMessage = object.getString("chat_message");
                        String messageDate = object.getString("message_date");
                        // The sender is the logged-in member and the recipient is the chat
                        // partner, the same argument order LoadChatsTask uses for member_id and
                        // member_chatting_with.
                        messageAdapter.add(new ChatMessage(chatId, session.getMemberId(), memberId, chatMessage, messageDate));
                        messageInput.setText("");
                        messageAdapter.notifyDataSetChanged();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return send((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleResponse((String) object);
        }
    }

    // Reloads the conversation every six seconds while running
    @Override
    public void run() {
        // Example: resume at 0 s starts thread A; pause and resume at 2 s starts B; A wakes at 6
        // s, sees that poller is B and leaves, so only B keeps loading. After a pause alone, the
        // thread exits within one 6000 ms sleep.
        while (running && poller == Thread.currentThread()) {
            if (connectivity.isNetworkAvailable()) {
                String loadUrl = AppUtils.actsUrlVersioned + "action=get_all_chattings&my_id=" + session.getMemberId() + "&member_id=" + memberId;
                loadTask = new LoadChatsTask();
                loadTask.execute(new String[]{loadUrl});
            } else {
                // The toast and the back-stack change go through the UI thread because this loop
                // runs on the polling thread; the loop keeps going until a lifecycle callback
                // clears running.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        listener.popBackStack("", 0);
                    }
                });

            }
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    class LoadChatsTask extends AsyncTask {


        protected String fetch(String... params) {
            return http.get(params[0]);
        }

        protected void handleResponse(String json) {
            super.onPostExecute(json);

            if (json != null && json.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(json);
                    String result = object.getString("result");
                    // The list is replaced only on result true; any other result leaves the shown
                    // messages as they were.
                    if (result.equals("true")) {

                        JSONArray datas = object.getJSONArray("data");
                        messageAdapter.clear();
                        // Walks the array from the end, so the adapter receives the entries
                        // reversed: for a response [m0, m1, m2] it adds m2, m1, m0.
                        for (int x = datas.length() - 1; x >= 0; x--) {
                            JSONObject data = datas.getJSONObject(x);
                            String chatId = data.getString("chat_id");
                            // This local memberId shadows the fragment's field and holds the
                            // sender from the response row.
                            String memberId = data.getString("member_id");
                            String memberChattingWith = data.getString("member_chatting_with");
                            String chatMessage = data.getString("chat_message");
                            String messageDate = data.getString("message_date");
                            messageAdapter.add(new ChatMessage(chatId, memberId, memberChattingWith, chatMessage, messageDate));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetch((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleResponse((String) object);
        }
    }


}
