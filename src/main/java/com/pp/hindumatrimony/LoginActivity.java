/*
 * Runs the phone-number sign-in screen, which offers two ways to log in, plus a forgot-password
 * dialog and a link to sign-up. Password login posts the password to the server through LoginTask;
 * if the server accepts it, the returned profile is stored locally. OTP login first asks the
 * server whether the number belongs to a member, then starts Firebase phone verification through
 * SendOtpTask, and stores the profile once the Firebase sign-in succeeds. Several fields carry
 * state between steps: memberJson passes the server profile from LoginTask to
 * signInWithCredential, verificationId passes the Firebase id from onCodeSent to verifyOtp, and
 * otpCountryCode is set on Send OTP and read later by sendOtp. Every successful login writes the
 * profile to MatrimonyDatabase and opens DashboardActivity, and an existing stored login skips
 * this screen.
 */
package com.pp.hindumatrimony;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.google.firebase.FirebaseException;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.pp.hindumatrimony.countrycodepicker.CountryCode;
import com.pp.hindumatrimony.countrycodepicker.CountryCodePicker;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every button and link on the screen and in the forgot-password dialog, and
 * tells them apart by comparing the view against the stored references.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    EditText loginMobileEdit,passwordEdit,otpMobileEdit,verificationCodeEdit;
    LinearLayout verificationLayout;
    CountryCodePicker loginCountryPicker,otpCountryPicker,forgotCountryPicker;
    Button loginButton,sendOtpButton,verifyButton,sendPasswordButton;
    TextView forgotPasswordText,signUpText,termsText,countdownText,resendOtpText;
    /**
     * These fields hold the most recently started task so that each progress dialog's cancel
     * listener can reach it; starting a new task replaces the reference.
     */
    AsyncTask<String,Void,String> loginTask,sendOtpTask;
    HttpClient httpClient=new HttpClient();
    MatrimonyDatabase database;
    NetworkChecker networkChecker;
    /**
     * The country codes are read from their pickers each time a button is pressed. memberJson
     * holds the profile from the OTP lookup until Firebase sign-in succeeds and stays empty on the
     * password path.
     */
    String loginCountryCode="",otpCountryCode="",forgotCountryCode="",memberJson="";
    int codeTimeout=1000;
    boolean verified=false;
    Dialog forgotPasswordDialog;
    EditText forgotMobileEdit;
    FirebaseAuth auth;
    AsyncTask<String,Void,String> forgotPasswordTask;

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * activity, which is the UI thread, so countdown runnables can update views.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds shown on the auto-detect countdown. It is set to 60 before each countdown starts,
     * the same timeout that sendOtp passes to verifyPhoneNumber.
     */
    int secondsLeft = 60;
    // Counts the auto-detect timer down once per second until it reaches zero
    private void startCountdown() {
        // Clearing pending runnables first keeps a single chain ticking when the countdown is
        // restarted. Two chains would each decrement secondsLeft, and the display would drop by
        // two each second. The call clears everything queued on this handler.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each tick lowers the count and schedules the next one a second later. Starting
                // from 60, the first tick shows 59 at once. The tick that lowers 1 to 0 still
                // schedules one more run, which finds 0, shows 0 again and schedules nothing, so
                // the chain stops.
                if (secondsLeft > 0) {
                    secondsLeft--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCountdown();
                        }
                    }, 1000);
                }
                // The text is set after the decrement, so the label shows the new value, never the
                // starting 60.
                countdownText.setText("Auto detecting code ("+secondsLeft+" Seconds)");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This FirebaseAuth instance is used only for signInWithCredential; sign-out in onDestroy
        // goes through getInstance directly.
        auth = FirebaseAuth.getInstance();
        loginMobileEdit=findViewById(R.id.etEmail);
        passwordEdit=findViewById(R.id.etPassword);
        loginButton=findViewById(R.id.btnLogin);
        forgotPasswordText=findViewById(R.id.tvForgotPassword);
        signUpText=findViewById(R.id.tvSignUp);
        termsText=findViewById(R.id.tvTerms);
        loginCountryPicker=findViewById(R.id.spCountryCode1);

        otpCountryPicker=findViewById(R.id.spCountryCode);
        otpMobileEdit=findViewById(R.id.etMobile);
        verificationCodeEdit=findViewById(R.id.etVerificationCode);
        sendOtpButton=findViewById(R.id.btnOTPLogin);
        verifyButton=findViewById(R.id.btnVerify);
        countdownText=findViewById(R.id.tvSeconds);
        resendOtpText=findViewById(R.id.tvResendOTP);
        verificationLayout=findViewById(R.id.llVerificationCode);


        networkChecker=new NetworkChecker(this);
        database=new MatrimonyDatabase(this);

        // The sentence is 68 characters long, and the span offsets below are counted against
        // exactly this text, so rewording it means recomputing them.
        SpannableString spannableString = new SpannableString(
                "By proceeding you agree to the Terms & Conditions and Privacy Policy");
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent=new Intent(LoginActivity.this,WebViewActivity.class);
                intent.putExtra("title","Terms & Conditions");
                intent.putExtra("url","https://portal.example/termsandconditions.php");
                startActivity(intent);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent=new Intent(LoginActivity.this,WebViewActivity.class);
                intent.putExtra("title","Privacy Policy");
                intent.putExtra("url","https://www.portal.example/privacypolicy.php");
                startActivity(intent);
            }
        };
        // Offsets are start-inclusive and end-exclusive. "Terms & Conditions" starts at index 31
        // and is 18 characters long, so it ends at 49. " and " takes five more, so "Privacy
        // Policy" runs from 54 to 68, the end of the string.
        spannableString.setSpan(termsSpan, 31, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan,54, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links do nothing.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        sendOtpButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);

        // finish() only asks for the activity to close and does not end onCreate, so the listener
        // and dialog setup below still runs before the activity closes.
        if(database.hasLogin()){
            startActivity(new Intent(LoginActivity.this,DashboardActivity.class));
            finish();
        }

        // Any edit to the OTP number hides the code-entry area and shows Send OTP again, so a new
        // number goes back through the server lookup before a code is entered.
        otpMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendOtpButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Changing the country resets the screen to the send step in the same way that editing the
        // number does.
        otpCountryPicker.setOnCountryChangeListener(new CountryCodePicker.CountryChangeListener() {
            @Override
            public void onCountrySelected(CountryCode selectedCountry) {
                sendOtpButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }
        });


        // The dialog is built once here and reused, so its country and number fields keep their
        // last values between showings.
        forgotPasswordDialog=new Dialog(this);
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.setContentView(R.layout.dialog_forgot_password);
        forgotCountryPicker=forgotPasswordDialog.findViewById(R.id.spCountryCode);
        forgotMobileEdit=forgotPasswordDialog.findViewById(R.id.etMobileNumber);
        sendPasswordButton=forgotPasswordDialog.findViewById(R.id.btnSendPassword);


        // The dialog's button shares the activity's onClick and is handled in the
        // sendPasswordButton branch.
        sendPasswordButton.setOnClickListener(this);
    }

    /**
     * Builds the number from the otpCountryCode field and the digits as typed, not from the E.164
     * string that onClick checked. For example, "91" and "9876543210" become "+919876543210". The
     * outcome arrives through callbacks; the 60-second timeout matches the countdown, and passing
     * the activity ties the callbacks to its lifecycle.
     */
    private void sendOtp(String mobile) {
        String mobile_no="+"+otpCountryCode+mobile;
        Log.e("mobile",""+mobile_no);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(mobile_no,60L,TimeUnit.SECONDS,this,callbacks);
    }

    /**
     * Stays empty until onCodeSent fills it; verifyOtp refuses to build a credential while it is
     * empty.
     */
    String verificationId="";
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // getSmsCode returns null when Firebase verifies the number without reading an SMS; in
            // that case the credential is used to sign in directly.
            String code=credential.getSmsCode();
            // If the SMS code was read automatically, it is only placed in the field and the
            // countdown is hidden. The user still presses Verify, which goes through verifyOtp.
            if(code!=null) {
                verificationCodeEdit.setText("" + code);
                countdownText.setVisibility(View.GONE);
            }
            else {
                signInWithCredential(credential, otpMobileEdit.getText().toString());
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Log.e("exception","exception "+e.toString());
            Toast.makeText(LoginActivity.this,""+e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // The id identifies this verification session, and verifyOtp pairs it with the code
            // the user types to build a credential.
            verificationId=s;
            Log.e("verificationId","verificationId "+verificationId);
        }
    };

    /**
     * Signs in with Firebase, then on success builds the stored login from memberJson instead of
     * from the Firebase user. This depends on the OTP branch of LoginTask having filled memberJson
     * before sending the code. If memberJson is still empty, new JSONObject throws and the
     * no-response toast is shown.
     */
    private void signInWithCredential(PhoneAuthCredential credential, String mobile) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            try {
                                // getString throws if any listed key is missing, which sends
                                // control to the catch block, so the server profile must contain
                                // all fourteen fields.
                                JSONObject json=new JSONObject(memberJson);
                                String member_id=""+json.getString("member_id");
                                String member_name=json.getString("member_name");
                                String member_country_code=json.getString("member_country_code");
                                String member_mobile=json.getString("member_mobile");
                                String member_email=json.getString("member_email");
                                String member_gender=json.getString("member_gender");
                                String member_dob=json.getString("member_dob");
                                String member_height=json.getString("member_height");
                                String member_religion=json.getString("member_religion");
                                String member_caste=json.getString("member_caste");
                                String member_city=json.getString("member_city");
                                String member_state=json.getString("member_state");
                                String member_country=json.getString("member_country");
                                String member_profile_photos=json.getString("member_profile_photos");

                                // insertLogin takes religion and caste before dob and height,
                                // unlike the order the fields are read above, so argument
                                // positions matter if the call is changed.
                                if(database.insertLogin(member_id,member_name,member_country_code,member_mobile,member_email,member_gender,member_religion,member_caste,
                                        member_dob,member_height,member_city,member_state,member_country,member_profile_photos)){
                                    Toast.makeText(LoginActivity.this,"Login successful",Toast.LENGTH_SHORT).show();
                                    Intent intent=new Intent(LoginActivity.this,DashboardActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    Toast.makeText(LoginActivity.this,"Login failed",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = "Something is wrong, we will fix it soon...";
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            Toast.makeText(LoginActivity.this,""+message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Turns a typed code into a credential for the current verification session and hands it to
     * signInWithCredential. Firebase checks whether the code is correct during sign-in.
     */
    private void verifyOtp(String otp, String mobile) {
        // Rejects an id that is null, blank or the literal text "null", which is what verifying
        // before any code was sent looks like.
        if(verificationId==null||verificationId.equals("null")||verificationId.trim().length()<=0){
            Toast.makeText(this,"Invalid code entered...",Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                Log.e("otp","verId "+verificationId+" otp:"+otp);
                // An exception from getCredential is only logged, so the user sees no message on
                // this path.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
                signInWithCredential(credential, ""+mobile);
            }
            catch (Exception e){
                Log.e("exception","exception"+e.toString());
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Send OTP validates the number and checks with the server that it belongs to a member
        // before any SMS is requested.
        if(view==sendOtpButton){
            // The code is stored in the field, not a local variable, because sendOtp and the
            // resend branch read it later.
            otpCountryCode=otpCountryPicker.getSelectedCountryCode();
            String mobile=otpMobileEdit.getText().toString();
            if(otpCountryCode.trim().length()<=0){
                otpCountryPicker.requestFocus();
                Toast.makeText(this,"Select country code",Toast.LENGTH_SHORT).show();
                return;
            }
            if(mobile.trim().length()<=0){
                otpMobileEdit.requestFocus();
                otpMobileEdit.setError("Enter mobile no");
                return;
            }
            PhoneNumberUtil parser=PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils=new PhoneNumberUtils();
            String new_no;
            try {
                // The picker's name code is used as the libphonenumber region, so a local number
                // without its country prefix can still be parsed to E.164.
                new_no=parser.format(parser.parse(""+mobile,""+otpCountryPicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
            }
            catch (NumberParseException ex){
                ex.printStackTrace();
                // On a parse failure the number becomes empty, which isWellFormedSmsAddress
                // rejects, so it shows the same invalid-number error.
                new_no="";
            }
            Log.e("new_no","new no"+new_no);
            boolean valid=phoneNumberUtils.isWellFormedSmsAddress(""+new_no);
            if(!valid){
                otpMobileEdit.setError("Enter valid mobile number");
                otpMobileEdit.requestFocus();
                return;
            }
            else if(mobile.trim().length()<4) {
                otpMobileEdit.setError("Enter valid mobile number");
                otpMobileEdit.requestFocus();
                return;
            }
            if(networkChecker.isNetworkAvailable()){
                try{
                    String function="member_login_with_country_code";
                    // Only one argument is passed to execute, so LoginTask sends this as a GET
                    // with the country code and number URL-encoded in the query.
                    String url= AppUtils.actsUrlVersioned+"action="+function+
                            "&member_country_code="+ URLEncoder.encode(""+otpCountryCode,"utf-8")+
                            "&member_mobile="+URLEncoder.encode(""+mobile,"utf-8");
                    LoginTask otpLoginTask=new LoginTask();
                    // A non-null otpMobile tells onPostExecute to take the OTP branch and start
                    // verification instead of storing the login right away.
                    otpLoginTask.otpMobile=mobile;
                    loginTask=otpLoginTask;
                    loginTask.execute(url);
                }
                catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_LONG).show();
            }

        }
        else if(view==verifyButton){
            String mobile=otpMobileEdit.getText().toString();
            String code=verificationCodeEdit.getText().toString();
            if(code.trim().length()<=0){
                verificationCodeEdit.requestFocus();
                verificationCodeEdit.setError("Enter verification code");
                return;
            }
            verifyOtp(code,""+mobile);
        }
        else if(view==resendOtpText){
            String mobile=otpMobileEdit.getText().toString();
            if(mobile.trim().length()<=0){
                otpMobileEdit.requestFocus();
                otpMobileEdit.setError("Enter mobile no");
                return;
            }
            PhoneNumberUtil parser=PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils=new PhoneNumberUtils();
            String new_no;
            try {
                new_no=parser.format(parser.parse(""+mobile,""+otpCountryPicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
            }
            catch (NumberParseException ex){
                ex.printStackTrace();
                new_no="";
            }
            Log.e("new_no","new no"+new_no);
            boolean valid=phoneNumberUtils.isWellFormedSmsAddress(""+new_no);
            if(!valid){
                otpMobileEdit.setError("Enter valid mobile number");
                otpMobileEdit.requestFocus();
                return;
            }
            else if(mobile.trim().length()<4) {
                otpMobileEdit.setError("Enter valid mobile number");
                otpMobileEdit.requestFocus();
                return;
            }
            // Clears any earlier error mark once the number has passed every check.
            otpMobileEdit.setError(null);
            if(networkChecker.isNetworkAvailable()){
                sendOtpTask=new SendOtpTask();
                sendOtpTask.execute(mobile);
                sendOtpButton.setVisibility(View.GONE);
                verificationLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                // The countdown is reset before restarting, and startCountdown clears the old
                // chain so the timer starts again from 60.
                secondsLeft = 60;
                startCountdown();
            }
            else {
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }
        else if(view==loginButton){
            // Password login validates the number the same way as the OTP path, using the login
            // picker instead of the OTP picker.
            loginCountryCode=loginCountryPicker.getSelectedCountryCode();
            String mobile=loginMobileEdit.getText().toString();
            String password=passwordEdit.getText().toString();
            if(mobile.trim().length()<=0){
                loginMobileEdit.requestFocus();
                loginMobileEdit.setError("Enter mobile no");
                return;
            }
            PhoneNumberUtil parser=PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils=new PhoneNumberUtils();
            String new_no;
            try {
                new_no=parser.format(parser.parse(""+mobile,""+loginCountryPicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
            }
            catch (NumberParseException ex){
                ex.printStackTrace();
                new_no="";
            }
            Log.e("new_no","new no"+new_no);
            boolean valid=phoneNumberUtils.isWellFormedSmsAddress(""+new_no);
            if(!valid){
                loginMobileEdit.setError("Enter valid mobile number");
                loginMobileEdit.requestFocus();
                return;
            }
            else if(mobile.trim().length()<4) {
                loginMobileEdit.setError("Enter valid mobile number");
                loginMobileEdit.requestFocus();
                return;
            }
            else if(password.trim().length()<=0){
                passwordEdit.requestFocus();
                passwordEdit.setError("Enter password");
                return;
            }
            else if(password.trim().length()<5){
                passwordEdit.requestFocus();
                passwordEdit.setError("Enter minimum 5 characters");
                return;
            }
            if(networkChecker.isNetworkAvailable()){
                try{
                    String function="member_login_with_mobile_no";
                    // The password is kept out of the URL; the two-argument execute makes
                    // LoginTask POST it as member_password.
                    String url= AppUtils.actsUrlVersioned+"action="+function+
                            "&member_country_code="+URLEncoder.encode(""+loginCountryCode,"utf-8")+
                            "&member_mobile="+URLEncoder.encode(""+mobile,"utf-8");
                    loginTask=new LoginTask();
                    loginTask.execute(url,password);
                }
                catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }
        else if(view==forgotPasswordText){
            forgotPasswordDialog.show();
        }
        else if(view==signUpText){
            startActivity(new Intent(this,SignUpActivity.class));
        }
        else if(view==sendPasswordButton){
            forgotCountryCode=forgotCountryPicker.getSelectedCountryCode();
            String mobile=forgotMobileEdit.getText().toString();
            if(mobile.trim().length()<=0){
                forgotMobileEdit.requestFocus();
                forgotMobileEdit.setError("Enter mobile no");
                return;
            }
            else if(mobile.trim().length()<4) {
                forgotMobileEdit.requestFocus();
                forgotMobileEdit.setError("Enter valid mobile number");
                return;
            }
            if(networkChecker.isNetworkAvailable()){
                try{
                    String function="forgot_password";
                    // Sent as a GET with both values URL-encoded; the server's reply is read by
                    // ForgotPasswordTask.
                    String url=AppUtils.actsUrlVersioned+"action="+function+
                            "&member_country_code="+ URLEncoder.encode(""+forgotCountryCode,"utf-8")+
                            "&member_mobile="+ URLEncoder.encode(""+mobile,"utf-8");
                    forgotPasswordTask=new LoginActivity.ForgotPasswordTask();
                    forgotPasswordTask.execute(url);
                }
                catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs both the password login and the OTP member lookup. The password path is chosen by
     * passing a second argument to execute, and the OTP path by setting otpMobile.
     */
    class LoginTask extends AsyncTask<String,Void,String> {

        Dialog progressDialog;
        String otpMobile;

        @Override
        protected String doInBackground(String... strings) {
            // Two arguments mean a POST with the password as a form field; one argument means a
            // plain GET of the URL.
            String data=strings.length>1?httpClient.post(strings[0],Collections.singletonMap("member_password",strings[1])):httpClient.get(strings[0]);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null or blank reply is treated as a network failure, not as a rejected login.
            if(s!=null&&s.trim().length()>0){
                try {
                    JSONObject json = new JSONObject(s);
                    String result = json.getString("result");
                    // Success is decided by comparing the "result" value as text to "true"; any
                    // other value, including a missing "data" object, leads to the failure dialog
                    // or the catch block.
                    if (result.equals("true")){
                        JSONObject data=json.getJSONObject("data");
                        if(otpMobile!=null){
                            // memberJson must be set before SendOtpTask starts, because
                            // signInWithCredential reads it as soon as Firebase sign-in completes,
                            // which can happen without the user pressing Verify.
                            memberJson=data.toString();
                            sendOtpTask=new SendOtpTask();
                            sendOtpTask.execute(otpMobile);
                            sendOtpButton.setVisibility(View.GONE);
                            verificationLayout.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.VISIBLE);
                            secondsLeft = 60;
                            startCountdown();
                            // Returning here keeps the OTP path from storing the login before the
                            // phone is verified.
                            return;
                        }
                        try{
                            String member_id=data.getString("member_id");
                            String member_name=data.getString("member_name");
                            String member_country_code=data.getString("member_country_code");
                            String member_mobile=data.getString("member_mobile");
                            String member_email=data.getString("member_email");
                            String member_gender=data.getString("member_gender");
                            String member_dob=data.getString("member_dob");
                            String member_height=data.getString("member_height");
                            String member_religion=data.getString("member_religion");
                            String member_caste=data.getString("member_caste");
                            String member_city=data.getString("member_city");
                            String member_state=data.getString("member_state");
                            String member_country=data.getString("member_country");
                            String member_profile_photos=data.getString("member_profile_photos");

                            if(database.insertLogin(member_id,member_name,member_country_code,member_mobile,member_email,member_gender,member_religion,member_caste,
                                    member_dob,member_height,member_city,member_state,member_country,member_profile_photos)){
                                Toast.makeText(LoginActivity.this,"Login successful",Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(LoginActivity.this,DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                Toast.makeText(LoginActivity.this,"Login failed",Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException ex){
                            ex.printStackTrace();
                            Toast.makeText(LoginActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        AlertDialog.Builder alertDialog=new AlertDialog.Builder(LoginActivity.this);
                        alertDialog.setTitle("Authentication Failed");
                        // The message depends on the path: a lookup failure on the OTP path means
                        // the number is unknown, while a failure on the password path could be a
                        // wrong number or a wrong password.
                        alertDialog.setMessage(otpMobile!=null?"No user with associated mobile number found. Do you want to create a new account?":"Mobile number or password is incorrect. Do you want to create a new account?");
                        alertDialog.setPositiveButton("Create Account", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(LoginActivity.this,SignUpActivity.class);
                                // Sign-up is started with request code 100.
                                startActivityForResult(intent,100);
                            }
                        });
                        // A null listener only closes the dialog, leaving the entered number in
                        // place for editing.
                        alertDialog.setNegativeButton("Change Mobile No",null);
                        alertDialog.show();
                    }
                }
                catch (JSONException ex){
                    ex.printStackTrace();
                    Toast.makeText(LoginActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(LoginActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run builds its own progress dialog and dismisses it in onPostExecute, so
            // dialogs from earlier runs are not reused.
            progressDialog=new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView msgText=progressDialog.findViewById(R.id.tvTextMessage);
            msgText.setText("Authenticating");
            progressDialog.setCanceledOnTouchOutside(false);
            // Outside touches are ignored, but the back key still cancels the dialog, and that
            // cancels the task.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This cancels whatever task the loginTask field holds at that moment, which
                    // is the most recently started LoginTask.
                    loginTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending runnables keeps the countdown from touching views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // Signing out ends the Firebase session together with this screen; the app keeps its own
        // login in MatrimonyDatabase instead.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Wraps sendOtp in a task so that a progress dialog is shown while the verification request is
     * started.
     */
    class SendOtpTask extends AsyncTask<String,Void,String> {

        Dialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            // sendOtp returns once the request has been handed to Firebase; the code and any
            // errors arrive later through callbacks.
            sendOtp(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes when the request has been issued, not when the SMS arrives; the
            // countdown covers the wait for the code.
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView msgText=progressDialog.findViewById(R.id.tvTextMessage);
            msgText.setText("Authenticating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sendOtpTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Sends the forgot-password request and closes the dialog only on success, so a failed attempt
     * can be retried without entering the number again.
     */
    class ForgotPasswordTask extends AsyncTask<String,Void,String> {

        Dialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            // Always a plain GET; the URL built in onClick already carries the country code and
            // number.
            String data=httpClient.get(strings[0]);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if(s!=null&&s.trim().length()>0){
                try {
                    JSONObject json=new JSONObject(s);
                    String result=json.getString("result");
                    // On success the dialog is dismissed, but its fields are not cleared, so they
                    // still show the last number the next time it opens.
                    if (result.equals("true")){
                        forgotPasswordDialog.dismiss();
                        Toast.makeText(LoginActivity.this,"Password is sent on your email address",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(LoginActivity.this,"Verification failed",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException ex){
                    ex.printStackTrace();
                    Toast.makeText(LoginActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(LoginActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView msgText=progressDialog.findViewById(R.id.tvTextMessage);
            msgText.setText("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels the task held in the forgotPasswordTask field, which is the one most
                    // recently started from the dialog.
                    forgotPasswordTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
