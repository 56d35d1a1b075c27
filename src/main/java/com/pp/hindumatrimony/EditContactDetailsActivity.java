/*
 * Lets a member change the saved mobile number and email address in one of two ways: a direct save
 * that also sends the password, or a save made after the number is proved by an SMS code. onCreate
 * fills the form from the first row of the local login table. The save button validates the form
 * and posts the update. The resend-code text first asks the server whether the number is free,
 * then starts Firebase phone verification and a 60-second countdown. Firebase callbacks store the
 * verification id or fill in the code, and the verify button turns the code into a credential
 * whose successful sign-in sends the update without a password. Both paths end in
 * UpdateContactDetailsTask, which stores the server's returned values locally and finishes with
 * RESULT_OK.
 */
package com.pp.hindumatrimony;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.google.firebase.FirebaseException;
import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;


import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.pp.hindumatrimony.countrycodepicker.CountryCode;
import com.pp.hindumatrimony.countrycodepicker.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EditContactDetailsActivity extends AppCompatActivity implements
        View.OnClickListener {
    EditText mobileField, emailField, passwordField, otpField;
    Button verifyButton, saveButton;
    NetworkChecker connectionChecker;
    CountryCodePicker countryCodePicker;
    LinearLayout verificationLayout;
    TextView secondsText, resendOtpText;
    FirebaseAuth firebaseAuth;
    /**
     * Runs the countdown on the main thread; both onDestroy and each new countdown clear its whole
     * queue.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds left in the on-screen countdown; reset to 60 whenever a code is requested and
     * decremented by startOtpCountdown.
     */
    int secondsLeft = 60;
    /**
     * Set by onCodeSent; verifyOtp refuses to build a credential while this is empty, null or the
     * text "null".
     */
    String verificationId = "";

    /**
     * Clearing the handler stops a pending countdown tick from updating views after the activity
     * is gone, and signing out drops any Firebase session made by signInWithCredential.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Dispatches on the identity of the clicked view, and only the three views registered in
     * onCreate arrive here. Each branch stops at the first failed check, after setting an error
     * and focus on that field.
     */
    @Override
    public void onClick(View v) {
        if ( v == saveButton ) {
            // Copies the form into the shared fields so that later callbacks and tasks read the
            // values validated here.
            countryCode = countryCodePicker.getSelectedCountryCode();
            mobileNumber = mobileField.getText().toString();
            emailAddress = emailField.getText().toString();
            String member_password = passwordField.getText().toString();

            //value validation...
            if (mobileNumber.trim().length() <= 0) {
                mobileField.setError("Enter mobile number");
                mobileField.requestFocus();
                return;
            } else {
                mobileField.setError(null);
            }
            // Parses the typed number with the picker's region code and reformats it to E.164 with
            // a leading + and the country digits. A parse failure is only logged, and the
            // well-formed check below still decides.
            PhoneNumberUtil pnu = PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
            String newNo = "";
            try {
                newNo = pnu.format(pnu.parse( "" + mobileNumber, "" + countryCodePicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            Log.e("new_no","new no" + newNo);
            // Android's check runs on the reformatted number, while the length check below uses
            // the raw text, so input must pass both.
            boolean validMobile = phoneNumberUtils.isWellFormedSmsAddress("" + newNo);
            if ( validMobile == false ) {
                mobileField.setError("Enter valid mobile number");
                mobileField.requestFocus();
                return;
            }
            // Counts the trimmed raw text, so "123" fails here even if its formatted form was
            // accepted.
            if ( mobileNumber.trim().length() < 4 ) {
                mobileField.setError("Enter valid mobile number");
                mobileField.requestFocus();
                return;
            } else {
                mobileField.setError(null);
            }
            if (emailAddress.trim().length() <= 0) {
                emailField.setError("Enter email address");
                emailField.requestFocus();
                return;
            } else {
                emailField.setError(null);
            }
            // Only checks that both characters appear somewhere, so "a.b@c" passes this test.
            if ( emailAddress.contains("@") == false || emailAddress.contains(".") == false ) {
                emailField.setError("Incorrect email");
                emailField.requestFocus();
                return;
            } else {
                emailField.setError(null);
            }
            if (member_password.trim().length() <= 0) {
                passwordField.setError("Enter password");
                passwordField.requestFocus();
                return;
            } else {
                passwordField.setError(null);
            }
            // Length is counted after trimming, so " abcd " (4 characters once trimmed) is
            // rejected, but the untrimmed text is what gets sent.
            if ( member_password.trim().length() < 5 ) {
                passwordField.setError("Enter min 5 characters");
                passwordField.requestFocus();
                return;
            } else {
                passwordField.setError(null);
            }
            if (connectionChecker.isNetworkAvailable()) {
                try {
                    // Each value is URL-encoded as UTF-8 into the query. The password goes as a
                    // second array element so UpdateContactDetailsTask sends it in a POST body
                    // instead of the URL. UTF-8 is always supported, so the catch only logs.
                    String urls[] = {AppUtils.actsUrlVersioned + "action=update_contact_details&member_id=" + memberSession.getMemberId() + "&member_country_code=" + URLEncoder.encode(countryCode, "utf-8") + "&member_mobile=" + URLEncoder.encode(mobileNumber, "utf-8") + "&member_email=" + URLEncoder.encode(emailAddress, "utf-8"), member_password};
                    updateContactTask = new UpdateContactDetailsTask();
                    updateContactTask.execute(urls);
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Reached only when no network is available.
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        if ( v == resendOtpText ) {
            // Repeats the mobile and email checks but skips the password, because the update sent
            // after phone verification carries no password.
            countryCode = countryCodePicker.getSelectedCountryCode();
            mobileNumber = mobileField.getText().toString();
            emailAddress = emailField.getText().toString();
            if (mobileNumber.trim().length() <= 0) {
                mobileField.setError("Enter mobile number");
                mobileField.requestFocus();
                return;
            } else {
                mobileField.setError(null);
            }
            PhoneNumberUtil pnu = PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
            String newNo = "";
            try {
                newNo = pnu.format(pnu.parse( "" + mobileNumber, "" + countryCodePicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            Log.e("new_no","new no" + newNo);
            boolean validMobile = phoneNumberUtils.isWellFormedSmsAddress("" + newNo);
            if ( validMobile == false ) {
                mobileField.setError("Enter valid mobile number");
                mobileField.requestFocus();
                return;
            }
            if ( mobileNumber.trim().length() < 4 ) {
                mobileField.setError("Enter valid mobile number");
                mobileField.requestFocus();
                return;
            } else {
                mobileField.setError(null);
            }
            if (emailAddress.trim().length() <= 0) {
                emailField.setError("Enter email address");
                emailField.requestFocus();
                return;
            } else {
                emailField.setError(null);
            }
            if ( emailAddress.contains("@") == false || emailAddress.contains(".") == false ) {
                emailField.setError("Incorrect email");
                emailField.requestFocus();
                return;
            } else {
                emailField.setError(null);
            }

            if ( connectionChecker.isNetworkAvailable() ) {
                try {
                    // Asks the server whether this number is free for the member before any SMS is
                    // sent; VerifyMobileTask starts phone verification only when the answer is
                    // true.
                    String urls[] = {AppUtils.actsUrlVersioned + "action=verify_mobile_no_with_country_code&member_id=" + memberSession.getMemberId() + "&member_country_code=" + URLEncoder.encode(countryCode,"utf-8") + "&member_mobile=" + URLEncoder.encode(mobileNumber,"utf-8")};
                    verifyMobileTask = new VerifyMobileTask();
                    verifyMobileTask.execute(urls);
                    // Resetting the count and hiding the label keeps a stale number off screen
                    // until VerifyMobileTask restarts the countdown.
                    secondsLeft = 60;
                    secondsText.setVisibility(View.GONE);
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
            }
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the current mobile text, not the shared mobileNumber, as the number stored after a
        // successful sign-in.
        if (v == verifyButton) {
            String mobile = mobileField.getText().toString();
            String otp = otpField.getText().toString();
            if ( otp.trim().length() <= 0 ) {
                otpField.requestFocus();
                otpField.setError("Enter verification code");
                return;
            }
            verifyOtp(otp, "" + mobile);
        }
    }

    /**
     * Shared state: seeded from the local login row in onCreate, overwritten by save and resend
     * clicks, then read by sendVerificationCode, AuthenticateTask and signInWithCredential.
     */
    String countryCode = "";
    String mobileNumber = "";
    String emailAddress = "";

    /**
     * Each call posts a runnable that decrements the count, schedules the next call one second
     * later, and then updates the label. Starting from 60, the label first shows 59, and the chain
     * stops after the call that finds 0, leaving 0 on screen. A second chain started without
     * clearing the handler would count down twice as fast.
     */
    private void startOtpCountdown() {
        handler.post(new Runnable()
        {
            public void run()
            {
                if ( secondsLeft > 0 ) {
                    secondsLeft--;
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startOtpCountdown();
                        }
                    }, 1000);
                }
                secondsText.setText("Auto detecting code (" + secondsLeft + " Seconds)");
            }
        });
    }

    /**
     * Receives Firebase phone-verification results; the activity passed in sendVerificationCode
     * scopes them to this screen.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        // A credential carrying an SMS code only fills the code box and hides the countdown, so
        // the user still taps verify. One without a code, from instant verification, is signed in
        // straight away with the current mobile text.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            String code = credential.getSmsCode();
            if (code != null) {
                otpField.setText("" + code);
                secondsText.setVisibility( View.GONE );
            }
            else {
                signInWithCredential(credential, mobileField.getText().toString());
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Shows Firebase's own message; the countdown keeps running.
            Log.e("exception", "exception " + e.toString());
            Toast.makeText(EditContactDetailsActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String verId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(verId, forceResendingToken);
            // Stored for verifyOtp; without it a typed code cannot be matched.
            verificationId = verId;
            Log.e("verificationId", "verificationId " + verId );
        }
    };


    private void sendVerificationCode(String mobile) {
        // Builds the full number from "+", the shared country code and the argument, e.g. "91" and
        // "98765" give "+9198765". The 60-second auto-retrieval timeout matches the countdown
        // length.
        String new_mobile = "+" + countryCode + mobile;
        Log.e("mobile", "" + new_mobile );
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                new_mobile,
                60,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks);
    }

    private void verifyOtp( String otp, String mobile ) {
        // With no id from onCodeSent there is nothing to match the code against, so the user sees
        // the same message as for a wrong code.
        if (verificationId == null || verificationId.equals("null") || verificationId.trim().length() <= 0) {
            Toast.makeText(this,
                    "Invalid code entered...", Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                Log.e("otp", "verId " + verificationId);
                // Errors while building the credential are only logged, leaving the screen
                // unchanged.
                PhoneAuthCredential credential = PhoneAuthProvider
                        .getCredential(verificationId, otp);
                signInWithCredential(credential, "" + mobile);
            } catch (Exception e) {
                Log.e("exception", "exception" + e.toString());
            }
        }
    }

    /**
     * On success, sends the update with a single URL, so UpdateContactDetailsTask uses GET and
     * sends no password. On failure, a wrong code gets its own message and any other error gets a
     * generic one.
     */
    private void signInWithCredential(
            PhoneAuthCredential credential, final String mobile) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this,
                        new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (task.isSuccessful()) {
                                    if ( connectionChecker.isNetworkAvailable() ) {
                                        try {
                                            // Combines the mobile argument with the shared
                                            // countryCode and emailAddress captured at the last
                                            // resend click.
                                            String urls[] = {AppUtils.actsUrlVersioned + "action=update_contact_details_with_country_code&member_id=" + memberSession.getMemberId() + "&member_country_code=" + URLEncoder.encode(countryCode, "utf-8") + "&member_mobile=" + URLEncoder.encode(mobile, "utf-8") + "&member_email=" + URLEncoder.encode(emailAddress, "utf-8")};
                                            updateContactTask = new UpdateContactDetailsTask();
                                            updateContactTask.execute(urls);
                                            return;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                    Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                } else {
                                    String message = "Something is wrong, we will fix it soon...";
                                    if ( task.getException() instanceof FirebaseAuthInvalidCredentialsException ) {
                                        message = "Invalid code entered...";
                                    }
                                    Toast.makeText(EditContactDetailsActivity.this, "" + message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
        setContentView(R.layout.activity_edit_contact_details);
        firebaseAuth = FirebaseAuth.getInstance();
        countryCodePicker = findViewById(R.id.spCountryCode);
        mobileField = findViewById(R.id.etMemberMobile);
        emailField = findViewById(R.id.etMemberEmail);
        passwordField = findViewById(R.id.etMemberPassword);
        otpField = findViewById(R.id.etVerificationCode);
        verificationLayout = findViewById(R.id.llVerificationCode);
        secondsText = findViewById(R.id.tvSeconds);
        resendOtpText = findViewById(R.id.tvResendOTP);
        verifyButton = findViewById(R.id.btnVerify);
        saveButton = findViewById(R.id.btnSave);
        setTitle("Update Contact Details");
        connectionChecker = new NetworkChecker(this);
        memberSession = new MatrimonyDatabase(this);
        // The do-while(false) reads only the first login row. With no row, the form stays empty
        // and the shared fields keep their blank defaults.
        Cursor cursor = memberSession.getLogin();
        if ( cursor.moveToFirst() ) {
            do {
                countryCode = cursor.getString( cursor.getColumnIndex( "member_country_code" ) );
                mobileNumber = cursor.getString( cursor.getColumnIndex( "member_mobile" ) );
                emailAddress = cursor.getString( cursor.getColumnIndex( "member_email" ) );
            } while ( false );
            // A null or non-numeric code makes parseInt throw; the exception is ignored and the
            // picker keeps its default country.
            try {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
            } catch ( Exception e ) {
            }
            mobileField.setText("" + mobileNumber );
            emailField.setText("" + emailAddress );
        }
        cursor.close();
        saveButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
        // These listeners are registered after the pre-fill, so loading saved values does not
        // trigger them. Any later edit to mobile, email or country brings back the save button and
        // hides the code section shown for the earlier value.
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.CountryChangeListener() {
            @Override
            public void onCountrySelected(CountryCode country) {
                saveButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = this.findViewById( R.id.adView );
        adView.loadAd( adRequest );
    }

    /**
     * Holds the running AuthenticateTask so its progress dialog can cancel it.
     */
    AsyncTask authenticateTask;


    /**
     * Starts Firebase phone verification for the shared mobileNumber behind an "Authenticating"
     * dialog. verifyPhoneNumber only starts the request, so the dialog closes once the call
     * returns, and results arrive through verificationCallbacks.
     */
    class AuthenticateTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView( R.layout.layout_progress_dialog );
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Authenticating");

            progressDialog.setCanceledOnTouchOutside(false);
            // The back key cancels the task through the outer field, which already holds this task
            // because it is assigned before execute; touches outside the dialog do nothing.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    authenticateTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the shared mobileNumber; sendVerificationCode reads the country code
            // from its field.
            sendVerificationCode(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

        }

    }

    /**
     * GETs the availability check. On a true result it hands off to AuthenticateTask and switches
     * the screen to code entry.
     */
    class VerifyMobileTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Please wait");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    verifyMobileTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; a null or blank reply is reported as a connection problem
            // in onPostExecute.
            String result = apiClient.get(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A cancelled AsyncTask gets onCancelled instead of this method, so this dismissal
            // covers only completed requests.
            progressDialog.dismiss();

            if ( result == null || result.trim().length() <= 0 ) {
                Toast.makeText( EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                // A reply that is not JSON or lacks "result" throws and is reported as no
                // response.
                String flag = responseObject.getString( "result" );

                // "true" means the number may be used; any other value is reported as taken by
                // another account.
                if (flag.equals("true")) {
                    Toast toast;
                    if ( connectionChecker.isNetworkAvailable() ) {

                        // The countdown chain is cleared before restarting, so repeated requests
                        // do not stack ticks.
                        authenticateTask = new AuthenticateTask();
                        authenticateTask.execute(new String[]{mobileNumber});
                        saveButton.setVisibility(View.GONE);
                        verificationLayout.setVisibility(View.VISIBLE);
                        secondsText.setVisibility( View.VISIBLE );
                        secondsLeft = 60;
                        handler.removeCallbacksAndMessages(null);
                        startOtpCountdown();

                        return;
                    } else {
                        toast = Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT);
                    }
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(EditContactDetailsActivity.this, "Contact number is already used by another account, Please choose different contact number", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText( EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
            }
        }

    }

    /**
     * Sends the contact update. Two params mean the direct save, which POSTs the password as
     * member_password; one param means the verified-phone path, sent as GET. On success it stores
     * what the server returns rather than what was typed, and closes with RESULT_OK.
     */
    class UpdateContactDetailsTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Updating contact details");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateContactTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = params.length > 1 ? apiClient.post(params[0], Collections.singletonMap("member_password", params[1])) : apiClient.get(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if ( result == null || result.trim().length() <= 0 ) {
                Toast.makeText( EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                String flag = responseObject.getString( "result" );

                if (flag.equals("true")) {
                    // A missing key here throws into the catch, so nothing is stored and the
                    // no-response message appears.
                    String member_country_code = responseObject.getString( "member_country_code" );
                    String member_mobile = responseObject.getString( "member_mobile" );
                    String member_email = responseObject.getString( "member_email" );
                    // Stores the server's returned values locally before reporting success and
                    // closing.
                    memberSession.updateContact(member_country_code, member_mobile, member_email);
                    Toast.makeText(EditContactDetailsActivity.this, "Contact details successfully updated", Toast.LENGTH_SHORT).show();

                    // An empty result intent; the caller learns only that the update succeeded.
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(EditContactDetailsActivity.this, "Failed to update contact details, Please check entered data", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText( EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT ).show();
            }
        }

    }

    /**
     * Local session store that supplies the member id for each request and the saved contact
     * details.
     */
    MatrimonyDatabase memberSession;
    /**
     * A single client used by every task in this activity.
     */
    HttpClient apiClient = new HttpClient();
    /**
     * Kept so each task's progress dialog can cancel it on a back press.
     */
    AsyncTask updateContactTask, verifyMobileTask;
}
