/*
 * Shows the signed-in member's own profile as read-only sections and lets the member open any
 * section in an editor. When the view is created, the fragment checks connectivity, builds a
 * get_my_profile_details request from the session's member id and runs ProfileLoadTask. That task
 * shows a progress dialog and fetches the response off the main thread. On a "true" result it
 * copies each JSON field into a member string, fills the text views and hides rows whose data is
 * blank or does not apply. Tapping a section label packs those strings into an Intent for
 * EditProfileActivity under request code 100, and a RESULT_OK return re-runs the same load.
 * Tapping the photo asks the host to show the photos fragment instead.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.hindumatrimony.EditProfileActivity;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.ImageLoader;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import com.pp.hindumatrimony.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tap is handled by this one onClick, which tells the sources apart by comparing the clicked
 * view by reference with the stored photo view and label views.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity captured in onCreateView. It serves as the Context for the image loader,
     * network checker, database, dialogs, toasts and intents, including inside the task's
     * callbacks.
     */
    Activity activity;

    /**
     * The same host activity, cast to FragmentNavigator. The cast requires the hosting activity to
     * implement that interface, or onCreateView throws ClassCastException before any view is
     * wired.
     */
    FragmentNavigator profileHost;

    ImageView profileImageView;
    ImageLoader imageLoader;

    /**
     * Used only inside ProfileLoadTask.doInBackground, so its request runs on the task's worker
     * thread.
     */
    HttpClient httpClient = new HttpClient();
    NetworkChecker networkChecker;
    /**
     * Supplies the member id for every request URL and receives the freshly loaded name through
     * updateName.
     */
    MatrimonyDatabase memberSession;

    /**
     * Holds the most recently started load task; it is reassigned on each reload. The dialog's
     * cancel listener and onDestroyView both cancel whichever task this field holds at that
     * moment.
     */
    AsyncTask profileTask;

    /**
     * These member fields are filled only by ProfileLoadTask.onPostExecute after a "true" result.
     * They stay null until the first successful load, and until then onClick opens no editor.
     */
    String memberAbout;
    String memberName;
    String memberGender;
    String memberDob;
    String memberHeight;
    String memberHeightDetails;
    String memberWeight;
    String memberWeightDetails;
    String memberMaritalStatus;
    String memberChildren;
    String memberChildrenLivingWith;
    String memberMotherTongue;
    String memberPhysicalStatus;
    String memberBodyType;
    String memberComplexion;
    String memberProfileFor;
    String memberEatingHabits;
    String memberDrinkingHabits;
    String memberSmokingHabits;

    String memberReligion;
    /**
     * Caste is kept both as the value of "member_caste" and as the display text of "caste_name";
     * the text view shows the name, while onClick sends both as member_caste_id and member_caste.
     */
    String memberCaste;
    String memberCasteName;
    String memberSubcaste;
    String memberGothram;
    String memberStar;
    String memberRaasi;
    String memberZodiac;
    String memberDosham;
    String memberDoshamDetails;

    String memberEducation;
    String memberCollegeInstitution;
    String memberEducationDetails;
    String memberOccupation;
    String memberOccupationDetails;
    String memberEmployedIn;
    String memberAnnualIncome;

    /**
     * Country, state and city each come as a pair: the member_* value passed to the editor as an
     * *_id extra, and the *_name text that is displayed and passed as the plain extra.
     */
    String memberCountry;
    String memberCountryName;
    String memberState;
    String memberStateName;
    String memberCity;
    String memberCityName;
    /**
     * The citizenship value is compared with memberCountry to decide whether the residential
     * status row shows. The citizenship country text falls back to the country name when it reads
     * as "null".
     */
    String memberCitizenship;
    String memberCitizenshipCountry;
    String memberResidentialStatus;

    String memberFamilyValues;
    String memberFamilyType;
    String memberFamilyStatus;
    String memberFathersOccupation;
    String memberMothersOccupation;
    String memberBrothers;
    String memberBrothersMarried;
    String memberSisters;
    String memberSistersMarried;
    String memberAncestralOrigin;
    String memberAncestralOriginDetails;
    String memberAboutFamily;


    /**
     * Display fields for each profile value, filled in onPostExecute; a few show a derived value
     * rather than the raw field, such as age, dosham, citizenship and ancestral origin.
     */
    TextView aboutText;
    TextView nameText;
    TextView genderText;
    TextView ageText;
    TextView heightText;
    TextView weightText;
    TextView maritalStatusText;
    TextView childrenText;
    TextView childrenLivingWithText;
    TextView motherTongueText;
    TextView physicalStatusText;
    TextView bodyTypeText;
    TextView complexionText;
    TextView profileCreatedByText;
    TextView eatingHabitsText;
    TextView drinkingHabitsText;
    TextView smokingHabitsText;

    TextView religionText;
    TextView casteText;
    TextView subcasteText;
    TextView gothramText;
    TextView starText;
    TextView raasiText;
    TextView zodiacText;
    TextView doshamText;

    TextView educationCategoryText;
    TextView collegeInstitutionText;
    TextView educationDetailsText;
    TextView occupationText;
    TextView occupationDetailsText;
    TextView employedInText;
    TextView annualIncomeText;

    TextView countryText;
    TextView stateText;
    TextView cityText;
    TextView citizenshipText;
    TextView residentialStatusText;

    TextView familyValuesText;
    TextView familyTypeText;
    TextView familyStatusText;
    TextView fathersOccupationText;
    TextView mothersOccupationText;
    TextView brothersText;
    TextView brothersMarriedText;
    TextView sistersText;
    TextView sistersMarriedText;
    TextView ancestralOriginText;
    TextView aboutFamilyText;

    /**
     * Section headings that double as edit buttons; each one gets this fragment as its click
     * listener only on the online path of onCreateView.
     */
    TextView fewWordsAboutLabel;
    TextView basicDetailsLabel;
    TextView religiousInfoLabel;
    TextView professionalInfoLabel;
    TextView locationLabel;
    TextView familyDetailsLabel;
    TextView aboutFamilyLabel;

    /**
     * Wrapper rows whose visibility onPostExecute switches between VISIBLE and GONE, so a hidden
     * row takes no space in the layout.
     */
    LinearLayout weightLayout;
    LinearLayout residentialStatusLayout;
    LinearLayout bodyTypeLayout;
    LinearLayout complexionLayout;
    LinearLayout zodiacLayout;
    LinearLayout collegeInstitutionLayout;
    LinearLayout occupationDetailsLayout;
    LinearLayout employedInLayout;
    LinearLayout annualIncomeLayout;
    LinearLayout brothersLayout;
    LinearLayout sistersLayout;
    LinearLayout childrenLayout;
    LinearLayout childrenLivingWithLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layoutView = inflater.inflate(R.layout.fragment_my_profile_details, container, false);

        activity = getActivity();
        profileHost = (FragmentNavigator) getActivity();
        // The title is set before any loading, so it appears even when the offline branch leaves
        // the screen.
        profileHost.setToolbarTitle("My Profile");


        profileImageView = (ImageView) layoutView.findViewById(R.id.ivMemberProfile);

        aboutText = (TextView) layoutView.findViewById(R.id.tvMemberAbout);
        nameText = (TextView) layoutView.findViewById(R.id.tvMemberName);
        genderText = (TextView) layoutView.findViewById(R.id.tvMemberGender);
        ageText = (TextView) layoutView.findViewById(R.id.tvMemberAge);
        heightText = (TextView) layoutView.findViewById(R.id.tvMemberHeight);
        weightText = (TextView) layoutView.findViewById(R.id.tvMemberWeight);
        weightLayout = (LinearLayout) layoutView.findViewById(R.id.llWeight);

        maritalStatusText = (TextView) layoutView.findViewById(R.id.tvMemberMaritalStatus);
        childrenText = (TextView) layoutView.findViewById(R.id.tvMemberChildren);
        childrenLivingWithText = (TextView) layoutView.findViewById(R.id.tvMemberChildrenLivingWith);
        motherTongueText = (TextView) layoutView.findViewById(R.id.tvMemberMotherTongue);
        physicalStatusText = (TextView) layoutView.findViewById(R.id.tvMemberPhysicalStatus);

        bodyTypeText = (TextView) layoutView.findViewById(R.id.tvMemberBodyType);
        complexionText = (TextView) layoutView.findViewById(R.id.tvMemberComplexion);
        complexionLayout = (LinearLayout) layoutView.findViewById(R.id.llComplexion);
        profileCreatedByText = (TextView) layoutView.findViewById(R.id.tvMemberProfileCreatedBy);
        bodyTypeLayout = (LinearLayout) layoutView.findViewById(R.id.llBodyType);

        eatingHabitsText = (TextView) layoutView.findViewById(R.id.tvMemberEatingHabits);
        drinkingHabitsText = (TextView) layoutView.findViewById(R.id.tvMemberDrinkingHabits);
        smokingHabitsText = (TextView) layoutView.findViewById(R.id.tvMemberSmokingHabits);

        religionText = (TextView) layoutView.findViewById(R.id.tvMemberReligion);
        casteText = (TextView) layoutView.findViewById(R.id.tvMemberCaste);
        subcasteText = (TextView) layoutView.findViewById(R.id.tvMemberSubcaste);
        gothramText = (TextView) layoutView.findViewById(R.id.tvMemberGothram);
        starText = (TextView) layoutView.findViewById(R.id.tvMemberStar);
        raasiText = (TextView) layoutView.findViewById(R.id.tvMemberRaasi);
        zodiacText = (TextView) layoutView.findViewById(R.id.tvMemberZodiac);
        zodiacLayout = (LinearLayout) layoutView.findViewById(R.id.llZodiac);

        doshamText = (TextView) layoutView.findViewById(R.id.tvMemberDosham);

        educationCategoryText = (TextView) layoutView.findViewById(R.id.tvMemberEducationCategory);
        collegeInstitutionText = (TextView) layoutView.findViewById(R.id.tvMemberCollegeInstitution);
        collegeInstitutionLayout = (LinearLayout) layoutView.findViewById(R.id.llCollegeInstitution);

        educationDetailsText = (TextView) layoutView.findViewById(R.id.tvMemberEducationDetails);
        occupationText = (TextView) layoutView.findViewById(R.id.tvMemberOccupation);
        occupationDetailsText = (TextView) layoutView.findViewById(R.id.tvMemberOccupationDetails);
        occupationDetailsLayout = (LinearLayout) layoutView.findViewById(R.id.llOccupationDetails);
        employedInLayout = (LinearLayout) layoutView.findViewById(R.id.llEmployedIn);
        employedInText = (TextView) layoutView.findViewById(R.id.tvMemberEmployedIn);
        annualIncomeLayout = (LinearLayout) layoutView.findViewById(R.id.llAnnualIncome);
        annualIncomeText = (TextView) layoutView.findViewById(R.id.tvMemberAnnualIncome);

        countryText = (TextView) layoutView.findViewById(R.id.tvMemberCountry);
        stateText = (TextView) layoutView.findViewById(R.id.tvMemberState);
        cityText = (TextView) layoutView.findViewById(R.id.tvMemberCity);
        citizenshipText = (TextView) layoutView.findViewById(R.id.tvMemberCitizenship);
        residentialStatusLayout = (LinearLayout) layoutView.findViewById(R.id.llResidentialStatus);
        residentialStatusText = (TextView) layoutView.findViewById(R.id.tvMemberResidentialStatus);

        familyValuesText = (TextView) layoutView.findViewById(R.id.tvMemberFamilyValues);
        familyTypeText = (TextView) layoutView.findViewById(R.id.tvMemberFamilyType);
        familyStatusText = (TextView) layoutView.findViewById(R.id.tvMemberFamilyStatus);
        fathersOccupationText = (TextView) layoutView.findViewById(R.id.tvMemberFathersOccupation);
        mothersOccupationText = (TextView) layoutView.findViewById(R.id.tvMemberMothersOccupation);
        brothersLayout = (LinearLayout) layoutView.findViewById(R.id.llMemberBrothers);
        brothersText = (TextView) layoutView.findViewById(R.id.tvMemberBrothers);
        brothersMarriedText = (TextView) layoutView.findViewById(R.id.tvMemberBrothersMarried);
        sistersLayout = (LinearLayout) layoutView.findViewById(R.id.llMemberSisters);
        sistersText = (TextView) layoutView.findViewById(R.id.tvMemberSisters);
        sistersMarriedText = (TextView) layoutView.findViewById(R.id.tvMemberSistersMarried);
        brothersText = (TextView) layoutView.findViewById(R.id.tvMemberBrothers);
        brothersMarriedText = (TextView) layoutView.findViewById(R.id.tvMemberBrothersMarried);
        sistersText = (TextView) layoutView.findViewById(R.id.tvMemberSisters);
        sistersMarriedText = (TextView) layoutView.findViewById(R.id.tvMemberSistersMarried);
        ancestralOriginText = (TextView) layoutView.findViewById(R.id.tvMemberAncestralOrigin);
        aboutFamilyText = (TextView) layoutView.findViewById(R.id.tvMemberAboutFamily);


        fewWordsAboutLabel = (TextView) layoutView.findViewById(R.id.tvFewWordsAbout);
        basicDetailsLabel = (TextView) layoutView.findViewById(R.id.tvBasicDetails);
        religiousInfoLabel = (TextView) layoutView.findViewById(R.id.tvReligiousInformation);
        professionalInfoLabel = (TextView) layoutView.findViewById(R.id.tvProfessionalInformation);
        locationLabel = (TextView) layoutView.findViewById(R.id.tvLocation);
        familyDetailsLabel = (TextView) layoutView.findViewById(R.id.tvFamilyDetails);
        aboutFamilyLabel = (TextView) layoutView.findViewById(R.id.tvAboutFamily);

        childrenLayout = (LinearLayout) layoutView.findViewById(R.id.llChildren);
        childrenLivingWithLayout = (LinearLayout) layoutView.findViewById(R.id.llChildrenLivingWith);


        // These helpers need a Context, so they are built only after activity has been captured
        // above.
        imageLoader = new ImageLoader(activity);
        networkChecker = new NetworkChecker(activity);
        memberSession = new MatrimonyDatabase(activity);

        // Only the online path starts a load and makes labels clickable; offline, the screen shows
        // a toast and hands navigation back to the host.
        if (networkChecker.isNetworkAvailable()) {

            try {
                // The member id is URL-encoded as UTF-8 so characters such as & or spaces cannot
                // break the query string; the same URL is rebuilt in onActivityResult.
                String requestURL = AppUtils.actsUrlVersioned + "action=get_my_profile_details&member_id=" + URLEncoder.encode(memberSession.getMemberId(), "utf-8");
                // A fresh task is created for every load because an AsyncTask instance can be
                // executed only once.
                profileTask = new ProfileLoadTask();
                // the raw task expects its params as a String[]
                profileTask.execute(new String[]{requestURL});
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, no task would start.
                e.printStackTrace();
            }

            // The photo listener is set even though the photo only appears after a load, so
            // tapping the placeholder still opens the photos screen.
            profileImageView.setOnClickListener(this);

            fewWordsAboutLabel.setOnClickListener(this);
            basicDetailsLabel.setOnClickListener(this);
            religiousInfoLabel.setOnClickListener(this);
            professionalInfoLabel.setOnClickListener(this);
            locationLabel.setOnClickListener(this);
            familyDetailsLabel.setOnClickListener(this);
            aboutFamilyLabel.setOnClickListener(this);

        } else {
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
            // Asks the host to pop back with an empty name and flag 0, leaving this screen while
            // the toast is still visible.
            profileHost.popBackStack("", 0);
        }


        // The inflated view is returned on both paths, because the host performs the pop
        // separately.
        return layoutView;
    }

    @Override
    public void onClick(View v) {

        // Stays null for the photo tap and for any unmatched view, so the block at the end starts
        // no activity.
        Intent showEditProfileIntent = null;
        // Each edit branch puts its last extra through fieldName and fieldValue instead of calling
        // putExtra directly, so the shared block below adds it; for example, an about-family tap
        // sends only "type" plus member_about_family.
        String fieldName = "";
        String fieldValue = "";

        // Before a profile has arrived its fields are still null, so no editor opens.
        if(v != profileImageView && memberAboutFamily == null){
            return;
        }

        // The photo view is exempt from the null check above, so the photos screen can be opened
        // before, or without, a successful load.
        if(v == profileImageView){
            // showFragment receives the new fragment, true and a title; what the flag controls
            // depends on the host's FragmentNavigator implementation.
            profileHost.showFragment(new MyProfilePhotosFragment(), true, "My Photos");
        }else if(v == fewWordsAboutLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            // The "type" extra tells EditProfileActivity which section to edit; each branch uses a
            // different value.
            showEditProfileIntent.putExtra("type", "few_words_about");
            fieldName = "member_about";
            fieldValue = memberAbout;
        }else if(v == basicDetailsLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            showEditProfileIntent.putExtra("type", "basic_details");
            // Basic details sends the raw stored values, such as the height and weight codes
            // alongside their details text and the date of birth as loaded, not the formatted age
            // shown on screen.
            showEditProfileIntent.putExtra("member_profile_for", memberProfileFor);
            showEditProfileIntent.putExtra("member_name", memberName);
            showEditProfileIntent.putExtra("member_gender", memberGender);
            showEditProfileIntent.putExtra("member_dob", memberDob);
            showEditProfileIntent.putExtra("member_height", memberHeight);
            showEditProfileIntent.putExtra("member_height_details", memberHeightDetails);
            showEditProfileIntent.putExtra("member_weight", memberWeight);
            showEditProfileIntent.putExtra("member_weight_details", memberWeightDetails);
            showEditProfileIntent.putExtra("member_marital_status", memberMaritalStatus);
            showEditProfileIntent.putExtra("member_children", memberChildren);
            showEditProfileIntent.putExtra("member_children_livingwith", memberChildrenLivingWith);
            showEditProfileIntent.putExtra("member_body_type", memberBodyType);
            showEditProfileIntent.putExtra("member_complexion", memberComplexion);
            showEditProfileIntent.putExtra("member_mother_tongue", memberMotherTongue);

            showEditProfileIntent.putExtra("member_physical_status", memberPhysicalStatus);
            showEditProfileIntent.putExtra("member_eating_habits", memberEatingHabits);
            showEditProfileIntent.putExtra("member_drinking_habits", memberDrinkingHabits);
            // Smoking habits is the final basic-details extra, added through fieldName and
            // fieldValue by the shared block.
            fieldName = "member_smoking_habits";
            fieldValue = memberSmokingHabits;
        }else if(v == religiousInfoLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            showEditProfileIntent.putExtra("type", "religious_information");
            showEditProfileIntent.putExtra("member_religion", memberReligion);
            // The editor receives the caste id as member_caste_id and the caste name as
            // member_caste.
            showEditProfileIntent.putExtra("member_caste_id", memberCaste);
            showEditProfileIntent.putExtra("member_caste", memberCasteName);
            showEditProfileIntent.putExtra("member_subcaste", memberSubcaste);
            showEditProfileIntent.putExtra("member_gothram", memberGothram);
            showEditProfileIntent.putExtra("member_star", memberStar);
            showEditProfileIntent.putExtra("member_raasi", memberRaasi);
            showEditProfileIntent.putExtra("member_zodiac", memberZodiac);
            // Both dosham values go to the editor, although the screen shows only one of them.
            showEditProfileIntent.putExtra("member_dosham", memberDosham);
            fieldName = "member_dosham_details";
            fieldValue = memberDoshamDetails;
        }else if(v == professionalInfoLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            showEditProfileIntent.putExtra("type", "professional_information");
            // All professional fields are sent even when onPostExecute hid some rows because the
            // occupation is student or not working.
            showEditProfileIntent.putExtra("member_education", memberEducation);
            showEditProfileIntent.putExtra("member_college_institution", memberCollegeInstitution);
            showEditProfileIntent.putExtra("member_education_details", memberEducationDetails);
            showEditProfileIntent.putExtra("member_occupation", memberOccupation);
            showEditProfileIntent.putExtra("member_occupation_details", memberOccupationDetails);
            showEditProfileIntent.putExtra("member_employed_in", memberEmployedIn);
            fieldName = "member_annual_income";
            fieldValue = memberAnnualIncome;
        }else if(v == locationLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            showEditProfileIntent.putExtra("type", "location");
            // Location extras pair each id with its display name so the editor can show the
            // current selection.
            showEditProfileIntent.putExtra("member_city_id", memberCity);
            showEditProfileIntent.putExtra("member_city", memberCityName);
            showEditProfileIntent.putExtra("member_state_id", memberState);
            showEditProfileIntent.putExtra("member_state", memberStateName);
            showEditProfileIntent.putExtra("member_country_id", memberCountry);
            showEditProfileIntent.putExtra("member_country", memberCountryName);
            showEditProfileIntent.putExtra("member_citizenship_id", memberCitizenship);
            // This uses the same fallback as the citizenship text view: when the citizenship
            // country reads as "null", the editor is given the country name instead.
            showEditProfileIntent.putExtra("member_citizenship",
                    (memberCitizenshipCountry.equalsIgnoreCase("null") ? memberCountryName : memberCitizenshipCountry)
            );
            fieldName = "member_residential_status";
            fieldValue = memberResidentialStatus;
        }else if(v == familyDetailsLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            showEditProfileIntent.putExtra("type", "family_details");
            // Brother and sister counts are passed as the raw strings, including "0" or "none",
            // which only hid rows on screen.
            showEditProfileIntent.putExtra("member_family_values", memberFamilyValues);
            showEditProfileIntent.putExtra("member_family_type", memberFamilyType);
            showEditProfileIntent.putExtra("member_family_status", memberFamilyStatus);
            showEditProfileIntent.putExtra("member_fathers_occupation", memberFathersOccupation);
            showEditProfileIntent.putExtra("member_mothers_occupation", memberMothersOccupation);
            showEditProfileIntent.putExtra("member_brothers", memberBrothers);
            showEditProfileIntent.putExtra("member_brothers_married", memberBrothersMarried);
            showEditProfileIntent.putExtra("member_sisters", memberSisters);
            showEditProfileIntent.putExtra("member_sisters_married", memberSistersMarried);
            showEditProfileIntent.putExtra("member_ancestral_origin", memberAncestralOrigin);
            fieldName = "member_ancestral_origin_details";
            fieldValue = memberAncestralOriginDetails;
        }else if(v == aboutFamilyLabel){
            showEditProfileIntent = new Intent(activity, EditProfileActivity.class);
            showEditProfileIntent.putExtra("type", "about_family");
            fieldName = "member_about_family";
            fieldValue = memberAboutFamily;
        }

        // Edit branches reach this block; it adds the shared last extra and launches the editor.
        if(showEditProfileIntent != null){
            showEditProfileIntent.putExtra(fieldName, fieldValue);
            // Request code 100 is the value onActivityResult checks before reloading the profile.
            startActivityForResult(showEditProfileIntent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets the fragment machinery see the result before this fragment's own
        // handling.
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for this fragment's own editor request that returned RESULT_OK triggers a
        // reload; a cancelled edit leaves the current data on screen.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            // Unlike onCreateView, the offline branch here only shows a toast and keeps the screen
            // open with the data it already shows.
            if (networkChecker.isNetworkAvailable()) {
                try {
                    String requestURL = AppUtils.actsUrlVersioned + "action=get_my_profile_details&member_id=" + URLEncoder.encode(memberSession.getMemberId(), "utf-8");
                    // A new task replaces the finished one in profileTask, so later cancellation
                    // targets this reload.
                    profileTask = new ProfileLoadTask();
                    profileTask.execute(new String[]{requestURL});
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onPostExecute from running after the views are gone, so the progress
        // dialog must be dismissed here because that callback would otherwise dismiss it.
        if (profileTask != null) {
            profileTask.cancel(true);
            ((ProfileLoadTask) profileTask).progressDialog.dismiss();
        }
    }

    /**
     * Inner, non-static task; it reads and writes the fragment's fields directly, including the
     * view references, so its callbacks rely on the fragment's view still existing.
     */
    class ProfileLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Created and shown in onPreExecute, then dismissed in onPostExecute, in onDestroyView, or
         * by the user's back press.
         */
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the single request URL passed to execute; whatever string the client
            // returns goes straight to onPostExecute.
            return httpClient.get(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Dismissing first closes the dialog whatever the response turns out to be, whether it
            // is valid, empty or unparseable.
            progressDialog.dismiss();

            // A null, empty or whitespace-only response skips parsing and shows the no-response
            // toast.
            if(response != null && response.trim().length()>0){
                try {
                    JSONObject dataObject = new JSONObject(response);
                    // result is compared as the exact string "true". Any other value leaves the
                    // fields and views unchanged and shows no message, while a missing key throws
                    // JSONException and shows the toast.
                    if(dataObject.getString("result").equals("true")){

                        JSONObject profileObject = dataObject.getJSONObject("data");
                        // The photos value is read as text here and parsed as a JSON array only
                        // after all the views are filled.
                        String memberProfilePhotos = profileObject.getString("member_profile_photos");

                        memberAbout = profileObject.getString("member_about");
                        memberName = profileObject.getString("member_name");
                        memberGender = profileObject.getString("member_gender");
                        memberDob = profileObject.getString("member_dob");
                        memberHeight = profileObject.getString("member_height");
                        memberHeightDetails = profileObject.getString("member_height_details");
                        memberWeight = profileObject.getString("member_weight");
                        memberWeightDetails = profileObject.getString("member_weight_details");
                        memberMaritalStatus = profileObject.getString("member_marital_status");
                        memberChildren = profileObject.getString("member_children");
                        memberChildrenLivingWith = profileObject.getString("member_children_livingwith");
                        memberMotherTongue = profileObject.getString("member_mother_tongue");
                        memberPhysicalStatus = profileObject.getString("member_physical_status");
                        memberBodyType = profileObject.getString("member_body_type");
                        memberComplexion = profileObject.getString("member_complexion");
                        memberProfileFor = profileObject.getString("member_profile_for");
                        memberEatingHabits = profileObject.getString("member_eating_habits");
                        memberDrinkingHabits = profileObject.getString("member_drinking_habits");
                        memberSmokingHabits = profileObject.getString("member_smoking_habits");

                        // The session copy of the name is updated before the rest of the fields
                        // are parsed, so a later parse failure still leaves the new name stored.
                        memberSession.updateName(memberName);

                        memberReligion = profileObject.getString("member_religion");
                        memberCaste = profileObject.getString("member_caste");
                        memberCasteName = profileObject.getString("caste_name");
                        memberSubcaste = profileObject.getString("member_subcaste");
                        memberGothram = profileObject.getString("member_gothram");
                        memberStar = profileObject.getString("member_star");
                        memberRaasi = profileObject.getString("member_raasi");
                        memberZodiac = profileObject.getString("member_zodiac");
                        memberDosham = profileObject.getString("member_dosham");
                        memberDoshamDetails = profileObject.getString("member_dosham_details");

                        memberEducation = profileObject.getString("member_education");
                        memberCollegeInstitution = profileObject.getString("member_college_institution");
                        memberEducationDetails = profileObject.getString("member_education_details");
                        memberOccupation = profileObject.getString("member_occupation");
                        memberOccupationDetails = profileObject.getString("member_occupation_details");
                        memberEmployedIn = profileObject.getString("member_employed_in");
                        memberAnnualIncome = profileObject.getString("member_annual_income");

                        memberCountry = profileObject.getString("member_country");
                        memberCountryName = profileObject.getString("country_name");
                        memberState = profileObject.getString("member_state");
                        memberStateName = profileObject.getString("state_name");
                        memberCity = profileObject.getString("member_city");
                        memberCityName = profileObject.getString("city_name");
                        memberCitizenship = profileObject.getString("member_citizenship");
                        memberCitizenshipCountry = profileObject.getString("member_citizenship_country");
                        memberResidentialStatus = profileObject.getString("member_residential_status");

                        memberFamilyValues = profileObject.getString("member_family_values");
                        memberFamilyType = profileObject.getString("member_family_type");
                        memberFamilyStatus = profileObject.getString("member_family_status");
                        memberFathersOccupation = profileObject.getString("member_fathers_occupation");
                        memberMothersOccupation = profileObject.getString("member_mothers_occupation");
                        memberBrothers = profileObject.getString("member_brothers");
                        memberBrothersMarried = profileObject.getString("member_brothers_married");
                        memberSisters = profileObject.getString("member_sisters");
                        memberSistersMarried = profileObject.getString("member_sisters_married");
                        memberAncestralOrigin = profileObject.getString("member_ancestral_origin");
                        memberAncestralOriginDetails = profileObject.getString("member_ancestral_origin_details");
                        // The about-family value is assigned last. Once it is non-null, every
                        // getString before it in a successful pass has run, and onClick relies on
                        // that when it checks this field alone.
                        memberAboutFamily = profileObject.getString("member_about_family");


                        // The date of birth must be epoch milliseconds as decimal text.
                        // Non-numeric text throws NumberFormatException, which is caught below
                        // after all member fields are assigned but before any view is filled.
                        long longDob = Long.parseLong(memberDob);
                        Calendar dobCalendar = Calendar.getInstance();
                        dobCalendar.setTimeInMillis(longDob);

                        int dd, mm, yyyy;

                        // Calendar.MONTH is zero-based, so a March birthday gives mm = 2 and is
                        // shown as 3 below.
                        mm = dobCalendar.get(Calendar.MONTH);
                        yyyy = dobCalendar.get(Calendar.YEAR);
                        dd = dobCalendar.get(Calendar.DAY_OF_MONTH);

                        aboutText.setText(memberAbout+"");

                        nameText.setText(memberName+"");
                        genderText.setText(memberGender+"");

                        // Builds the text from the first element of AppUtils.differenceYmd as the
                        // year count, then the date without zero padding; a result of 29 for 5
                        // March 1995 shows "29 Years / 5-3-1995".
                        String memberAge = AppUtils.differenceYmd(new Date(dobCalendar.getTimeInMillis()))[0] + " Years / "+dd+"-"+(mm+1)+"-"+yyyy;
                        ageText.setText(memberAge);

                        // Height and weight display their details strings, but the weight row's
                        // visibility depends on the raw memberWeight value; whitespace-only counts
                        // as empty.
                        heightText.setText(memberHeightDetails+"");
                        weightText.setText(memberWeightDetails+"");
                        if(memberWeight.trim().length()>0){
                            weightLayout.setVisibility(View.VISIBLE);
                        }else{
                            weightLayout.setVisibility(View.GONE);
                        }
                        maritalStatusText.setText(memberMaritalStatus+"");

                        // "Never Married", matched case-insensitively, hides both children rows
                        // and clears their text. Any other status shows the children row, and the
                        // living-with row appears only when the children value is not "No
                        // Children".
                        if(memberMaritalStatus.equalsIgnoreCase("Never Married")){
                            childrenLayout.setVisibility(View.GONE);
                            childrenLivingWithLayout.setVisibility(View.GONE);

                            childrenText.setText("");
                            childrenLivingWithText.setText("");
                        }else{
                            childrenLayout.setVisibility(View.VISIBLE);

                            childrenText.setText(memberChildren+"");
                            if(memberChildren.equalsIgnoreCase("No Children")){
                                childrenLivingWithLayout.setVisibility(View.GONE);
                            }else {
                                childrenLivingWithLayout.setVisibility(View.VISIBLE);

                                childrenLivingWithText.setText(memberChildrenLivingWith + "");
                            }
                        }

                        motherTongueText.setText(memberMotherTongue+"");
                        physicalStatusText.setText(memberPhysicalStatus+"");
                        bodyTypeText.setText(memberBodyType+"");
                        // Body type, complexion, zodiac and college rows follow the same rule: the
                        // text is always set, and the row is GONE when the trimmed value is empty.
                        if(memberBodyType.trim().length()>0){
                            bodyTypeLayout.setVisibility(View.VISIBLE);
                        }else{
                            bodyTypeLayout.setVisibility(View.GONE);
                        }
                        complexionText.setText(memberComplexion+"");
                        if(memberComplexion.trim().length()>0){
                            complexionLayout.setVisibility(View.VISIBLE);
                        }else{
                            complexionLayout.setVisibility(View.GONE);
                        }
                        profileCreatedByText.setText(memberProfileFor+"");
                        eatingHabitsText.setText(memberEatingHabits+"");
                        drinkingHabitsText.setText(memberDrinkingHabits+"");
                        smokingHabitsText.setText(memberSmokingHabits+"");

                        religionText.setText(memberReligion+"");
                        casteText.setText(memberCasteName+"");
                        subcasteText.setText(memberSubcaste+"");
                        gothramText.setText(memberGothram+"");
                        starText.setText(memberStar+"");
                        raasiText.setText(memberRaasi+"");
                        zodiacText.setText(memberZodiac+"");
                        if(memberZodiac.trim().length()>0){
                            zodiacLayout.setVisibility(View.VISIBLE);
                        }else{
                            zodiacLayout.setVisibility(View.GONE);
                        }
                        // A dosham value of exactly "No" is shown as is; any other value,
                        // including "no" in lower case, shows the dosham details text instead.
                        doshamText.setText(""+(memberDosham.equals("No") ? memberDosham : memberDoshamDetails));

                        educationCategoryText.setText(memberEducation+"");
                        collegeInstitutionText.setText(memberCollegeInstitution+"");
                        if(memberCollegeInstitution.trim().length()>0){
                            collegeInstitutionLayout.setVisibility(View.VISIBLE);
                        }else{
                            collegeInstitutionLayout.setVisibility(View.GONE);
                        }
                        educationDetailsText.setText(memberEducationDetails+"");
                        occupationText.setText(memberOccupation+"");
                        // An occupation of "student" or "not working", in any case, hides the
                        // details, employed-in and income rows; their text views are still filled
                        // below.
                        if(memberOccupation.equalsIgnoreCase("student") || memberOccupation.equalsIgnoreCase("not working")){
                            occupationDetailsLayout.setVisibility(View.GONE);
                            employedInLayout.setVisibility(View.GONE);
                            annualIncomeLayout.setVisibility(View.GONE);
                        }else{
                            occupationDetailsLayout.setVisibility(View.VISIBLE);
                            employedInLayout.setVisibility(View.VISIBLE);
                            annualIncomeLayout.setVisibility(View.VISIBLE);
                        }
                        occupationDetailsText.setText(memberOccupationDetails+"");
                        employedInText.setText(memberEmployedIn+"");
                        annualIncomeText.setText(memberAnnualIncome+"");

                        countryText.setText(memberCountryName+"");
                        stateText.setText(memberStateName+"");
                        cityText.setText(memberCityName+"");
                        // A citizenship country that reads as "null" in any case displays the
                        // country name instead, matching the extra sent in onClick.
                        citizenshipText.setText(""+(memberCitizenshipCountry.equalsIgnoreCase("null") ? memberCountryName : memberCitizenshipCountry));

                        // The placeholder value "select" in any case is shown as an empty string
                        // rather than as text.
                        residentialStatusText.setText(""+(memberResidentialStatus.equalsIgnoreCase("select") ? "" : memberResidentialStatus));
                        // The residential status row shows only when a citizenship value exists
                        // and differs from the country value, ignoring case; with country 5 and
                        // citizenship 5 the row is GONE, and with citizenship 7 it is VISIBLE.
                        if(memberCitizenship!=null && memberCitizenship.trim().length()>0 && !memberCountry.equalsIgnoreCase(memberCitizenship)){
                            residentialStatusLayout.setVisibility(View.VISIBLE);
                        }else{
                            residentialStatusLayout.setVisibility(View.GONE);
                        }

                        familyValuesText.setText(memberFamilyValues+"");
                        familyTypeText.setText(memberFamilyType+"");
                        familyStatusText.setText(memberFamilyStatus+"");
                        fathersOccupationText.setText(memberFathersOccupation+"");
                        mothersOccupationText.setText(memberMothersOccupation+"");

                        // The brothers row is hidden for blank, "0" or "none" in any case, so a
                        // value of "2" shows it; the text is set either way. Sisters below follow
                        // the same rule.
                        if(memberBrothers.trim().length()>0 && !memberBrothers.equalsIgnoreCase("0") && !memberBrothers.equalsIgnoreCase("none")){
                            brothersLayout.setVisibility(View.VISIBLE);
                        }else{
                            brothersLayout.setVisibility(View.GONE);
                        }
                        brothersText.setText(memberBrothers+"");
                        brothersMarriedText.setText(memberBrothersMarried+"");

                        if(memberSisters.trim().length()>0 && !memberSisters.equalsIgnoreCase("0") && !memberSisters.equalsIgnoreCase("none")){
                            sistersLayout.setVisibility(View.VISIBLE);
                        }else{
                            sistersLayout.setVisibility(View.GONE);
                        }

                        sistersText.setText(memberSisters+"");
                        sistersMarriedText.setText(memberSistersMarried+"");
                        // An ancestral origin of "others" shows the typed-in details text.
                        ancestralOriginText.setText(""+(memberAncestralOrigin.equalsIgnoreCase("others") ? memberAncestralOriginDetails : memberAncestralOrigin));
                        aboutFamilyText.setText(memberAboutFamily+"");


                        // Only the first photo object is used. An empty array leaves the current
                        // image unchanged, and malformed array text throws JSONException after
                        // every text view has already been filled.
                        JSONArray profilePhotosArray = new JSONArray(memberProfilePhotos);
                        if(profilePhotosArray.length()>0) {
                            JSONObject photoObject = profilePhotosArray.getJSONObject(0);
                            // The displayed address is AppUtils.imagesUrl with the object's
                            // profile_photo value appended directly.
                            imageLoader.displayImage(
                                AppUtils.imagesUrl + photoObject.getString("profile_photo"),
                                profileImageView
                            );
                        }

                    }
                } catch (JSONException | NumberFormatException e) {
                    // JSON errors and a bad date of birth both end here with the same toast, so a
                    // malformed reply looks like a connection problem to the user.
                    e.printStackTrace();
                    Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }else{
                // Reached for a null or blank response, with the same message as a parse failure.
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground starts, so the dialog is
            // on screen before the request begins.
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The title feature must be requested before setContentView, which is why that call
            // comes first.
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            // The dialog layout is shared with other screens, so the message text is set per use.
            TextView progressMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            progressMessage.setText("Getting profile details");

            // Outside taps cannot close the dialog, but the back key still cancels it, which fires
            // the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This cancels whichever task profileTask holds when the dialog is cancelled.
                    // A cancelled AsyncTask does not call onPostExecute, so no data is applied.
                    profileTask.cancel(true);
                }
            });

            // The dialog is shown last, after its layout, text and cancel listener are in place.
            progressDialog.show();
        }
    }
}
