/*
 * Fetches the member profiles returned by the get_member_shortlisted_me_profiles action for the
 * stored member id and lists them with pull-to-refresh. A tap on a row opens a
 * MemberProfileFragment built from that row. The first view creation sets up the views, adapter
 * and helpers once and starts a ShortlistedMeTask, whose background download is parsed on the main
 * thread into the adapter. A refresh first checks both storage permissions; when they are missing
 * it requests them with code 100, and onRequestPermissionsResult then starts the task only if all
 * of them were granted. If the network check fails on any of these paths, a toast appears and the
 * host activity is finished.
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

import androidx.annotation.NonNull;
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

public class ShortlistedMeFragment extends Fragment {

    SwipeRefreshLayout refreshLayout;
    View rootView;
    Activity activity;
    FragmentNavigator navigator;
    ListView listView;
    /**
     * A single client instance serves all the loads this fragment makes.
     */
    HttpClient httpClient = new HttpClient();
    ProgressBar progressBar;
    MatrimonyDatabase session;
    NetworkChecker connectionChecker;
    MemberProfileAdapter adapter;
    /**
     * The adapter is built on this list, and the click listener indexes it by position.
     */
    ArrayList<MemberProfile> members = new ArrayList<>();
    /**
     * Each load stores its new task here, replacing the reference to the previous one.
     */
    AsyncTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root view is reused when the view is created again. Removing it from its
        // previous parent keeps it from having two parents when it is returned for the new
        // container. Nothing else reruns, so data is not reloaded.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_matches, container, false);

            activity = getActivity();
            // If the host activity does not implement FragmentNavigator, this cast fails when the
            // view is first created.
            navigator = (FragmentNavigator) getActivity();
            session = new MatrimonyDatabase(getActivity());
            connectionChecker = new NetworkChecker(getActivity());

            progressBar = rootView.findViewById(R.id.pbLoading);
            refreshLayout = rootView.findViewById(R.id.pullToRefresh);
            listView = rootView.findViewById(R.id.lvMemberProfiles);
            adapter = new MemberProfileAdapter(getActivity(), members);
            listView.setAdapter(adapter);

            // Unlike a swipe refresh, this initial load does not check storage permissions.
            if (connectionChecker.isNetworkAvailable()) {
                // For member id 7, this appends action=get_member_shortlisted_me_profiles&my_id=7
                // to the versioned base URL.
                String[] params = {
                        AppUtils.actsUrlVersioned + "action=get_member_shortlisted_me_profiles" +
                                "&my_id=" + session.getMemberId()
                };
                task = new ShortlistedMeTask();
                task.execute(params);
            } else {
                // Once the fragment is detached, getActivity() returns null and the toast and
                // finish are skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    // The list position maps one to one onto members.
                    MemberProfile memberProfile = members.get(position);
                    Fragment fragment = new MemberProfileFragment();
                    Bundle bundle = new Bundle();
                    // The "" prefix makes each stored value a string; a null field becomes "null"
                    // rather than a missing argument.
                    bundle.putString("member_id", "" + memberProfile.getMemberId());
                    bundle.putString("member_name", "" + memberProfile.getMemberName());
                    bundle.putString("member_dob", "" + memberProfile.getMemberDob());
                    bundle.putString("member_height", "" + memberProfile.getMemberHeight());
                    bundle.putString("member_education", "" + memberProfile.getMemberEducation());
                    bundle.putString("member_occupation", "" + memberProfile.getMemberOccupation());
                    bundle.putString("member_religion", "" + memberProfile.getMemberReligion());
                    bundle.putString("member_caste", "" + memberProfile.getMemberCaste());
                    bundle.putString("member_subcaste", "" + memberProfile.getMemberSubcaste());
                    bundle.putString("member_city", "" + memberProfile.getCityName());
                    bundle.putString("member_state", "" + memberProfile.getStateName());
                    bundle.putString("member_country", "" + memberProfile.getCountryName());
                    bundle.putString("member_profile_photo", "" + memberProfile.getMemberProfilePhoto());
                    fragment.setArguments(bundle);
                    navigator.showFragment(fragment, true, "");
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadWithPermissionCheck();
                    // The refresh spinner is switched off at once, because loading continues
                    // asynchronously under the progress bar.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            // This matches the code passed by loadWithPermissionCheck, and other codes fall
            // through without effect.
            case 100: {
                // If the permission dialog was interrupted, grantResults is empty and nothing is
                // loaded.
                if (grantResults.length > 0) {
                    boolean allPermissionsGranted = true;
                    // Every entry must be granted; one denial among them means no load and no
                    // message.
                    for (int i = 0; i < grantResults.length; i++)
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            allPermissionsGranted = false;

                    if (allPermissionsGranted) {
                        if (connectionChecker.isNetworkAvailable()) {
                            String[] params = {
                                    AppUtils.actsUrlVersioned + "action=get_member_shortlisted_me_profiles" +
                                            "&my_id=" + session.getMemberId()
                            };
                            task = new ShortlistedMeTask();
                            task.execute(params);
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Skipped entirely while detached from an activity.
     */
    public void loadWithPermissionCheck() {
        if (getActivity() != null) {
            if (connectionChecker.isNetworkAvailable()) {
                // The task starts only when both read and write storage permissions are already
                // granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String[] params = {
                            AppUtils.actsUrlVersioned + "action=get_member_shortlisted_me_profiles" +
                                    "&my_id=" + session.getMemberId()
                    };
                    task = new ShortlistedMeTask();
                    task.execute(params);
                } else {
                    // Requesting through the fragment routes the result back to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },   100);
                }
            } else {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }
    }

    /**
     * As an inner class it reads the fragment's adapter, progressBar and httpClient without extra
     * references.
     */
    class ShortlistedMeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. A null or blank body is reported in onPostExecute.
            return httpClient.get(params[0]);
        }

        /**
         * Runs on the main thread after the download.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // A body that is only whitespace is treated the same as no body.
            if (response == null || response.trim().length() <= 0) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response whose result is not "true" keeps the existing rows and shows
                    // nothing.
                    if (jsonObject.getString("result").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Rows are cleared only once a valid result arrives, so earlier rows
                        // survive any failure.
                        if (adapter != null)
                            adapter.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            // Each getString throws JSONException on a missing key, which stops
                            // the loop with the already-added rows kept.
                            String memberId = o.getString("member_id");
                            String memberName = o.getString("member_name");
                            String memberDob = o.getString("member_dob");
                            String memberHeight = o.getString("member_height");
                            String memberEducation = o.getString("member_education");
                            String memberOccupation = o.getString("member_occupation");
                            String memberReligion = o.getString("member_religion");
                            String memberCaste = o.getString("member_caste");
                            String memberSubcaste = o.getString("member_subcaste");
                            String memberCity = o.getString("city_name");
                            String memberState = o.getString("state_name");
                            String memberCountry = o.getString("country_name");
                            String memberProfilePhoto = o.getString("member_profile_photo");
                            // These statuses go into the profile but are not included in the click
                            // arguments.
                            String memberShortlistStatus = o.getString("member_shortlist_status");
                            String memberChatStatus = o.getString("member_chat_status");
                            if (adapter != null)
                                adapter.add(new MemberProfile(memberId, memberName, memberDob, memberHeight, memberEducation, memberOccupation,
                                        memberReligion, memberCaste, memberSubcaste, memberCity, memberState, memberCountry,
                                        memberProfilePhoto, memberShortlistStatus, memberChatStatus));
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and shows the no-response message. The progress
                    // bar is already hidden.
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
