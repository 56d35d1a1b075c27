/*
 * Lets the member set a new password. The form is checked on the main thread, then
 * UpdatePasswordTask POSTs the new password for the member id from the local session and closes
 * the screen with RESULT_OK when the server answers true. The mobile field is only pre-filled and
 * length-checked; its value is never sent.
 */
package com.pp.hindumatrimony;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;


import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends AppCompatActivity implements
        View.OnClickListener {
    EditText passwordField, confirmPasswordField, mobileField;
    Button saveButton;
    NetworkChecker connectionChecker;

    /**
     * Checks run in field order and stop at the first failure, which gets an error message and
     * focus.
     */
    @Override
    public void onClick(View v) {
        if ( v == saveButton ) {
            String new_password = passwordField.getText().toString();
            String confirm_password = confirmPasswordField.getText().toString();
            String member_mobile = mobileField.getText().toString();
            if (new_password.trim().length() <= 0) {
                passwordField.setError("Enter password");
                passwordField.requestFocus();
                return;
            } else {
                passwordField.setError(null);
            }
            // The minimum of 5 is counted after trimming, so " abcd " fails; the confirm field
            // gets the same rule.
            if ( new_password.trim().length() < 5 ) {
                passwordField.setError("Enter min 5 characters");
                passwordField.requestFocus();
                return;
            } else {
                passwordField.setError(null);
            }
            if (confirm_password.trim().length() <= 0) {
                confirmPasswordField.setError("Enter password");
                confirmPasswordField.requestFocus();
                return;
            } else {
                confirmPasswordField.setError(null);
            }
            if ( confirm_password.trim().length() < 5 ) {
                confirmPasswordField.setError("Enter min 5 characters");
                confirmPasswordField.requestFocus();
                return;
            } else {
                confirmPasswordField.setError(null);
            }
            // The comparison is untrimmed, so "abcde" and "abcde " do not match.
            if ( new_password.equals( confirm_password ) ) {
                confirmPasswordField.setError(null);
            } else {
                confirmPasswordField.setError("Passwords are not matching");
                confirmPasswordField.requestFocus();
                return;
            }
            if (member_mobile.trim().length() <= 0) {
                mobileField.setError("Enter mobile number");
                mobileField.requestFocus();
                return;
            } else {
                mobileField.setError(null);
            }
            // The length includes the pre-filled "(+code) " prefix, so for country code 91 the
            // text "(+91) 98765" is 11 characters and passes.
            if ( member_mobile.trim().length() < 10 ) {
                mobileField.setError("Enter 10 digit mobile number");
                mobileField.requestFocus();
                return;
            } else {
                mobileField.setError(null);
            }
            if ( connectionChecker.isNetworkAvailable() ) {
                // The password travels as the second array element and is sent in the POST body
                // rather than the URL.
                String urls[] = {AppUtils.actsUrlVersioned + "action=update_password&member_id=" + memberSession.getMemberId(), new_password};
                updateTask = new UpdatePasswordTask();
                updateTask.execute(urls);
                return;
            }
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
        setContentView(R.layout.activity_edit_password);
        passwordField = findViewById(R.id.etMemberPassword);
        confirmPasswordField = findViewById(R.id.etConfirmPassword);
        mobileField = findViewById(R.id.etMemberMobile);
        saveButton = findViewById(R.id.btnSave);
        setTitle("Update Password");
        connectionChecker = new NetworkChecker(this);
        memberSession = new MatrimonyDatabase( this );
        // Shows the stored number with its country code; the field is used only by the length
        // check in onClick.
        mobileField.setText("(+" + memberSession.getMemberCountryCode() + ") " + memberSession.getMemberMobile() );
        saveButton.setOnClickListener(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = this.findViewById( R.id.adView );
        adView.loadAd( adRequest );
    }

    /**
     * POSTs new_password to the update_password action behind a progress dialog; a back press
     * cancels the task through updateTask.
     */
    class UpdatePasswordTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditPasswordActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Updating password");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; a null or blank reply is reported as a connection problem.
            String result = apiClient.post(params[0], Collections.singletonMap("new_password", params[1]));
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if ( result == null || result.trim().length() <= 0 ) {
                Toast.makeText( EditPasswordActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                // A non-JSON reply or a missing "result" key lands in the catch with the
                // no-response message.
                String flag = responseObject.getString( "result" );

                // Only the exact string "true" counts as success; the screen then returns
                // RESULT_OK with an empty intent and closes.
                if (flag.equals("true")) {
                    Toast.makeText(EditPasswordActivity.this, "Your password successfully updated", Toast.LENGTH_SHORT).show();

                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(EditPasswordActivity.this, "Failed to update your password, Please enter correct data", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText( EditPasswordActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
            }
        }

    }

    /**
     * Supplies the member id that identifies whose password is changed.
     */
    MatrimonyDatabase memberSession;
    /**
     * A single client used by the update task.
     */
    HttpClient apiClient = new HttpClient();
    /**
     * Kept so the progress dialog can cancel the running task.
     */
    AsyncTask updateTask;
}
