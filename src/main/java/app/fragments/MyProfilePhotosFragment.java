/*
 * Shows the signed-in member's profile photos in a grid, opens a photo full screen on tap and
 * deletes one after a long-press confirmation. On creation FetchPhotosTask loads the list from the
 * server, refills the shared photos list through the adapter and stores the raw JSON array in the
 * session store. A successful DeletePhotoTask starts a new FetchPhotosTask, so after a delete the
 * grid is rebuilt from the server's reply rather than edited in place. Both tasks keep their
 * progress dialog as a field, which lets onDestroyView cancel the running task and close its
 * dialog.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import adapter.ProfilePhotoAdapter;
import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import model.ProfilePhoto;
import com.pp.hindumatrimony.R;

import com.pp.hindumatrimony.ProfilePhotoFullScreenActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfilePhotosFragment extends Fragment implements  View.OnClickListener{

    Activity activity;
    FragmentNavigator host;
    ProfilePhotoAdapter adapter;
    GridView gridView;
    TextView addPhotoView;
    HttpClient httpClient = new HttpClient();
    /**
     * The adapter is built over this same list and the fetch task fills it through adapter.clear
     * and adapter.add, so a grid position is also an index into this list.
     */
    ArrayList<ProfilePhoto> photos = new ArrayList<>();
    /**
     * Handles to the latest fetch and delete tasks; the dialogs' cancel listeners and
     * onDestroyView read these fields, and a successful delete replaces photosTask with a new
     * fetch.
     */
    AsyncTask photosTask, deleteTask;
    NetworkChecker network;
    MatrimonyDatabase session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_profile_photos,container,false);
        activity = getActivity();
        host = (FragmentNavigator) getActivity();
        host.setToolbarTitle("My Photos");
        gridView = view.findViewById(R.id.gvProfilePhotos);
        addPhotoView = view.findViewById(R.id.tvAddPhoto);
        adapter = new ProfilePhotoAdapter(activity,photos);
        gridView.setAdapter(adapter);
        session = new MatrimonyDatabase(activity);
        network = new NetworkChecker(activity);
        // Without a connection the screen is not kept: a toast explains why and the host is asked
        // to pop the back stack.
        if (network.isNetworkAvailable()){
            // The member id from the session is sent as a query parameter; the task reads this URL
            // as params[0].
            String[] req = {AppUtils.actsUrlVersioned+"action=get_member_profile_photos&member_id="+session.getMemberId()};
            photosTask = new FetchPhotosTask();
            photosTask.execute(req);
        }else{
            Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            host.popBackStack("",0);
        }
        addPhotoView.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes photos directly because the adapter was created over
                // that list.
                final ProfilePhoto photo = photos.get(position);

                Intent intent = new Intent(activity,ProfilePhotoFullScreenActivity.class);
                intent.putExtra("profile_photo",photo.getProfilePhoto());
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ProfilePhoto photo = photos.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Want to delete photo?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (network.isNetworkAvailable()){
                            // photo was captured as a final local at long-press time, so the id
                            // sent is that of the pressed item even if the list is refilled before
                            // Yes is tapped.
                            String[] req = {AppUtils.actsUrlVersioned+"action=delete_profile_photo&profile_id="+photo.getProfileId()};
                            deleteTask = new DeletePhotoTask();
                            deleteTask.execute(req);
                        }else{
                            Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

                // Returning true consumes the long press, so the item click listener does not also
                // open the photo.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes AsyncTask skip onPostExecute, so handleResponse does not run against
        // this destroyed view; the dialog is dismissed here because otherwise only handleResponse
        // would close it.
        if (photosTask!=null){
            photosTask.cancel(true);
            ((FetchPhotosTask) photosTask).progressDialog.dismiss();
        }
        if (deleteTask!=null){
            deleteTask.cancel(true);
            ((DeletePhotoTask) deleteTask).progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v==addPhotoView){
            host.showFragment(new AddProfilePhotoFragment(),true,"Add Photo");
        }
    }


    /**
     * Loads the member's photos: onPreExecute shows a blocking dialog, doInBackground does the
     * HTTP GET on a worker thread, and onPostExecute hands the body to handleResponse on the UI
     * thread.
     */
    class FetchPhotosTask extends AsyncTask<String,String,String>{

        Dialog progressDialog;

        protected String requestServer(String... params) {
            return httpClient.get(params[0]);
        }

        /**
         * A null or blank body and malformed JSON both toast and pop this screen; a reply whose
         * result is anything other than the string true is ignored and leaves the grid unchanged.
         */
        protected void handleResponse(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response!=null&&response.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing result key throws JSONException and ends in the catch below.
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){

                        // Clearing before adding makes a refetch after a delete replace the old
                        // list instead of appending to it.
                        adapter.clear();

                        JSONArray photoRecords = jsonObject.getJSONArray("data");

                        for (int i=0;i<photoRecords.length();i++){
                            JSONObject photoRecord = photoRecords.getJSONObject(i);
                            String profileId = photoRecord.getString("profile_id");
                            String profilePhoto = photoRecord.getString("profile_photo");
                            adapter.add(new ProfilePhoto(profileId,profilePhoto));
                        }

                        // No photos yet: the add photo screen takes this screen's place
                        if (photoRecords.length()<=0) {
                            host.popBackStack("",0);
                            host.showFragment(new AddProfilePhotoFragment(),true,"Add Photo");
                        }

                        // The data array is saved as JSON text after the grid is filled, including
                        // the empty case, e.g. the text [] when no photos remain.
                        session.updateProfilePhotos(photoRecords.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                    host.popBackStack("",0);
                }

            }else{
                Toast.makeText(activity,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                host.popBackStack("",0);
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
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textMessage = progressDialog.findViewById(R.id.tvTextMessage);
            textMessage.setText("Getting profile photos");

            // Touches outside do not close the dialog, but a back press still cancels it, and the
            // cancel listener then cancels the task through the photosTask field.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    photosTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Deletes one photo by its profile id; on success it starts a new FetchPhotosTask so the grid
     * shows the server's list after the deletion.
     */
    class DeletePhotoTask extends AsyncTask<String,String,String>{

        Dialog progressDialog;

        protected String requestServer(String... params) {
            return httpClient.get(params[0]);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // Unlike the fetch task, every failure here only shows a toast and keeps this screen
            // open with the grid unchanged.
            if (response!=null && response.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){
                        Toast.makeText(activity,"Photo successfully deleted",Toast.LENGTH_SHORT).show();

                        // Reload the photo list after deletion
                        if (network.isNetworkAvailable()){
                            String[] req = {AppUtils.actsUrlVersioned+"action=get_member_profile_photos&member_id="+session.getMemberId()};
                            // Reassigning photosTask means onDestroyView and the fetch dialog's
                            // cancel listener now act on this new task.
                            photosTask = new FetchPhotosTask();
                            photosTask.execute(req);
                        }else{
                            Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                            host.popBackStack("",0);
                        }

                    }else{
                        Toast.makeText(activity,"Failed to delete photo",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(activity,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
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
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textMessage = progressDialog.findViewById(R.id.tvTextMessage);
            // The message text is set on the shared progress layout, so both tasks reuse one
            // dialog design.
            textMessage.setText("Deleting profile photos");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    deleteTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

}
