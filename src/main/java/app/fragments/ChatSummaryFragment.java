/*
 * Lists the current member's chat conversations and opens a chat screen for the tapped one.
 * onCreateView builds the list over chatList and, if the network is up, starts a ChatSummaryTask.
 * The task's background step fetches JSON from the server. Its main-thread step fills the adapter,
 * or shows a message and pops the back stack when there is nothing to show. A tapped row becomes a
 * ChatFragment carrying the other participant's id, name and photo, and onDestroyView cancels the
 * shared task and dismisses its dialog if the view goes away first.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ChatSummaryAdapter;
import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import com.pp.hindumatrimony.R;
import model.ChatSummary;

public class ChatSummaryFragment extends Fragment
{
    Activity activity;
    /**
     * Holds the started ChatSummaryTask; it stays null when the network was down and no request
     * was made, which is what onDestroyView tests before cancelling.
     */
    AsyncTask task;
    NetworkChecker connectionChecker;
    HttpClient httpClient = new HttpClient();
    FragmentNavigator navigator;
    MatrimonyDatabase session;
    ChatSummaryAdapter chatAdapter;
    ListView listView;
    /**
     * Raw list handed to the adapter; the click handler reads rows from it by position, so it must
     * hold ChatSummary items in the order the adapter shows them.
     */
    ArrayList chatList = new ArrayList();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        final View view = inflater.inflate( R.layout.fragment_message_summery, container, false );
        this.activity   = this.getActivity();
        this.navigator   = (FragmentNavigator)this.getActivity();
        navigator.setToolbarTitle( "Chat" );
        this.listView   = view.findViewById( R.id.lvChatSummery );
        this.chatAdapter = new ChatSummaryAdapter( this.activity, this.chatList );
        this.listView.setAdapter( this.chatAdapter );
        this.session = new MatrimonyDatabase( this.activity );
        this.connectionChecker = new NetworkChecker( this.activity );

        // Without a connection no task is created, so task stays null and the screen is popped at
        // once after the toast.
        if( this.connectionChecker.isNetworkAvailable() )
        {
            // The request is the versioned base URL from AppUtils with the action and the current
            // member id appended as query parameters.
            String url = AppUtils.actsUrlVersioned + "action=get_chat_summery&my_id=" + this.session.getMemberId();
            this.task = new ChatSummaryTask();
            // execute runs onPreExecute on this thread before returning, so the progress dialog
            // exists before onDestroyView could ever run.
            this.task.execute( new String[] { url } );
        }
        else
        {
            Toast.makeText( this.activity, "Please check your internet connection", Toast.LENGTH_LONG ).show();
            this.navigator.popBackStack( "", 0 );
        }

        this.listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView parent, View view, int position, long id )
            {
                ChatSummary chatSummary     = (ChatSummary) ChatSummaryFragment.this.chatList.get( position );
                String senderId             = chatSummary.getMemberId();
                String receiverId           = chatSummary.getChattingWith();
                String receiverName         = chatSummary.getMemberName();
                String receiverProfilePhoto = chatSummary.getProfilePhoto();
                ChatFragment chatFragment   = new ChatFragment();
                Bundle chatFragmentBundle   = new Bundle();
                // Open the chat with whichever side of the conversation is not the current member
                chatFragmentBundle.putString( "member_id", ChatSummaryFragment.this.session.getMemberId().equals( senderId +"" ) ? receiverId + "" : senderId + "" );
                // The name and photo always come from the row's member fields, whichever id was
                // chosen above. Each value is concatenated with "", so a null getter result is
                // stored as the text "null" rather than null.
                chatFragmentBundle.putString( "member_name", receiverName + "" );
                chatFragmentBundle.putString( "member_profile_photo", receiverProfilePhoto + "" );
                chatFragment.setArguments( chatFragmentBundle );
                ChatSummaryFragment.this.navigator.showFragment( chatFragment, true, "" );
            }
        } );

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The task is assigned and executed in one main-thread step, and onPreExecute has already
        // built the dialog, so a non-null task means a non-null dialog here.
        if( this.task != null )
        {
            // A cancelled AsyncTask does not get onPostExecute, so handleResult will not touch the
            // adapter or navigator after the view is gone. The dialog therefore has to be
            // dismissed here instead.
            this.task.cancel( true );
            ((ChatSummaryTask) this.task).progressDialog.dismiss();
        }
    }

    class ChatSummaryTask extends AsyncTask
    {
        /**
         * Each task owns its own dialog, which it creates in onPreExecute and dismisses in
         * handleResult, or onDestroyView dismisses it if the view goes first.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog is tied to the activity rather than the fragment view, so it outlives the
            // view unless something dismisses it.
            this.progressDialog = new Dialog( ChatSummaryFragment.this.activity );
            this.progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            this.progressDialog.setContentView( R.layout.layout_progress_dialog );
            TextView messageText = this.progressDialog.findViewById( R.id.tvTextMessage );
            messageText.setText( "Loading chatting summery" );
            // Outside touches are ignored, so only the back key cancels the dialog and, through
            // the listener, the request.
            this.progressDialog.setCanceledOnTouchOutside( false );

            this.progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel( DialogInterface dialogInterface )
                {
                    // Cancels through the fragment's task field, which refers to this same task
                    // because only one is started per view.
                    ChatSummaryFragment.this.task.cancel(true);
                }
            } );

            this.progressDialog.show();
        }

        protected String fetchJson( String... params )
        {
            // Runs on the background thread; handleResult treats a null or blank return as no
            // response.
            return ChatSummaryFragment.this.httpClient.get( params[ 0 ] );
        }

        protected void handleResult( String result )
        {
            super.onPostExecute( result );
            // The dialog is closed before parsing, so every branch below, including errors, leaves
            // it closed.
            this.progressDialog.dismiss();

            if( result != null && result.trim().length() > 0 )
            {
                try
                {
                    JSONObject jsonObject = new JSONObject( result );

                    // A result other than "true" is handled like an empty data array: a toast and
                    // a pop of the back stack. A missing "result" key throws JSONException and
                    // lands in the catch instead.
                    if( jsonObject.getString( "result" ).equals( "true" ) )
                    {
                        JSONArray sendersArray = jsonObject.getJSONArray( "data" );

                        if( sendersArray.length() > 0 )
                        {
                            // The adapter is cleared only once a non-empty array arrives, so an
                            // empty reply never wipes rows already shown.
                            ChatSummaryFragment.this.chatAdapter.clear();
                            for( int i = 0; i < sendersArray.length(); i++ )
                            {
                                JSONObject senderDetail = sendersArray.getJSONObject( i );
                                String memberId       = senderDetail.getString( "member_id" );
                                String chattingWithId = senderDetail.getString( "member_chatting_with" );
                                String name           = senderDetail.getString( "member_name" );
                                String message        = senderDetail.getString( "chat_message" );

                                String dateAndTime      = senderDetail.getString( "message_date" );

                                String photo          = senderDetail.getString( "member_profile_photo" );

                                // Each element must carry all six keys; a missing one throws
                                // JSONException, which leaves the rows added before it in place.
                                ChatSummaryFragment.this.chatAdapter.add( new ChatSummary( memberId, chattingWithId, name, message, photo, dateAndTime ) );
                            }
                        }
                        else
                        {
                            Toast.makeText( ChatSummaryFragment.this.activity, "No chatting to show", Toast.LENGTH_LONG ).show();
                            ChatSummaryFragment.this.navigator.popBackStack( "", 0 );
                        }
                    }
                    else
                    {
                        Toast.makeText( ChatSummaryFragment.this.activity, "No chatting to show", Toast.LENGTH_LONG ).show();
                        ChatSummaryFragment.this.navigator.popBackStack( "", 0 );
                    }
                }
                catch( JSONException e )
                {
                    // Malformed JSON only shows a toast; unlike the empty case, the screen stays
                    // open.
                    e.printStackTrace();
                    Toast.makeText( ChatSummaryFragment.this.activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
                }
            }
            else
            {
                Toast.makeText(
                        ChatSummaryFragment.this.activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT
                ).show();
            }
        }

        @Override
        protected Object doInBackground( Object[] params )
        {
            // execute was called with a String[] as its varargs array, so params is that same
            // String[] and the cast succeeds.
            return fetchJson( (String[]) params );
        }

        @Override
        protected void onPostExecute( Object result )
        {
            // Only reached when the task was not cancelled; result is the String returned by
            // fetchJson, or null.
            handleResult( (String) result );
        }
    }
}
