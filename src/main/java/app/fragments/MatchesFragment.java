/*
 * Shows a list of member profiles fetched from the server and opens a profile screen for the
 * tapped member. The inflated view is kept in a field and returned on later onCreateView calls, so
 * the adapter and listeners are built, and the first request sent, once per fragment instance.
 * Each request goes through MemberProfilesTask, which shows the progress bar, fetches JSON in the
 * background and rebuilds the adapter on the main thread. Pull-to-refresh calls loadProfiles,
 * which first needs both storage permissions and otherwise asks for them, leaving
 * onRequestPermissionsResult to start the load once all are granted. A lost connection shows a
 * toast and finishes the whole activity.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.MemberProfileAdapter;
import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import com.pp.hindumatrimony.R;
import model.MemberProfile;

public class MatchesFragment extends Fragment
{
    /**
     * Cached root view; once it is set, onCreateView returns it instead of inflating again, so the
     * loaded list survives a return to this fragment.
     */
    View view;
    Activity activity;
    /**
     * Points at the most recently started task; each load replaces it.
     */
    AsyncTask task;
    FragmentNavigator navigator;
    MatrimonyDatabase session;
    HttpClient httpClient = new HttpClient();
    NetworkChecker connectionChecker;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    ListView listView;
    MemberProfileAdapter memberAdapter;
    /**
     * Raw list handed to the adapter; click handling reads profiles from it by position.
     */
    ArrayList members = new ArrayList();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Reuse the already inflated view, detached from its previous parent
        if( this.view != null )
        {
            // A View can have only one parent, and adding a view still attached to the old
            // container throws, so it is detached first.
            if( this.view.getParent() != null )
            {
                ((ViewGroup)this.view.getParent()).removeView( this.view );
            }

            // Returns early, so none of the setup below, including the network request, runs again
            // for this instance.
            return this.view;
        }

        // Inflate the layout for this fragment
        this.view = inflater.inflate( R.layout.fragment_matches, container, false );
        this.navigator    = (FragmentNavigator)getActivity();
        this.activity     = getActivity();
        this.session      = new MatrimonyDatabase( this.activity );

        this.connectionChecker = new NetworkChecker( this.activity );

        this.progressBar    = this.view.findViewById( R.id.pbLoading );
        this.swipeRefresh   = this.view.findViewById( R.id.pullToRefresh );
        this.listView       = this.view.findViewById( R.id.lvMemberProfiles );
        this.memberAdapter  = new MemberProfileAdapter( this.activity, this.members );
        this.listView.setAdapter( this.memberAdapter );

        // The first load skips the storage-permission check that loadProfiles makes; only later
        // refreshes need it.
        if( this.connectionChecker.isNetworkAvailable() )
        {
            String url = AppUtils.actsUrlVersioned + "action=get_member_profiles&my_id=" + this.session.getMemberId();
            this.task = new MemberProfilesTask();
            this.task.execute( new String[] { url } );
        }
        else
        {
            // When the network is down, the activity itself is finished, not just this fragment
            // popped.
            if( this.activity != null )
            {
                Toast.makeText( this.activity, "Please check your internet connection", Toast.LENGTH_LONG ).show();
                getActivity().finish();
            }
        }

        this.listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView parent, View view, int position, long id )
            {
                MemberProfile profile = (MemberProfile) MatchesFragment.this.members.get( position );
                MemberProfileFragment fragment = new MemberProfileFragment();
                Bundle bundle = new Bundle();
                // Each field is concatenated with "", so a null getter value becomes the text
                // "null". Shortlist and chat status are not passed on to the profile fragment.
                bundle.putString( "member_id", profile.getMemberId() + "" );
                bundle.putString( "member_name", profile.getMemberName() + "" );
                bundle.putString( "member_dob", profile.getMemberDob() + "" );
                bundle.putString( "member_height", profile.getMemberHeight() + "" );
                bundle.putString( "member_education", profile.getMemberEducation() + "" );
                bundle.putString( "member_occupation", profile.getMemberOccupation() + "" );
                bundle.putString( "member_religion", profile.getMemberReligion() + "" );
                bundle.putString( "member_caste", profile.getMemberCaste() + "" );
                bundle.putString( "member_subcaste", profile.getMemberSubcaste() + "" );
                bundle.putString( "member_city", profile.getCityName() + "" );
                bundle.putString( "member_state", profile.getStateName() + "" );
                bundle.putString( "member_country", profile.getCountryName() + "" );
                bundle.putString( "member_profile_photo", profile.getMemberProfilePhoto() + "" );
                fragment.setArguments( bundle );

                MatchesFragment.this.navigator.showFragment( fragment, true, "" );
            }
        } );

        this.swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // loadProfiles only starts the task, which then runs asynchronously.
                MatchesFragment.this.loadProfiles();
                // Hides the swipe spinner at once, since the task's own progress bar shows the
                // load.
                MatchesFragment.this.swipeRefresh.setRefreshing( false );
            }
        } );

        return this.view;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
    {
        switch( requestCode )
        {
            // 100 matches the request code loadProfiles uses when asking for the storage
            // permissions.
            case 100:

                // An empty grantResults array, as when the request is interrupted, leaves the
                // screen as it is and loads nothing.
                if( grantResults.length > 0 )
                {
                    boolean allPermissionsGranted = true;

                    for( int i = 0; i < grantResults.length; i++ )
                    {
                        // One denied entry blocks the load: for results granted and denied, the
                        // flag ends false and nothing is fetched.
                        if( grantResults[ i ] != PackageManager.PERMISSION_GRANTED )
                        {
                            allPermissionsGranted = false;
                        }
                    }

                    if( allPermissionsGranted )
                    {
                        // The connection is checked again because time may have passed while the
                        // permission prompt was shown.
                        if( this.connectionChecker.isNetworkAvailable() )
                        {
                            String url = AppUtils.actsUrlVersioned + "action=get_member_profiles&my_id=" + this.session.getMemberId();
                            this.task = new MemberProfilesTask();
                            this.task.execute( new String[] { url } );
                        }
                        else
                        {
                            if( this.getActivity() != null )
                            {
                                Toast.makeText( this.getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT ).show();
                                this.getActivity().finish();
                            }
                        }
                    }
                }
        }
    }

    public void loadProfiles()
    {
        // The activity is looked up fresh, since a refresh can arrive after the fragment is
        // detached; with no activity the call does nothing.
        Activity activity = this.getActivity();

        if( activity != null )
        {
            if( this.connectionChecker.isNetworkAvailable() )
            {
                // Both write and read external storage must already be granted. Otherwise both are
                // requested together under code 100, and the load resumes in
                // onRequestPermissionsResult.
                if( ContextCompat.checkSelfPermission( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission( activity, Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED )
                {
                    String url = AppUtils.actsUrlVersioned + "action=get_member_profiles&my_id=" + this.session.getMemberId();
                    this.task = new MemberProfilesTask();
                    this.task.execute( new String[] { url } );
                }
                else
                {
                    requestPermissions(
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                            100 );
                }
            }
            else
            {
                if( this.getActivity() != null )
                {
                    Toast.makeText( this.getActivity(), "Please check your internet connection", Toast.LENGTH_LONG ).show();
                    this.getActivity().finish();
                }
            }
        }
    }

    class MemberProfilesTask extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if( MatchesFragment.this.progressBar != null )
            {
                MatchesFragment.this.progressBar.setVisibility( View.VISIBLE );
            }
        }

        protected String fetchJson( String... params )
        {
            return MatchesFragment.this.httpClient.get( params[ 0 ] );
        }

        protected void handleResult( String result )
        {
            super.onPostExecute( result );


            // The bar is hidden before parsing, so every outcome below leaves it hidden.
            if( MatchesFragment.this.progressBar != null )
            {
                MatchesFragment.this.progressBar.setVisibility( View.GONE );
            }

            if( result != null && result.trim().length() > 0 )
            {
                try
                {
                    JSONObject jsonObject = new JSONObject( result );

                    // Only a "true" result changes the list; any other value keeps the current
                    // rows and shows no message.
                    if( jsonObject.getString( "result" ).equals( "true" ) )
                    {
                        JSONArray membersArray = jsonObject.getJSONArray( "data" );

                        if( MatchesFragment.this.memberAdapter != null )
                        {
                            // The adapter is cleared before the loop, so an empty data array
                            // empties the list.
                            MatchesFragment.this.memberAdapter.clear();
                        }

                        // Each element needs all fifteen keys; a missing one throws JSONException,
                        // which keeps the profiles added before it and shows the toast.
                        for( int i = 0; i < membersArray.length(); i++ )
                        {
                            JSONObject profile               = membersArray.getJSONObject( i );
                            String memberId                  = profile.getString( "member_id" );
                            String memberName                = profile.getString( "member_name" );
                            String memberDOB                 = profile.getString( "member_dob" );
                            String memberHeight              = profile.getString( "member_height" );
                            String memberEducation           = profile.getString( "member_education" );
                            String memberOccupation          = profile.getString( "member_occupation" );
                            String memberReligion            = profile.getString( "member_religion" );
                            String memberCaste               = profile.getString( "member_caste" );
                            String memberSubcaste            = profile.getString( "member_subcaste" );
                            String memberCity                = profile.getString( "city_name" );
                            String memberState               = profile.getString( "state_name" );
                            String memberCountry             = profile.getString( "country_name" );
                            String memberPhoto               = profile.getString( "member_profile_photo" );
                            String memberShortlistStatus     = profile.getString( "member_shortlist_status" );
                            String memberChatStatus          = profile.getString( "member_chat_status" );

                            if( MatchesFragment.this.memberAdapter != null )
                            {
                                MatchesFragment.this.memberAdapter.add(
                                        new MemberProfile(
                                                memberId, memberName, memberDOB, memberHeight, memberEducation, memberOccupation,
                                                memberReligion, memberCaste, memberSubcaste, memberCity, memberState, memberCountry,
                                                memberPhoto, memberShortlistStatus, memberChatStatus
                                        )
                                );
                            }
                        }
                    }
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                    // The activity is checked because the task can finish after the fragment is
                    // detached, and the toast needs a context.
                    if( MatchesFragment.this.getActivity() != null )
                    {
                        Toast.makeText( MatchesFragment.this.getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG ).show();
                    }
                }
            }
            else
            {
                if( MatchesFragment.this.getActivity() != null )
                {
                    Toast.makeText( MatchesFragment.this.getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG ).show();
                }
            }
        }

        @Override
        protected Object doInBackground( Object[] params )
        {
            // execute was given a String[] as its varargs array, so params is that array and the
            // cast succeeds.
            return fetchJson( (String[]) params );
        }

        @Override
        protected void onPostExecute( Object result )
        {
            // Runs on the main thread after the background step; result is the String from
            // fetchJson, or null.
            handleResult( (String) result );
        }
    }
}
