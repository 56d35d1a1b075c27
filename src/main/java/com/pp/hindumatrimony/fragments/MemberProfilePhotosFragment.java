/*
 * Shows a grid of one member's profile photos, loaded from the server, in a window that blocks
 * screenshots. onCreate reads the member id and name from the launching intent, builds the request
 * URL and starts FetchPhotosTask, or closes at once when there is no network. The task shows a
 * progress dialog, runs the HTTP GET off the main thread, then parses the JSON reply on the main
 * thread into ProfilePhoto objects added to the grid's adapter. Tapping a photo opens it full
 * screen. onDestroy cancels the task and closes its dialog.
 */
package com.pp.hindumatrimony.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.hindumatrimony.ProfilePhotoFullScreenActivity;

import adapter.ProfilePhotoAdapter;
import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import model.ProfilePhoto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pp.hindumatrimony.R;

public class MemberProfilePhotosFragment extends AppCompatActivity {
    GridView photoGrid;
    ProfilePhotoAdapter photoAdapter;
    String memberId;
    String memberName;
    HttpClient httpClient = new HttpClient();
    /**
     * Kept so onDestroy and the dialog's cancel listener can cancel the running fetch.
     */
    AsyncTask photoTask;
    /**
     * The list handed to the adapter; the click listener reads photos from it by grid position.
     */
    ArrayList<ProfilePhoto> photos = new ArrayList<>();
    MatrimonyDatabase sessionManager;
    NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.fragment_member_profile_photos);
        photoGrid = findViewById(R.id.gvProfilePhotos);
        photoAdapter = new ProfilePhotoAdapter(this, photos);
        photoGrid.setAdapter(photoAdapter);
        memberId = getIntent().getStringExtra("member_id");
        memberName = getIntent().getStringExtra("member_name");
        setTitle(memberName + "");
        sessionManager = new MatrimonyDatabase(this);
        networkChecker = new NetworkChecker(this);
        if (networkChecker.isNetworkAvailable()) {
            // The member id is appended as the last query parameter, e.g. id 42 ends the URL with
            // member_id=42.
            String get_photos_url = AppUtils.actsUrlVersioned + "action=get_member_profile_photos&member_id=" + memberId;
            // Passing a String[] to execute's Object varargs hands over that array itself, so
            // doInBackground can cast it back to String[].
            photoTask = new FetchPhotosTask().execute(new String[]{get_photos_url});
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // Without a network the screen closes straight away, the task is never started and
            // photoTask stays null.
            finish();
        }

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The position indexes the same list the adapter was built with, so it picks the
                // tapped photo.
                ProfilePhoto photo = photos.get(position);

                Intent intent = new Intent(MemberProfilePhotosFragment.this, ProfilePhotoFullScreenActivity.class);
                intent.putExtra("profile_photo", photo.getProfilePhoto());
                startActivity(intent);

            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null photoTask has already run onPreExecute, which execute calls before returning,
        // so progressDialog exists here.
        if (photoTask != null) {
            photoTask.cancel(true);
            ((FetchPhotosTask) photoTask).progressDialog.dismiss();
        }
    }

    /**
     * Raw AsyncTask: the typed work sits in fetchPhotos and handleResponse, and the overrides only
     * cast. onPreExecute and handleResponse run on the main thread, fetchPhotos on a background
     * thread.
     */
    class FetchPhotosTask extends AsyncTask {
        Dialog progressDialog;

        protected String fetchPhotos(String... params) {
            // Only the first parameter is used as the URL; a null result is handled in
            // handleResponse.
            return httpClient.get(params[0]);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // Dismissed first so every outcome below, errors included, removes the dialog.
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("result");
                    // Any result other than the string true leaves the grid unchanged and shows no
                    // message.
                    if (status.equals("true")) {
                        // Clearing first keeps a repeated response from doubling the grid.
                        photoAdapter.clear();
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objPhoto = array.getJSONObject(i);
                            String id = objPhoto.getString("profile_id");
                            String photoUrl = objPhoto.getString("profile_photo");
                            ProfilePhoto photo = new ProfilePhoto(id, photoUrl);
                            photoAdapter.add(photo);
                        }
                        // An empty data array counts as no photos: a message, then the screen
                        // closes.
                        if (array.length() <= 0) {
                            Toast.makeText(MemberProfilePhotosFragment.this, "No profile photos to show", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // Bad JSON gets the no-response message. Photos added before the failing entry
                    // stay in the grid.
                    e.printStackTrace();
                    Toast.makeText(MemberProfilePhotosFragment.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MemberProfilePhotosFragment.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread, so the network call does not block the UI.
            return fetchPhotos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Called on the main thread only when the task was not cancelled.
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(MemberProfilePhotosFragment.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textMsg = progressDialog.findViewById(R.id.tvTextMessage);
            textMsg.setText("Getting profile photos");
            // Outside taps are ignored, but the back key still cancels the dialog and triggers the
            // listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling interrupts the request where possible and skips onPostExecute, so
                    // the grid stays empty.
                    photoTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
