/*
 * Lists the members returned by the server's get_member_unlocked_me_profiles action for the
 * signed-in member, and opens a member's profile when one is tapped. A load starts in three
 * places: when the view is first built, from refreshProfiles on a swipe, and from
 * onRequestPermissionsResult once the requested storage permissions are granted. Each load runs
 * UnlockedProfilesLoadTask, which fetches the response off the main thread and then, back on the
 * main thread, rebuilds the adapter's rows from the JSON. The adapter and the click handler share
 * the members list, and the built view is cached so later onCreateView calls return it without
 * loading again.
 */
package app.fragments;

import adapter.MemberProfileAdapter;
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

import model.MemberProfile;
import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import com.pp.hindumatrimony.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement FragmentNavigator, because onCreateView casts getActivity()
 * to it and the cast throws otherwise.
 */
public class UnlockedProfilesFragment extends Fragment {
    FragmentNavigator host;
    Activity activity;
    MatrimonyDatabase session;
    NetworkChecker connection;
    HttpClient http = new HttpClient();
    /**
     * Holds the most recently started load; each new load replaces it without cancelling the
     * earlier one.
     */
    AsyncTask loadTask;
    /**
     * Set on the first inflate; while it is non-null, onCreateView skips all setup and starts no
     * new load.
     */
    View rootView;
    MemberProfileAdapter adapter;
    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Backing list handed to the adapter; the click handler reads rows from it by position, so it
     * must remain the list the adapter was built on.
     */
    ArrayList<MemberProfile> members = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already built view, detached from its previous parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_matches, container, false);
        activity = getActivity();
        // These fields are set only on the first build, so after the cached view is returned they
        // still refer to the activity they were first taken from.
        host = (FragmentNavigator) getActivity();
        session = new MatrimonyDatabase(getActivity());
        connection = new NetworkChecker(getActivity());
        progressBar = rootView.findViewById(R.id.pbLoading);
        refreshLayout = rootView.findViewById(R.id.pullToRefresh);
        listView = rootView.findViewById(R.id.lvMemberProfiles);
        adapter = new MemberProfileAdapter(getActivity(), members);
        listView.setAdapter(adapter);

        // Without a network the hosting screen is finished instead of showing an empty list.
        // finish runs only when getActivity() is non-null.
        if (connection.isNetworkAvailable()) {
            // This first load does not check the storage permissions that refreshProfiles requires
            // before loading.
            String url = AppUtils.actsUrlVersioned + "action=get_member_unlocked_me_profiles&my_id=" + session.getMemberId();
            loadTask = new UnlockedProfilesLoadTask();
            // execute receives a String array, so the params array in doInBackground has runtime
            // type String[] and its cast succeeds.
            loadTask.execute(new String[]{url});
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes members directly, which holds because no header views are added
                // to this list.
                MemberProfile member_profile = members.get(position);

                Fragment profileFrag = new MemberProfileFragment();
                Bundle args = new Bundle();
                // Appending "" turns each value into a String, so a null getter result becomes the
                // text "null"; for example, a profile with a null subcaste passes "null" under
                // member_subcaste.
                args.putString("member_id", member_profile.getMemberId() + "");
                args.putString("member_name", member_profile.getMemberName() + "");
                args.putString("member_dob", member_profile.getMemberDob() + "");
                args.putString("member_height", member_profile.getMemberHeight() + "");
                args.putString("member_education", member_profile.getMemberEducation() + "");
                args.putString("member_occupation", member_profile.getMemberOccupation() + "");
                args.putString("member_religion", member_profile.getMemberReligion() + "");
                args.putString("member_caste", member_profile.getMemberCaste() + "");
                args.putString("member_subcaste", member_profile.getMemberSubcaste() + "");
                args.putString("member_city", member_profile.getCityName() + "");
                args.putString("member_state", member_profile.getStateName() + "");
                args.putString("member_country", member_profile.getCountryName() + "");
                args.putString("member_profile_photo", member_profile.getMemberProfilePhoto() + "");
                profileFrag.setArguments(args);
                host.showFragment(profileFrag, true, "");
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshProfiles();
                // The swipe spinner is stopped at once because the load runs asynchronously; the
                // task's progressBar shows the loading instead.
                refreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * Raw AsyncTask, so params and result are typed as Object; doInBackground and onPostExecute
     * cast them to String[] and String before calling the typed helpers.
     */
    class UnlockedProfilesLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        protected String fetchResponse(String... params) {
            // Runs on the background thread, uses only the first URL, and returns the response,
            // possibly null, for parseProfiles.
            return http.get(params[0]);
        }

        /**
         * Runs on the main thread from onPostExecute and hides the bar first, so it disappears on
         * every outcome. A null or blank reply, or malformed JSON, keeps the current rows and
         * shows a toast. A result other than "true" keeps them silently; otherwise the rows are
         * replaced.
         */
        protected void parseProfiles(String response) {
            super.onPostExecute(response);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // Whitespace counts as empty: "  \n" trims to length 0 and takes the toast branch.
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // A missing result key throws and reaches the toast in the catch.
                    if (jObject.getString("result").equals("true")) {
                        JSONArray jArray = jObject.getJSONArray("data");
                        if (adapter != null)
                            adapter.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            // Every key read below must be present; a missing one throws and stops
                            // the loop, keeping the rows added so far. For example, if the third
                            // entry lacks member_caste, two rows remain and the error toast
                            // appears.
                            JSONObject json_data = jArray.getJSONObject(i);
                            String member_id = json_data.getString("member_id");
                            String member_name = json_data.getString("member_name");
                            String member_dob = json_data.getString("member_dob");
                            String member_height = json_data.getString("member_height");
                            String member_education = json_data.getString("member_education");
                            String member_occupation = json_data.getString("member_occupation");
                            String member_religion = json_data.getString("member_religion");
                            String member_caste = json_data.getString("member_caste");
                            String member_subcaste = json_data.getString("member_subcaste");
                            String city_name = json_data.getString("city_name");
                            String state_name = json_data.getString("state_name");
                            String country_name = json_data.getString("country_name");
                            String member_profile_photo = json_data.getString("member_profile_photo");
                            // The shortlist and chat status are stored on each profile but are not
                            // passed on when a row is tapped.
                            String member_shortlist_status = json_data.getString("member_shortlist_status");
                            String member_chat_status = json_data.getString("member_chat_status");
                            if (adapter != null)
                                adapter.add(new MemberProfile(member_id, member_name, member_dob, member_height, member_education, member_occupation,
                                        member_religion, member_caste, member_subcaste, city_name, state_name, country_name, member_profile_photo,
                                        member_shortlist_status, member_chat_status));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            } else {
                // getActivity() is null once the fragment is detached, so the toast is skipped if
                // the user has left before the reply arrives.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds only while every caller passes a String[] to execute; passing
            // separate arguments would build an Object[] and throw here.
            return fetchResponse((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            parseProfiles((String) result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100, the one refreshProfiles uses, is handled; any other code does nothing.
        switch (requestCode) {
            // storage permissions requested in refreshProfiles()
            case 100:
                // An empty result array, as when the request is interrupted, starts no load.
                if (grantResults.length > 0) {
                    boolean permission_allowed = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        // One denial among the two permissions blocks the load, and the user is
                        // not told.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            permission_allowed = false;
                    }
                    if (permission_allowed) {
                        if (connection.isNetworkAvailable()) {
                            String url = AppUtils.actsUrlVersioned + "action=get_member_unlocked_me_profiles&my_id=" + session.getMemberId();
                            loadTask = new UnlockedProfilesLoadTask();
                            loadTask.execute(new String[]{url});
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                // Finishes the whole hosting activity, not just this fragment.
                                getActivity().finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reloads the list on swipe, and does nothing when getActivity() is null. Both storage permissions must
     * be held before loading. Otherwise they are requested here and the load continues in
     * onRequestPermissionsResult.
     */
    public void refreshProfiles() {
        if (getActivity() != null) {
            if (connection.isNetworkAvailable()) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String url = AppUtils.actsUrlVersioned + "action=get_member_unlocked_me_profiles&my_id=" + session.getMemberId();
                    loadTask = new UnlockedProfilesLoadTask();
                    loadTask.execute(new String[]{url});
                } else {
                    // The answer arrives later in onRequestPermissionsResult with code 100; this
                    // call returns without loading.
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }
    }
}
