/*
 * Hosts the signed-in member's main screen. Fragments are swapped into a single container, and a
 * navigation drawer shows the member's id, name and first profile photo. showFragment is reached
 * through the navigator field, which onCreate sets to this activity, so drawer items, header
 * clicks and the photo dialog all route through it. onCreate and onRestart both refresh the header
 * photo and repeat the network and storage-permission check. onCreate also sends the messaging
 * token to the server on a background task and loads a banner ad.
 */
package com.pp.hindumatrimony;

import app.fragments.ChatSummaryFragment;
import app.fragments.DashboardFragment;
import app.fragments.MyProfilePhotosFragment;
import app.fragments.MyProfileFragment;
import app.fragments.PreferenceDetailsFragment;
import app.fragments.SettingsFragment;
import app.fragments.WebPageFragment;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.ImageLoader;
import api.MatrimonyDatabase;
import api.NetworkChecker;


import startup.AppInitializer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements FragmentNavigator, NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Header photo view. onClick compares it by identity to decide which fragment to open.
     */
    ImageView profilePhotoView;
    View profileView;
    /**
     * Starts at 0, so the first back press on the dashboard is always outside the 2000 ms exit
     * window.
     */
    long lastBackPressTime;
    /**
     * Null until onCreate assigns it, so the handlers that use it must not run before then.
     */
    FragmentNavigator navigator;
    MatrimonyDatabase memberSession;
    ImageLoader imageLoader;
    HttpClient httpClient = new HttpClient();
    AsyncTask fcmTask;
    NetworkChecker networkChecker;
    Dialog profilePhotoDialog;

    @Override
    public void showFragment(Fragment fragment, boolean addToBackStack, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace leaves exactly one fragment in the container. With addToBackStack, the title
        // becomes the back-stack entry name.
        FragmentTransaction fragmentTransaction = addToBackStack ? fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(title) : fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_matches) {
            // CLEAR_TOP with NEW_TASK, followed by finish, gives a fresh instance of this activity
            // that starts again from DashboardFragment.
            Intent intent = new Intent(DashboardActivity.this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_upgrade_account) {
            Intent intent = new Intent(DashboardActivity.this, PackagesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_chat) {
            navigator.showFragment(new ChatSummaryFragment(), true, "Chat");
        } else if (id == R.id.nav_edit_profile) {
            navigator.showFragment(new MyProfileFragment(), true, "My Profile");
        } else if (id == R.id.nav_edit_preferences) {
            navigator.showFragment(new PreferenceDetailsFragment(), true, "My Preferences");
        } else if (id == R.id.nav_settings) {
            navigator.showFragment(new SettingsFragment(), true, "Settings");
        } else if (id == R.id.nav_terms) {
            // WebPageFragment reads its page title and address from the "title" and "url"
            // arguments.
            WebPageFragment webPageFragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putString("title", "Terms & Conditions");
            args.putString("url", "https://appmaker.example/vadhuvarparichay/termsandconditions.php");
            webPageFragment.setArguments(args);
            navigator.showFragment(webPageFragment, true, "Terms & Conditions");

        } else if (id == R.id.nav_privacy_policy) {
            WebPageFragment webPageFragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putString("title", "Privacy Policy");
            args.putString("url", "https://www.appmaker.example/vadhuvarparichay/privacypolicy.php");
            webPageFragment.setArguments(args);
            navigator.showFragment(webPageFragment, true, "Privacy Policy");
        } else if (id == R.id.nav_share) {
            // Sends plain text to any app that accepts ACTION_SEND. The text includes the store
            // link to this app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            String shareText = "Hey there, install Hindu Matrimony Application and find your best life partner.\n Download url=https://play.google.com/store/apps/details?id=com.pp.hindumatrimony";
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(share);
        } else if (id == R.id.nav_rate_us) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pp.hindumatrimony"));
            startActivity(intent);
        } else if (id == R.id.nav_about_us) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        } else if (id == R.id.developed_by) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.appmaker.example"));
            startActivity(intent);
        }

        // Runs for every item, including ids matched by no branch. Returning true marks the item
        // as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void popBackStack(String name, int flag) {
        // Pops the most recent back-stack entry.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Exits on a second press within 2000 ms while DashboardFragment is shown. Trace: with
        // lastBackPressTime 0, a press at t=10000 shows the toast and stores 10000; a press at
        // 11500 gives 1500 ≤ 2000 and finishes. This check comes first, so it finishes even when
        // the drawer is open.
        if ((getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment) && ((System.currentTimeMillis() - lastBackPressTime) <= 2000)) {
            finish();
        } else {
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                    return;
                } else if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                    return;
                }
            }
            // Reached only when the container holds something other than DashboardFragment. The
            // default handling then pops that fragment's back-stack entry.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == profileView) {
            navigator.showFragment(new MyProfileFragment(), true, "My Profile");
        } else if (view == profilePhotoView) {
            navigator.showFragment(new MyProfilePhotosFragment(), true, "My Photos");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        // FLAG_SECURE blocks screenshots and keeps the window's content off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigator = this;
        // Added with a back-stack entry, but onBackPressed intercepts back while DashboardFragment
        // is showing, so back presses never pop this first entry.
        showFragment(new DashboardFragment(), true, "Hindu Matrimony");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header 0 is the drawer header layout. The whole header and its photo both get this
        // activity as click listener further down.
        profileView = navigationView.getHeaderView(0);
        TextView memberIdView = profileView.findViewById(R.id.tvMemberId);
        TextView memberNameView = profileView.findViewById(R.id.tvMemberName);
        profilePhotoView = profileView.findViewById(R.id.ivMemberProfile);

        imageLoader = new ImageLoader(this);
        memberSession = new MatrimonyDatabase(this);
        networkChecker = new NetworkChecker(this);

        // Concatenating with "" turns whatever the session returns into text. A null String
        // becomes the text "null".
        memberIdView.setText(memberSession.getMemberId() + "");
        memberNameView.setText(memberSession.getMemberName() + "");

        try {
            // The session keeps profile photos as a JSON array string. Only element 0's
            // "profile_photo" is shown, prefixed by imagesUrl. A parse failure is only logged, so
            // the header keeps its layout image and no dialog appears.
            JSONArray profilePhotos = new JSONArray(memberSession.getProfilePhotos());

            if (profilePhotos.length() > 0) {
                JSONObject profilePhotoObj = profilePhotos.getJSONObject(0);
                imageLoader.displayImage(AppUtils.imagesUrl + profilePhotoObj.getString("profile_photo"), profilePhotoView);
            } else {
                // An empty array means no photo is stored, so this dialog offers to open the
                // photos fragment. It is kept in a field so onDestroy can dismiss it.
                profilePhotoDialog = new Dialog(this);
                profilePhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                profilePhotoDialog.setContentView(R.layout.dialog_profile_photo_alert);
                Button btnUploadPhoto = profilePhotoDialog.findViewById(R.id.btnUploadPhoto);
                Button btnAskLater = profilePhotoDialog.findViewById(R.id.btnAskLater);
                btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.showFragment(new MyProfilePhotosFragment(), true, "My Photos");
                        profilePhotoDialog.dismiss();
                    }
                });
                btnAskLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profilePhotoDialog.dismiss();
                    }
                });
                profilePhotoDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        profilePhotoView.setOnClickListener(this);
        profileView.setOnClickListener(this);

        if (networkChecker.isNetworkAvailable()) {
            // Storage permissions are requested only when the network is available. Request code
            // 100 matches the case in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            // finish() does not return from onCreate, so the messaging-token and ad steps below
            // still run on this path.
            finish();
        }

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The token arrives asynchronously. On success it is URL-encoded into the update request
        // along with the member id, and the request is posted off the main thread by
        // UpdateFcmTokenTask.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                try {
                    // UTF-8 is always supported in Java, but URLEncoder.encode with a charset name
                    // still declares this checked exception.
                    String fcmTokenUrl = AppUtils.actsUrlVersioned + "action=update_fcm_token&member_fcm_token=" + URLEncoder.encode(token, "utf-8") + "&member_id=" + memberSession.getMemberId();
                    fcmTask = new UpdateFcmTokenTask();
                    fcmTask.execute(new String[]{fcmTokenUrl});
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 100 is the request code used by onCreate and onRestart.
            case 100:
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        result = grantResults[0];
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            // On restart the header photo is refreshed only when one exists. The missing-photo
            // dialog is shown only from onCreate.
            JSONArray profilePhotos = new JSONArray(memberSession.getProfilePhotos());

            if (profilePhotos.length() > 0) {
                JSONObject profilePhotoObj = profilePhotos.getJSONObject(0);
                imageLoader.displayImage(AppUtils.imagesUrl + profilePhotoObj.getString("profile_photo"), profilePhotoView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Repeats the onCreate check. If the network was lost while the activity was stopped, it
        // shows the toast and finishes.
        if (networkChecker.isNetworkAvailable()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so its window does not outlive the activity.
        if (profilePhotoDialog != null) {
            profilePhotoDialog.dismiss();
        }
    }

    /**
     * Inner class, so it reads the activity's shared httpClient.
     */
    class UpdateFcmTokenTask extends AsyncTask<String, Void, String> {

        protected String sendFcmToken(String... fcmTokenUrl) {
            // Only the first URL passed to execute is posted, and the response text is returned as
            // the task result.
            return httpClient.post(fcmTokenUrl[0]);
        }

        @Override
        protected String doInBackground(String... fcmTokenUrl) {
            return sendFcmToken(fcmTokenUrl);
        }
    }
}
