/*
 * Settings menu that links to the profile, preference and contact screens, the password activity,
 * account deletion and logout. On creation it asks the server whether deletion is allowed for this
 * member and shows or hides the delete row from the reply; without a network the row keeps its
 * layout visibility. Account deletion and logout both end the same way: the session login is
 * cleared, the login activity starts in a fresh task and the current activity finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import com.pp.hindumatrimony.R;

import com.pp.hindumatrimony.EditPasswordActivity;
import com.pp.hindumatrimony.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener{

    Activity activity;
    FragmentNavigator host;
    /**
     * Shared by both tasks for their GET requests.
     */
    HttpClient api = new HttpClient();
    /**
     * task holds the deletion status check and deleteTask the account deletion; only deleteTask is
     * read back, by its dialog's cancel listener.
     */
    AsyncTask task, deleteTask;
    NetworkChecker network;
    MatrimonyDatabase session;

    TextView profileView;
    TextView preferenceView;
    TextView contactView;
    TextView passwordView;
    TextView deleteAccountView;
    TextView logoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_settings,container,false);
        activity = getActivity();
        host = (FragmentNavigator) getActivity();
        host.setToolbarTitle("Settings");
        profileView = view.findViewById(R.id.tvProfile);
        preferenceView = view.findViewById(R.id.tvPreference);
        contactView = view.findViewById(R.id.tvContact);
        passwordView = view.findViewById(R.id.tvPassword);
        deleteAccountView = view.findViewById(R.id.tvDeleteAccount);
        logoutView = view.findViewById(R.id.tvLogout);

        session = new MatrimonyDatabase(activity);
        network = new NetworkChecker(activity);

        profileView.setOnClickListener(this);
        preferenceView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        deleteAccountView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        // Without a connection the status check is skipped without a message, unlike the delete
        // and logout paths.
        if (network.isNetworkAvailable()){
            String[] req = {AppUtils.actsUrlVersioned+"action=get_deletion_status&member_id="+session.getMemberId()};
            task = new FetchDeletionStatusTask();
            task.execute(req);
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all six rows, so each click is matched by identity against the views
        // stored in onCreateView.
        if (v==profileView){
            host.showFragment(new MyProfileFragment(),true,"My Profile");
        }else if (v==preferenceView){
            host.showFragment(new PreferenceDetailsFragment(),true,"My Preferences");
        }else if (v==contactView){
            host.showFragment(new ContactDetailsFragment(),true,"My Contact Details");
        }else if (v==passwordView){
            // Password editing opens a separate activity instead of a fragment in the host.
            startActivity(new Intent(activity, EditPasswordActivity.class));
        }else if (v==deleteAccountView){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Delete account?");
            builder.setMessage("We hope you found your life partner and that is the reason to delete account.\n\n Please note that deleting account will have following effects.\n\n1. All your data such as your profile, credit points, viewed, shortlisted and unlocked profiles will be destroyed\n2. All your photos associated with your profile will be deleted\n3. Once deleted the account you can not retrieve your destroyed data\n\nAre you sure to delete your account?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The network is checked when Yes is tapped, not when the dialog opens.
                    if (network.isNetworkAvailable()){

                        String[] req = {AppUtils.actsUrlVersioned+"action=delete_account&member_id="+session.getMemberId()};
                        deleteTask = new DeleteAccountTask();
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
        }else if (v==logoutView){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure to logout?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The session is cleared first; starting LoginActivity with NEW_TASK,
                    // CLEAR_TOP and CLEAR_TASK then removes every activity of the current task, so
                    // back cannot return to the signed-in screens.
                    session.clearLogin();
                    Intent intent = new Intent(activity,LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    activity.finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    // Shows the delete account option only when the server allows it
    class FetchDeletionStatusTask extends AsyncTask<String,String,String>{

        /**
         * Same GET helper pattern as the other tasks; the URL arrives as params[0].
         */
        protected String requestServer(String... params) {
            return api.get(params[0]);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);

            // A null, blank or malformed reply leaves the delete row as it was and shows no
            // message.
            if (response!=null&&response.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");

                    // Only the exact string true shows the row; any other value, e.g. false, hides
                    // it.
                    if (result.equals("true")){
                        deleteAccountView.setVisibility(View.VISIBLE);
                    }else{
                        deleteAccountView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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

    }

    /**
     * Deletes the account on the server, then signs out the same way as the logout dialog does.
     */
    class DeleteAccountTask extends AsyncTask<String,String,String>{

        Dialog progressDialog;

        protected String requestServer(String... params) {
            return api.get(params[0]);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // The dialog is closed before any result handling, so it is gone on both success and
            // failure.
            progressDialog.dismiss();
            if (response!=null && response.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // On failure the user stays on this screen with a toast and can try again.
                    if (result.equals("true")){
                        Toast.makeText(activity,"Your account is successfully deleted",Toast.LENGTH_SHORT).show();
                        session.clearLogin();
                        Intent intent = new Intent(activity,LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        activity.finish();
                    }else{
                        Toast.makeText(activity,"Failed to delete account, Please try again later",Toast.LENGTH_SHORT).show();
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
            textMessage.setText("Deleting account");

            // A back press still cancels the dialog, and the cancel listener then cancels the
            // request through deleteTask.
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
