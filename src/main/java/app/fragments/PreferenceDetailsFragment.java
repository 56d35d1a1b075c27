/*
 * Loads the signed-in member's partner preferences from the server, shows them grouped into basic,
 * religious, professional, location and looking-for sections, and opens an edit screen for each
 * section. When the view is created, a background task requests action get_my_profile_details for
 * the stored member id while a blocking progress dialog is shown. On the UI thread, the task
 * copies the response into string fields and formats them into the text views. The click handler
 * later reads those same fields and packs them into an intent for EditPreferenceActivity, and an
 * OK result from that activity runs the same request again. No network, an empty response or
 * malformed JSON each lead to a toast and a back-stack pop through the host activity, which must
 * implement FragmentNavigator.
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

import androidx.fragment.app.Fragment;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.pp.hindumatrimony.EditPreferenceActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pp.hindumatrimony.R;

public class PreferenceDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * The hosting activity cast to FragmentNavigator; it sets the toolbar title and is asked to
     * pop the back stack whenever loading cannot go on.
     */
    FragmentNavigator host;
    Activity activity;
    MatrimonyDatabase session;
    NetworkChecker connectivity;
    HttpClient http = new HttpClient();
    /**
     * The most recent load task, replaced on each reload and cancelled in onDestroyView; it is
     * declared as a raw AsyncTask, so onDestroyView casts it back to PreferenceLoadTask to reach
     * its dialog.
     */
    AsyncTask loadTask;

    TextView basicPreferenceView;
    TextView ageView, heightView, maritalStatusView, motherTongueView, physicalStatusView, eatingHabitsView, smokingHabitsView, drinkingHabitsView;
    TextView religiousPreferenceView;
    TextView religionView, casteView, starView, gothramView, manglikView;
    TextView professionalPreferenceView;
    TextView educationView, occupationView, annualIncomeView;
    TextView locationPreferenceView;
    TextView countryView, stateView, cityView, citizenshipView, residentialStatusView;
    TextView lookingForLabelView;
    TextView lookingForView;

    /**
     * Raw values copied from the response's data object; they stay null until a load succeeds, so
     * a click before then sends null extras to the edit screen.
     */
    String ageFrom, ageTo, heightFrom, heightFromDetails, heightTo, heightToDetails, maritalStatus, motherTongue, physicalStatus,
            eatingHabits, smokingHabits, drinkingHabits, religion, caste, star, gothram, manglik, education, occupation, annualIncomeFrom,
            annualIncomeTo, country, state, city, citizenship, residentialStatus, lookingFor;

    /**
     * Binds every label and value view, then starts the first load only if the device reports a
     * network connection; otherwise it leaves the screen at once.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_preference_details, container, false);
        activity = getActivity();
        // The cast throws ClassCastException if the activity does not implement FragmentNavigator,
        // so any activity hosting this fragment must implement it.
        host = ((FragmentNavigator) getActivity());
        host.setToolbarTitle("My Preferences");

        basicPreferenceView = view.findViewById(R.id.tvBasicPreference);
        ageView = view.findViewById(R.id.tvMemberPrefAge);
        heightView = view.findViewById(R.id.tvMemberPrefHeight);
        maritalStatusView = view.findViewById(R.id.tvMemberPrefMaritalStatus);
        motherTongueView = view.findViewById(R.id.tvMemberPrefMotherTongue);
        physicalStatusView = view.findViewById(R.id.tvMemberPrefPhysicalStatus);
        eatingHabitsView = view.findViewById(R.id.tvMemberPrefEatingHabits);
        smokingHabitsView = view.findViewById(R.id.tvMemberPrefSmokingHabits);
        drinkingHabitsView = view.findViewById(R.id.tvMemberPrefDrinkingHabits);

        religiousPreferenceView = view.findViewById(R.id.tvReligiousPreference);
        religionView = view.findViewById(R.id.tvMemberPrefReligion);
        casteView = view.findViewById(R.id.tvMemberPrefCaste);
        starView = view.findViewById(R.id.tvMemberPrefStar);
        gothramView = view.findViewById(R.id.tvMemberPrefGothram);
        manglikView = view.findViewById(R.id.tvMemberPrefManglik);

        professionalPreferenceView = view.findViewById(R.id.tvProfessionalPreference);
        educationView = view.findViewById(R.id.tvMemberPrefEducation);
        occupationView = view.findViewById(R.id.tvMemberPrefOccupation);
        annualIncomeView = view.findViewById(R.id.tvMemberPrefAnnualIncome);

        locationPreferenceView = view.findViewById(R.id.tvLocationPreference);
        countryView = view.findViewById(R.id.tvMemberPrefCountry);
        stateView = view.findViewById(R.id.tvMemberPrefState);
        cityView = view.findViewById(R.id.tvMemberPrefCity);
        citizenshipView = view.findViewById(R.id.tvMemberPrefCitizenship);
        residentialStatusView = view.findViewById(R.id.tvMemberPrefResidentialStatus);

        lookingForLabelView = view.findViewById(R.id.tvLookingFor);
        lookingForView = view.findViewById(R.id.tvMemberPrefLookingFor);

        connectivity = new NetworkChecker(activity);
        session = new MatrimonyDatabase(activity);
        if (connectivity.isNetworkAvailable()) {
            try {
                String url_params[] = new String[1];
                // The member id is URL-encoded as UTF-8 so characters such as spaces or & cannot
                // break the query string; UTF-8 is a charset every Java platform must support, so
                // the catch below is not expected to run.
                url_params[0] = AppUtils.actsUrlVersioned + "action=get_my_profile_details" +
                        "&member_id=" + URLEncoder.encode(session.getMemberId(), "utf-8");
                loadTask = new PreferenceLoadTask();
                // The one-element array becomes the varargs params of doInBackground, where
                // params[0] is read as the URL.
                loadTask.execute(url_params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Section labels are made clickable only on the online path, because the offline path
            // pops this fragment without waiting for a load.
            basicPreferenceView.setOnClickListener(this);
            religiousPreferenceView.setOnClickListener(this);
            professionalPreferenceView.setOnClickListener(this);
            locationPreferenceView.setOnClickListener(this);
            lookingForLabelView.setOnClickListener(this);
        } else {
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
            host.popBackStack("", 0);
        }
        return view;
    }

    /**
     * Chooses the section by comparing the clicked view by identity with the five label views; any
     * other view returns without starting anything.
     */
    public void onClick(View view) {
        Intent intent;
        // Mother tongue appears in the basic block on screen but is sent with the religious
        // section below, so the edit screen for that type receives it.
        if (view == basicPreferenceView) {
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "basic_preference");
            intent.putExtra("member_pref_age_from", ageFrom);
            intent.putExtra("member_pref_age_to", ageTo);
            intent.putExtra("member_pref_height_from", heightFrom);
            intent.putExtra("member_pref_height_from_details", heightFromDetails);
            intent.putExtra("member_pref_height_to", heightTo);
            intent.putExtra("member_pref_height_to_details", heightToDetails);
            intent.putExtra("member_pref_marital_status", maritalStatus);
            intent.putExtra("member_pref_physical_status", physicalStatus);
            intent.putExtra("member_pref_eating_habits", eatingHabits);
            intent.putExtra("member_pref_smoking_habits", smokingHabits);
            intent.putExtra("member_pref_drinking_habits", drinkingHabits);
        } else if (view == religiousPreferenceView) {
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "religious_preference");
            intent.putExtra("member_pref_religion", religion);
            intent.putExtra("member_pref_mother_tongue", motherTongue);
            intent.putExtra("member_pref_caste", caste);
            intent.putExtra("member_pref_star", star);
            intent.putExtra("member_pref_gothram", gothram);
            intent.putExtra("member_pref_manglik", manglik);
        } else if (view == professionalPreferenceView) {
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "professional_preference");
            intent.putExtra("member_pref_education", education);
            intent.putExtra("member_pref_occupation", occupation);
            intent.putExtra("member_pref_annual_income_from", annualIncomeFrom);
            intent.putExtra("member_pref_annual_income_to", annualIncomeTo);
        } else if (view == locationPreferenceView) {
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "location_preference");
            intent.putExtra("member_pref_country", country);
            intent.putExtra("member_pref_state", state);
            intent.putExtra("member_pref_city", city);
            intent.putExtra("member_pref_citizenship", citizenship);
            intent.putExtra("member_pref_residential_status", residentialStatus);
        } else if (view == lookingForLabelView) {
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "looking_for");
            intent.putExtra("member_pref_looking_for", lookingFor);
        } else {
            return;
        }
        // Request code 100 is the value onActivityResult checks before reloading, so the two must
        // stay equal.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (connectivity.isNetworkAvailable()) {
                try {
                    String url_params[] = new String[1];
                    url_params[0] = AppUtils.actsUrlVersioned + "action=get_my_profile_details" +
                            "&member_id=" + URLEncoder.encode(session.getMemberId(), "utf-8");
                    // A new task is created for each load because an AsyncTask instance can be
                    // executed only once; a second execute on the same instance throws
                    // IllegalStateException.
                    loadTask = new PreferenceLoadTask();
                    loadTask.execute(url_params);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                host.popBackStack("", 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so
            // parseResponse does not run after teardown; true also interrupts the background
            // thread.
            loadTask.cancel(true);
            ((PreferenceLoadTask) loadTask).progressDialog.dismiss();
        }
    }

    /**
     * Runs one profile request: onPreExecute shows the dialog, doInBackground performs the HTTP
     * GET off the UI thread, and onPostExecute passes the text to parseResponse on the UI thread.
     */
    class PreferenceLoadTask extends AsyncTask {
        Dialog progressDialog;

        /**
         * Runs on the background thread and returns the raw body for the URL in params[0]; a null
         * or blank result is handled by parseResponse.
         */
        protected String fetchDetails(String... params) {
            return http.get(params[0]);
        }

        /**
         * Parses the response, stores each preference in the outer fields and fills the views; a
         * missing key, a malformed body or a blank result each end in a toast and a back-stack
         * pop.
         */
        protected void parseResponse(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch, so it closes on success, on a non-true
            // result and on every failure alike.
            progressDialog.dismiss();
            if ((result != null) && (result.trim().length() > 0)) {
                try {
                    JSONObject myObj = new JSONObject(result);
                    // A result other than the string true leaves every view and field unchanged
                    // and shows no message; a missing result key throws JSONException and is
                    // handled by the catch below.
                    if (myObj.getString("result").equals("true")) {
                        myObj = myObj.getJSONObject("data");
                        // getString throws if any of these keys is absent, which abandons the
                        // whole display partway, because some fields may already be assigned, and
                        // pops the screen.
                        ageFrom = myObj.getString("member_pref_age_from");
                        ageTo = myObj.getString("member_pref_age_to");
                        heightFrom = myObj.getString("member_pref_height_from");
                        heightFromDetails = myObj.getString("member_pref_height_from_details");
                        heightTo = myObj.getString("member_pref_height_to");
                        heightToDetails = myObj.getString("member_pref_height_to_details");
                        maritalStatus = myObj.getString("member_pref_marital_status");
                        motherTongue = myObj.getString("member_pref_mother_tongue");
                        physicalStatus = myObj.getString("member_pref_physical_status");
                        eatingHabits = myObj.getString("member_pref_eating_habits");
                        smokingHabits = myObj.getString("member_pref_smoking_habits");
                        drinkingHabits = myObj.getString("member_pref_drinking_habits");
                        religion = myObj.getString("member_pref_religion");
                        caste = myObj.getString("member_pref_caste");
                        star = myObj.getString("member_pref_star");
                        gothram = myObj.getString("member_pref_gothram");
                        manglik = myObj.getString("member_pref_manglik");
                        education = myObj.getString("member_pref_education");
                        occupation = myObj.getString("member_pref_occupation");
                        annualIncomeFrom = myObj.getString("member_pref_annual_income_from");
                        annualIncomeTo = myObj.getString("member_pref_annual_income_to");
                        country = myObj.getString("member_pref_country");
                        state = myObj.getString("member_pref_state");
                        city = myObj.getString("member_pref_city");
                        citizenship = myObj.getString("member_pref_citizenship");
                        residentialStatus = myObj.getString("member_pref_residential_status");
                        lookingFor = myObj.getString("member_pref_looking_for");

                        // Both bounds are joined as text, so for example 25 and 30 give "25 - 30
                        // Yrs".
                        ageView.setText(ageFrom + " - " + ageTo + " Yrs");
                        // If either height bound is the string -1 the row reads Any; otherwise the
                        // two detail strings are joined, for example "5ft - 6ft".
                        heightView.setText(((heightFrom.equalsIgnoreCase("-1")
                                || heightTo.equalsIgnoreCase("-1")) ? "Any" :
                                (heightFromDetails + " - " + heightToDetails)));
                        maritalStatusView.setText("" + maritalStatus);
                        // A value whose text is the literal word null, compared
                        // case-insensitively, is shown as blank instead of the word itself.
                        motherTongueView.setText("" + (motherTongue.equalsIgnoreCase("null") ? "" : motherTongue));
                        physicalStatusView.setText("" + physicalStatus);
                        eatingHabitsView.setText("" + eatingHabits);
                        smokingHabitsView.setText("" + smokingHabits);
                        drinkingHabitsView.setText("" + drinkingHabits);

                        religionView.setText("" + (religion.equalsIgnoreCase("null") ? "" : religion));

                        // The caste value is itself JSON array text; each element's caste_name is
                        // appended with a trailing ", ", so
                        // [{"caste_name":"A"},{"caste_name":"B"}] builds "A, B, ".
                        JSONArray casteMulti = new JSONArray(caste);
                        String casteText = "";
                        int casteCount = 0;
                        for (int i = 0; i < casteMulti.length(); i++) {
                            casteText = casteText + casteMulti.getJSONObject(i).getString("caste_name") + ", ";
                            casteCount++;
                        }
                        // Cutting the last two characters removes the final ", ", turning "A, B, "
                        // into "A, B"; an empty array skips this and the row shows Any.
                        if (casteCount > 0) {
                            casteText = casteText.substring(0, casteText.length() - 2);
                        }
                        casteView.setText("" + (casteCount > 0?casteText:"Any"));
                        starView.setText("" + (star.equalsIgnoreCase("null") ? "" : star));
                        gothramView.setText("" + (gothram.equalsIgnoreCase("null") ? "" : gothram));
                        manglikView.setText("" + manglik);

                        educationView.setText("" + (education.equalsIgnoreCase("null") ? "" : education));
                        occupationView.setText("" + (occupation.equalsIgnoreCase("null") ? "" : occupation));
                        // Only an exact, case-sensitive match of Any on the lower bound shows Any;
                        // otherwise the bounds are joined, for example "2 To 5".
                        annualIncomeView.setText("" + (annualIncomeFrom.equals("Any") ? "Any" : (annualIncomeFrom + " To " + annualIncomeTo)));

                        // Country, state and city follow the caste pattern with their own name
                        // keys; text that is not a JSON array throws JSONException and leaves the
                        // screen.
                        JSONArray countryMulti = new JSONArray(country);
                        String countryText = "";
                        int countryCount = 0;
                        for (int i = 0; i < countryMulti.length(); i++) {
                            countryText = countryText + countryMulti.getJSONObject(i).getString("country_name") + ", ";
                            countryCount++;
                        }
                        if (countryCount > 0) {
                            countryText = countryText.substring(0, countryText.length() - 2);
                        }
                        countryView.setText("" + (countryCount > 0?countryText:"Any"));
                        JSONArray stateMulti = new JSONArray(state);
                        String stateText = "";
                        int stateCount = 0;
                        for (int i = 0; i < stateMulti.length(); i++) {
                            stateText = stateText + stateMulti.getJSONObject(i).getString("state_name") + ", ";
                            stateCount++;
                        }
                        if (stateCount > 0) {
                            stateText = stateText.substring(0, stateText.length() - 2);
                        }
                        stateView.setText("" + (stateCount > 0?stateText:"Any"));

                        JSONArray cityMulti = new JSONArray(city);
                        String cityText = "";
                        int cityCount = 0;
                        for (int i = 0; i < cityMulti.length(); i++) {
                            cityText = cityText + cityMulti.getJSONObject(i).getString("city_name") + ", ";
                            cityCount++;
                        }
                        if (cityCount > 0) {
                            cityText = cityText.substring(0, cityText.length() - 2);
                        }
                        cityView.setText("" + (cityCount > 0?cityText:"Any"));

                        // Citizenship entries are read by country_name, the same key the country
                        // list uses, not by a key of their own.
                        JSONArray citizenshipMulti = new JSONArray(citizenship);
                        String citizenshipText = "";
                        int citizenshipCount = 0;
                        for (int i = 0; i < citizenshipMulti.length(); i++) {
                            citizenshipText = citizenshipText + citizenshipMulti.getJSONObject(i).getString("country_name") + ", ";
                            citizenshipCount++;
                        }
                        if (citizenshipCount > 0) {
                            citizenshipText = citizenshipText.substring(0, citizenshipText.length() - 2);
                        }
                        citizenshipView.setText("" + (citizenshipCount > 0?citizenshipText:"Any"));
                        residentialStatusView.setText("" + residentialStatus);
                        lookingForView.setText("" + (lookingFor.equalsIgnoreCase("null") ? "" : lookingFor));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported with the same message as an empty response.
                    Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                    host.popBackStack("", 0);
                }
            } else {
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                host.popBackStack("", 0);
            }
        }

        /**
         * The raw AsyncTask type delivers params as Object[], so they are cast back to String[]
         * before the fetch.
         */
        protected Object doInBackground(Object[] params) {
            return fetchDetails((String[]) params);
        }

        /**
         * Runs on the UI thread only when the task was not cancelled; the raw result is cast back
         * to the String that fetchDetails returned.
         */
        protected void onPostExecute(Object result) {
            parseResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Getting preference details");
            // Touches outside the dialog do nothing, but the back key still cancels it, which
            // reaches the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog stops the current task through the outer loadTask
                    // field and leaves the screen, since no preferences will arrive.
                    loadTask.cancel(true);
                   host.popBackStack("", 0);
                }
            });
            progressDialog.show();
        }
    }
}
