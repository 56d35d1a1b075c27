/*
 * Lists the profiles the signed-in member has recently viewed and opens a profile detail screen
 * when a row is tapped. The inflated layout is kept in rootView, so coming back to this fragment
 * reuses the filled list instead of fetching again. The first load starts straight from
 * onCreateView; pull-to-refresh goes through loadProfiles, which needs both external storage
 * permissions and otherwise requests them with code 100, leaving onRequestPermissionsResult to
 * start the fetch once every permission is granted. FetchRecentlyViewedTask parses the server
 * reply and replaces the adapter's contents, which share the profiles list.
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

import adapter.MemberProfileAdapter;
import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import model.MemberProfile;
import com.pp.hindumatrimony.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyViewedFragment extends Fragment{

    Activity activity;
    FragmentNavigator host;
    MemberProfileAdapter adapter;
    ListView listView;
    HttpClient httpClient = new HttpClient();
    /**
     * Shared with the adapter; the row click handler reads it by list position.
     */
    ArrayList<MemberProfile> profiles = new ArrayList<>();
    /**
     * Holds the most recently started fetch; each load path assigns a new task here.
     */
    AsyncTask task;
    SwipeRefreshLayout refreshLayout;
    NetworkChecker network;
    MatrimonyDatabase session;
    ProgressBar progressBar;
    /**
     * Lives as long as the fragment instance, not the view, which lets onCreateView hand back the
     * same view tree on a later call.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse the view inflated earlier, detached from its old parent
        if (rootView!=null){
            // A view can have only one parent, so the old container must release it before the new
            // container attaches it; attaching a view that still has a parent throws
            // IllegalStateException.
            if (rootView.getParent()!=null)
                ((ViewGroup)rootView.getParent()).removeView(rootView);

            return rootView;
        }else{

            rootView = inflater.inflate(R.layout.fragment_matches,container,false);

            activity = getActivity();
            host = (FragmentNavigator) getActivity();
            session = new MatrimonyDatabase(getActivity());
            network = new NetworkChecker(getActivity());
            progressBar = rootView.findViewById(R.id.pbLoading);
            refreshLayout = rootView.findViewById(R.id.pullToRefresh);
            listView = rootView.findViewById(R.id.lvMemberProfiles);
            adapter = new MemberProfileAdapter(getActivity(), profiles);
            listView.setAdapter(adapter);

            // With no connection on the first load the whole activity is finished after a long
            // toast, not only this fragment.
            if (network.isNetworkAvailable()){
                String[] req = {AppUtils.actsUrlVersioned+"action=get_recently_viewed_member_profiles&my_id="+session.getMemberId()};
                task = new FetchRecentlyViewedTask();
                task.execute(req);
            }else{
                if (getActivity()!=null){
                    Toast.makeText(getActivity(),"Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes profiles directly because the adapter was created over that
                    // list.
                    final MemberProfile profile = profiles.get(position);

                    Fragment fragment = new MemberProfileFragment();
                    Bundle bundle = new Bundle();
                    // Each value is concatenated with an empty string, so a null field arrives as
                    // the text null rather than as a missing extra.
                    bundle.putString("member_id",""+profile.getMemberId());
                    bundle.putString("member_name",""+profile.getMemberName());
                    bundle.putString("member_dob",""+profile.getMemberDob());
                    bundle.putString("member_height",""+profile.getMemberHeight());
                    bundle.putString("member_education",""+profile.getMemberEducation());
                    bundle.putString("member_occupation",""+profile.getMemberOccupation());
                    bundle.putString("member_religion",""+profile.getMemberReligion());
                    bundle.putString("member_caste",""+profile.getMemberCaste());
                    bundle.putString("member_subcaste",""+profile.getMemberSubcaste());
                    bundle.putString("member_city",""+profile.getCityName());
                    bundle.putString("member_state",""+profile.getStateName());
                    bundle.putString("member_country",""+profile.getCountryName());
                    bundle.putString("member_profile_photo",""+profile.getMemberProfilePhoto());
                    fragment.setArguments(bundle);
                    // An empty title is passed where the other screens pass a toolbar title.
                    host.showFragment(fragment,true,"");
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // setRefreshing(false) runs as soon as loadProfiles returns, while the task
                    // still runs in the background, so the swipe spinner disappears at once and
                    // the progress bar shown by onPreExecute marks the load.
                    loadProfiles();
                    refreshLayout.setRefreshing(false);
                }
            });

            return rootView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 100, the one loadProfiles uses, is handled; any other code does
        // nothing.
        switch (requestCode){
            case 100:

                // An empty results array starts no fetch.
                if (grantResults.length>0) {
                    boolean granted  = true;
                    // One denied entry is enough to skip the fetch, e.g. write granted and read
                    // denied leaves granted false.
                    for (int i=0;i<grantResults.length;i++){
                        if (grantResults[i]!= PackageManager.PERMISSION_GRANTED)
                            granted = false;
                    }
                    if (granted){

                        if (network.isNetworkAvailable()){
                            String[] req = {AppUtils.actsUrlVersioned+"action=get_recently_viewed_member_profiles&my_id="+session.getMemberId()};
                            task = new FetchRecentlyViewedTask();
                            task.execute(req);
                        }else{
                            if (getActivity()!=null){
                                Toast.makeText(getActivity(),"Please check your internet connection", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }

                    }
                }

                break;
        }
    }

    /**
     * Refresh path: does nothing while the fragment is detached; otherwise it fetches only when
     * both storage permissions are already held, and else requests them and leaves the fetch to
     * onRequestPermissionsResult.
     */
    public void loadProfiles(){
        if (getActivity()!=null){
            if (network.isNetworkAvailable()){

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){

                    String[] req = {AppUtils.actsUrlVersioned+"action=get_recently_viewed_member_profiles&my_id="+session.getMemberId()};
                    task = new FetchRecentlyViewedTask();
                    task.execute(req);

                }else{

                    // Code 100 must match the case in onRequestPermissionsResult, or the grant
                    // would never start a fetch.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},100);

                }



            }else{
                if (getActivity()!=null){
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Fetch task for the recently viewed list; it shows the inline progressBar rather than a
     * dialog and never closes the screen on failure.
     */
    class FetchRecentlyViewedTask extends AsyncTask<String,String,String>{

        protected String requestServer(String... params) {
            return httpClient.get(params[0]);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // The bar is hidden before parsing, so it is gone on every path, including failures.
            if (progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            if (response!=null&&response.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // A reply whose result is anything other than the string true leaves the
                    // current list as it is and shows no message.
                    if (result.equals("true")){

                        JSONArray matchesArray = jsonObject.getJSONArray("data");

                        // Clearing first makes each refresh replace the list, so an empty data
                        // array empties it.
                        if (adapter!=null)
                        adapter.clear();

                        for (int i=0;i<matchesArray.length();i++){
                            JSONObject matchObject = matchesArray.getJSONObject(i);
                            // Every key is read with getString, so a record missing any of these
                            // fifteen keys throws and stops the loop; records added before it stay
                            // in the list.
                            String profileId        = matchObject.getString("member_id");
                            String userName         = matchObject.getString("member_name");
                            String dob              = matchObject.getString("member_dob");
                            String height           = matchObject.getString("member_height");
                            String education        = matchObject.getString("member_education");
                            String occupation       = matchObject.getString("member_occupation");
                            String religion         = matchObject.getString("member_religion");
                            String caste            = matchObject.getString("member_caste");
                            String subcaste         = matchObject.getString("member_subcaste");
                            String cityName         = matchObject.getString("city_name");
                            String stateName        = matchObject.getString("state_name");
                            String countryName      = matchObject.getString("country_name");
                            String profilePhoto     = matchObject.getString("member_profile_photo");
                            String shortlistStatus  = matchObject.getString("member_shortlist_status");
                            String chatStatus       = matchObject.getString("member_chat_status");

                            if (adapter!=null)
                            adapter.add(new MemberProfile(profileId,userName,dob,height,education,occupation,religion,caste,subcaste,cityName,stateName,countryName,profilePhoto,shortlistStatus,chatStatus));

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The toast is shown only while the fragment is still attached to an activity.
                    if (getActivity()!=null){
                        Toast.makeText(getActivity(),"No response from server, please check your internet connection",Toast.LENGTH_LONG).show();
                    }
                }

            }else{
                if (getActivity()!=null){
                    Toast.makeText(getActivity(),"No response from server, please check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }


}
