/*
 * Shows one member's full profile and runs the actions a viewer can take on it: shortlist, call,
 * mail, chat, block, report, and unlocking contacts with credit points. onCreateView shows a few
 * values from the fragment arguments at once. MemberDetailsTask then loads the full record,
 * overwrites those values and stores the status strings that onClick later checks. Each server
 * call is a raw AsyncTask that fetches in the background and updates views on the main thread.
 * Unlocking chains tasks: pending transaction, then credit points, then the credit dialog, then
 * either a spend or the packages screen, whose result comes back through onActivityResult.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pp.hindumatrimony.PackagesActivity;
import com.pp.hindumatrimony.fragments.MemberProfilePhotosFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.ImageLoader;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pp.hindumatrimony.R;

public class MemberProfileFragment extends Fragment implements View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Filled in onCreateView and used as the context for every toast, dialog and task here,
     * including BlockMemberTask and ReportMemberTask, so no task may start before onCreateView.
     */
    Activity activity;
    /**
     * The hosting activity cast to FragmentNavigator; an activity that does not implement it fails
     * with ClassCastException in onCreateView.
     */
    FragmentNavigator host;

    /**
     * One client shared by every nested task and, through package access, by the block and report
     * tasks.
     */
    HttpClient httpClient = new HttpClient();

    /**
     * Supplies the viewer's own id, mobile and email for requests, and holds locally stored
     * purchase transactions that the unlock button submits before checking credits.
     */
    MatrimonyDatabase session;

    ImageLoader imageLoader;

    NetworkChecker connectionChecker;

    /**
     * Built once in onCreateView and reused; CreditPointsTask shows it, and its two buttons route
     * back into onClick, which dismisses it after acting.
     */
    android.app.Dialog creditPointsDialog;

    ImageView profileImage;
    /**
     * Photo name passed to ChatFragment; it starts as the argument photo and is replaced by the
     * first photo of the loaded record.
     */
    String profilePhoto;

    /**
     * onClick compares the tapped view with both the row layout and its label, so either one
     * triggers the same action.
     */
    LinearLayout shortlistLayout, callNowLayout, chatNowLayout, blockLayout, reportLayout;
    TextView shortlistView, callNowView, chatNowView, blockView, reportView;
    TextView aboutView, nameView, genderView, dobView, ageView, heightView, weightView, maritalStatusView, childrenView, childrenLivingWithView, motherTongueView, physicalStatusView, bodyTypeView, complexionView, profileCreatedByView, eatingHabitsView, drinkingHabitsView, smokingHabitsView, mobileView, chatStatusView, mailView, religionView, casteView, subcasteView, gothramView, starView, raasiView, zodiacView, doshamView;
    TextView educationCategoryView, collegeInstitutionView, educationDetailsView, occupationView, occupationDetailsView, employedInView, annualIncomeView, countryView, stateView, cityView, citizenshipView, residentialStatusView;
    TextView familyValuesView, familyTypeView, familyStatusView, fathersOccupationView, mothersOccupationView, brothersView, sistersView, brothersMarriedView, sistersMarriedView, ancestralOriginView, aboutFamilyView;
    TextView prefAgeView, prefHeightView, prefMaritalStatusView, prefMotherTongueView, prefPhysicalStatusView, prefEatingHabitsView, prefSmokingHabitsView, prefDrinkingHabitsView, prefReligionView, prefCasteView, prefStarView, prefGothramView, prefManglikView, prefEducationView, prefOccupationView, prefAnnualIncomeView, prefCountryView, prefStateView, prefCityView, prefCitizenshipView, prefResidentialStatusView, prefLookingForView;
    LinearLayout weightLayout, childrenLayout, childrenLivingWithLayout, bodyTypeLayout, complexionLayout, zodiacLayout, collegeInstitutionLayout, occupationDetailsLayout, employedInLayout, annualIncomeLayout, residentialStatusLayout, brothersLayout, sistersLayout;
    LinearLayout contactDetailsLayout;
    Button unlockContactButton, consumePointsButton, upgradeAccountButton;
    TextView alertMessageView;

    /**
     * Raw values from the details response. memberName, memberDob, mobile and memberEmail are read
     * later by onClick and UnlockContactTask, so they stay null until the details load.
     */
    String memberId, memberName, memberDob, memberHeight, memberHeightDetails, memberWeight, memberWeightDetails, maritalStatus, children, childrenLivingWith, motherTongue, physicalStatus, bodyType, complexion, profileFor;
    String mobile, memberEmail, gender, about, eatingHabits, smokingHabits, drinkingHabits, religion, caste, casteName, subcaste, gothram, star, raasi, zodiac, dosham, doshamDetails, education, collegeInstitution, educationDetails, occupation, occupationDetails, employedIn, annualIncome, country, countryName, state, stateName, city, cityName, citizenship, citizenshipCountry, residentialStatus, familyValues, familyType, familyStatus, fathersOccupation, mothersOccupation, brothers, brothersMarried, sisters, sistersMarried, ancestralOrigin, ancestralOriginDetails, aboutFamily, prefAgeFrom, prefAgeTo, prefHeightFrom, prefHeightFromDetails, prefHeightTo, prefHeightToDetails, prefMaritalStatus, prefMotherTongue, prefPhysicalStatus, prefEatingHabits, prefSmokingHabits, prefDrinkingHabits, prefReligion, prefCaste, prefStar, prefGothram, prefManglik, prefEducation, prefOccupation, prefAnnualIncomeFrom, prefAnnualIncomeTo, prefCountry, prefState, prefCity, prefCitizenship, prefResidentialStatus, prefLookingFor;
    /**
     * Hold the server's "true" or other text; null until details load, which is why the call, mail
     * and chat branches check for null. UnlockContactTask and onActivityResult overwrite
     * callStatus and chatStatus after an unlock.
     */
    String callStatus, chatStatus, shortlistStatus;

    /**
     * memberTask is kept so that onDestroyView and the progress dialog's cancel listener can
     * cancel it; the others are replaced on every run.
     */
    AsyncTask memberTask, creditTask, unlockTask, transactionTask;

    // Google Play billing client
    BillingClient billingClient;
    HashMap pendingParams = new HashMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_member_profile_details, container, false);

        activity = getActivity();

        host = (FragmentNavigator) getActivity();

        profileImage = (ImageView) rootView.findViewById(R.id.ivMemberProfile);

        shortlistLayout = (LinearLayout) rootView.findViewById(R.id.llShortlist);
        callNowLayout = (LinearLayout) rootView.findViewById(R.id.llCallNow);
        chatNowLayout = (LinearLayout) rootView.findViewById(R.id.llChatNow);
        blockLayout = (LinearLayout) rootView.findViewById(R.id.llBlock);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.llReport);

        shortlistView = (TextView) rootView.findViewById(R.id.tvShortlist);
        callNowView = (TextView) rootView.findViewById(R.id.tvCallNow);
        chatNowView = (TextView) rootView.findViewById(R.id.tvChatNow);
        blockView = (TextView) rootView.findViewById(R.id.tvBlock);
        reportView = (TextView) rootView.findViewById(R.id.tvReport);

        aboutView = rootView.findViewById(R.id.tvMemberAbout);
        nameView = rootView.findViewById(R.id.tvMemberName);
        genderView = rootView.findViewById(R.id.tvMemberGender);
        ageView = rootView.findViewById(R.id.tvMemberAge);
        heightView = rootView.findViewById(R.id.tvMemberHeight);
        weightLayout = rootView.findViewById(R.id.llWeight);
        weightView = rootView.findViewById(R.id.tvMemberWeight);
        maritalStatusView = rootView.findViewById(R.id.tvMemberMaritalStatus);
        childrenLayout = rootView.findViewById(R.id.llChildren);
        childrenLivingWithLayout = rootView.findViewById(R.id.llChildrenLivingWith);
        childrenView = rootView.findViewById(R.id.tvMemberChildren);
        childrenLivingWithView = rootView.findViewById(R.id.tvMemberChildrenLivingWith);
        motherTongueView = rootView.findViewById(R.id.tvMemberMotherTongue);
        physicalStatusView = rootView.findViewById(R.id.tvMemberPhysicalStatus);
        bodyTypeLayout = rootView.findViewById(R.id.llBodyType);
        bodyTypeView = rootView.findViewById(R.id.tvMemberBodyType);
        complexionLayout = rootView.findViewById(R.id.llComplexion);
        complexionView = rootView.findViewById(R.id.tvMemberComplexion);
        profileCreatedByView = rootView.findViewById(R.id.tvMemberProfileCreatedBy);
        eatingHabitsView = rootView.findViewById(R.id.tvMemberEatingHabits);
        drinkingHabitsView = rootView.findViewById(R.id.tvMemberDrinkingHabits);
        smokingHabitsView = rootView.findViewById(R.id.tvMemberSmokingHabits);

        mobileView = rootView.findViewById(R.id.tvMemberMobile);
        chatStatusView = rootView.findViewById(R.id.tvMemberChatStatus);
        mailView = rootView.findViewById(R.id.tvMemberMail);
        dobView = rootView.findViewById(R.id.tvMemberDob);
        contactDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llContactDetails);
        unlockContactButton = (Button) rootView.findViewById(R.id.btnUnlockContact);

        religionView = rootView.findViewById(R.id.tvMemberReligion);
        casteView = rootView.findViewById(R.id.tvMemberCaste);
        subcasteView = rootView.findViewById(R.id.tvMemberSubcaste);
        gothramView = rootView.findViewById(R.id.tvMemberGothram);
        starView = rootView.findViewById(R.id.tvMemberStar);
        raasiView = rootView.findViewById(R.id.tvMemberRaasi);
        zodiacLayout = rootView.findViewById(R.id.llZodiac);
        zodiacView = rootView.findViewById(R.id.tvMemberZodiac);
        doshamView = rootView.findViewById(R.id.tvMemberDosham);

        educationCategoryView = rootView.findViewById(R.id.tvMemberEducationCategory);
        collegeInstitutionLayout = rootView.findViewById(R.id.llCollegeInstitution);
        collegeInstitutionView = rootView.findViewById(R.id.tvMemberCollegeInstitution);
        educationDetailsView = rootView.findViewById(R.id.tvMemberEducationDetails);
        occupationView = rootView.findViewById(R.id.tvMemberOccupation);
        occupationDetailsView = rootView.findViewById(R.id.tvMemberOccupationDetails);
        occupationDetailsLayout = rootView.findViewById(R.id.llOccupationDetails);
        employedInLayout = rootView.findViewById(R.id.llEmployedIn);
        employedInView = rootView.findViewById(R.id.tvMemberEmployedIn);
        annualIncomeLayout = rootView.findViewById(R.id.llAnnualIncome);
        annualIncomeView = rootView.findViewById(R.id.tvMemberAnnualIncome);
        countryView = rootView.findViewById(R.id.tvMemberCountry);
        stateView = rootView.findViewById(R.id.tvMemberState);
        cityView = rootView.findViewById(R.id.tvMemberCity);
        citizenshipView = rootView.findViewById(R.id.tvMemberCitizenship);
        residentialStatusLayout = rootView.findViewById(R.id.llResidentialStatus);
        residentialStatusView = rootView.findViewById(R.id.tvMemberResidentialStatus);

        familyValuesView = rootView.findViewById(R.id.tvMemberFamilyValues);
        familyTypeView = rootView.findViewById(R.id.tvMemberFamilyType);
        familyStatusView = rootView.findViewById(R.id.tvMemberFamilyStatus);
        fathersOccupationView = rootView.findViewById(R.id.tvMemberFathersOccupation);
        mothersOccupationView = rootView.findViewById(R.id.tvMemberMothersOccupation);
        brothersLayout = rootView.findViewById(R.id.llMemberBrothers);
        brothersView = rootView.findViewById(R.id.tvMemberBrothers);
        brothersMarriedView = rootView.findViewById(R.id.tvMemberBrothersMarried);
        sistersLayout = rootView.findViewById(R.id.llMemberSisters);
        sistersView = rootView.findViewById(R.id.tvMemberSisters);
        sistersMarriedView = rootView.findViewById(R.id.tvMemberSistersMarried);
        brothersView = rootView.findViewById(R.id.tvMemberBrothers);
        brothersMarriedView = rootView.findViewById(R.id.tvMemberBrothersMarried);
        sistersView = rootView.findViewById(R.id.tvMemberSisters);
        sistersMarriedView = rootView.findViewById(R.id.tvMemberSistersMarried);
        ancestralOriginView = rootView.findViewById(R.id.tvMemberAncestralOrigin);
        aboutFamilyView = rootView.findViewById(R.id.tvMemberAboutFamily);

        prefAgeView = rootView.findViewById(R.id.tvMemberPrefAge);
        prefHeightView = rootView.findViewById(R.id.tvMemberPrefHeight);
        prefMaritalStatusView = rootView.findViewById(R.id.tvMemberPrefMaritalStatus);
        prefMotherTongueView = rootView.findViewById(R.id.tvMemberPrefMotherTongue);
        prefPhysicalStatusView = rootView.findViewById(R.id.tvMemberPrefPhysicalStatus);
        prefEatingHabitsView = rootView.findViewById(R.id.tvMemberPrefEatingHabits);
        prefSmokingHabitsView = rootView.findViewById(R.id.tvMemberPrefSmokingHabits);
        prefDrinkingHabitsView = rootView.findViewById(R.id.tvMemberPrefDrinkingHabits);
        prefReligionView = rootView.findViewById(R.id.tvMemberPrefReligion);
        prefCasteView = rootView.findViewById(R.id.tvMemberPrefCaste);
        prefStarView = rootView.findViewById(R.id.tvMemberPrefStar);
        prefGothramView = rootView.findViewById(R.id.tvMemberPrefGothram);
        prefManglikView = rootView.findViewById(R.id.tvMemberPrefManglik);
        prefEducationView = rootView.findViewById(R.id.tvMemberPrefEducation);
        prefOccupationView = rootView.findViewById(R.id.tvMemberPrefOccupation);
        prefAnnualIncomeView = rootView.findViewById(R.id.tvMemberPrefAnnualIncome);
        prefCountryView = rootView.findViewById(R.id.tvMemberPrefCountry);
        prefStateView = rootView.findViewById(R.id.tvMemberPrefState);
        prefCityView = rootView.findViewById(R.id.tvMemberPrefCity);
        prefCitizenshipView = rootView.findViewById(R.id.tvMemberPrefCitizenship);
        prefResidentialStatusView = rootView.findViewById(R.id.tvMemberPrefResidentialStatus);
        prefLookingForView = rootView.findViewById(R.id.tvMemberPrefLookingFor);

        // The arguments must include member_id, because URLEncoder.encode throws
        // NullPointerException on null when the details URL is built below.
        Bundle bundle = getArguments();

        memberId = bundle.getString("member_id");
        String argName = bundle.getString("member_name");
        String argDob = bundle.getString("member_dob");
        String argHeight = bundle.getString("member_height");
        String argEducation = bundle.getString("member_education");
        String argOccupation = bundle.getString("member_occupation");
        String argReligion = bundle.getString("member_religion");
        String argCaste = bundle.getString("member_caste");
        String argSubcaste = bundle.getString("member_subcaste");
        String argCity = bundle.getString("member_city");
        String argState = bundle.getString("member_state");
        String argCountry = bundle.getString("member_country");
        String argProfilePhoto = bundle.getString("member_profile_photo");

        // Concatenating with "" turns a missing argument into the text "null" instead of throwing;
        // every setText in this file uses the same pattern.
        host.setToolbarTitle("" + argName);

        try {

            // The date of birth arrives as epoch milliseconds in a string. The first element of
            // AppUtils.differenceYmd's result is shown as years, so 33 becomes "33 Yrs".
            long dobMillis = Long.parseLong(argDob);

            Calendar dob = Calendar.getInstance();
            dob.setTimeInMillis(dobMillis);

            Date date = new Date(dob.getTimeInMillis());

            ageView.setText("" + AppUtils.differenceYmd(date)[0] + " Yrs");

        } catch (Exception e) {
            // the age stays empty when the date of birth is missing or invalid
        }

        // Provisional values from the list entry. MemberDetailsTask overwrites all of them, and
        // shows casteName, countryName and the other name fields in place of these raw arguments.
        nameView.setText("" + argName);
        heightView.setText("" + argHeight);
        educationCategoryView.setText("" + argEducation);
        occupationView.setText("" + argOccupation);
        religionView.setText("" + argReligion);
        casteView.setText("" + argCaste);
        subcasteView.setText("" + argSubcaste);
        countryView.setText("" + argCountry);
        stateView.setText("" + argState);
        cityView.setText("" + argCity);

        imageLoader = new ImageLoader(activity);

        connectionChecker = new NetworkChecker(activity);

        session = new MatrimonyDatabase(activity);

        // Listeners, the credit dialog and the billing client are wired only in this branch.
        // Offline, the user is told and the host pops back, and no tap handler is ever registered.
        if (connectionChecker.isNetworkAvailable()) {

            try {

                String profileServiceUrl = AppUtils.actsUrlVersioned + "action=get_profile_details";
                // Both ids are URL-encoded here; if encoding fails, the details request is skipped
                // and only the argument values remain.
                profileServiceUrl += "&member_id=" + URLEncoder.encode(memberId, "utf-8");
                profileServiceUrl += "&my_id=" + URLEncoder.encode(session.getMemberId(), "utf-8");

                memberTask = new MemberDetailsTask();

                // Passed as a String[] so the (String[]) cast in doInBackground holds; a bare
                // string would arrive wrapped in an Object[] and fail that cast. Every execute
                // call here follows this rule.
                memberTask.execute(new String[]{profileServiceUrl});

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Shows the argument photo right away; the details response may replace it with the
            // first stored photo.
            imageLoader.displayImage(AppUtils.imagesUrl + argProfilePhoto, profileImage);

            profilePhoto = argProfilePhoto;

            profileImage.setOnClickListener(this);

            shortlistLayout.setOnClickListener(this);
            callNowLayout.setOnClickListener(this);
            chatNowLayout.setOnClickListener(this);
            blockLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);

            mobileView.setOnClickListener(this);
            chatNowView.setOnClickListener(this);
            blockView.setOnClickListener(this);
            reportView.setOnClickListener(this);
            chatStatusView.setOnClickListener(this);
            mailView.setOnClickListener(this);

            unlockContactButton.setOnClickListener(this);

            // Tapping outside cannot close this dialog; it closes only through onClick, after its
            // consume or upgrade button, or when the unlock button is pressed.
            creditPointsDialog = new android.app.Dialog(activity);
            creditPointsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            creditPointsDialog.setContentView(R.layout.dialog_credit_points_alert);
            creditPointsDialog.setCanceledOnTouchOutside(false);

            alertMessageView = (TextView) creditPointsDialog.findViewById(R.id.tvAlertMessage);
            consumePointsButton = (Button) creditPointsDialog.findViewById(R.id.btnConsumePoints);
            upgradeAccountButton = (Button) creditPointsDialog.findViewById(R.id.btnUpgradeAccount);

            consumePointsButton.setOnClickListener(this);
            upgradeAccountButton.setOnClickListener(this);

            // Registers this fragment as the purchases listener, so results of billing flows
            // arrive in onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

        } else {

            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();

            host.popBackStack("", 0);

        }

        return rootView;
    }

    @Override
    public void onClick(View view) {

        Intent contactIntent;

        if (view == profileImage) {

            // memberName is still null if the details have not loaded yet, so an early tap passes
            // a null name.
            Intent intent = new Intent(activity, MemberProfilePhotosFragment.class);
            intent.putExtra("member_id", memberId);
            intent.putExtra("member_name", memberName);
            startActivity(intent);

        } else if (view == shortlistLayout || view == shortlistView) {

            if (connectionChecker.isNetworkAvailable()) {

                // The server toggles the shortlist state; ShortlistTask sets the icon from the
                // status it returns, so nothing is flipped locally here.
                String shortlistServiceUrl = AppUtils.actsUrlVersioned + "action=update_shortlist_status&member_id=" + memberId + "&my_id=" + session.getMemberId();

                new ShortlistTask().execute(new String[]{shortlistServiceUrl});

            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        } else if (view == callNowLayout || view == mobileView) {

            // The call and mail actions depend on callStatus, which is set by the details load, a
            // successful unlock or the packages screen result.
            if (callStatus != null && callStatus.equalsIgnoreCase("true")) {

                // ACTION_DIAL only fills the dialer with the number; the user still places the
                // call.
                contactIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));

                startActivity(contactIntent);
            }

        } else if (view == chatNowLayout || view == chatStatusView || view == chatNowView) {

            if (chatStatus != null && chatStatus.equalsIgnoreCase("true")) {

                Fragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                // A null id, name or photo travels to ChatFragment as the text "null" because of
                // the "" prefix.
                bundle.putString("member_id", "" + memberId);
                bundle.putString("member_name", "" + memberName);
                bundle.putString("member_profile_photo", "" + profilePhoto);
                fragment.setArguments(bundle);
                host.showFragment(fragment, true, "");

            }

        } else if (view == blockLayout || view == blockView) {

            if (connectionChecker.isNetworkAvailable()) {

                // Declared final so that the anonymous "Yes" listener can capture it; the request
                // is sent only after confirmation.
                final String blockServiceUrl = AppUtils.actsUrlVersioned + "action=update_blocked_status&member_id=" + memberId + "&my_id=" + session.getMemberId();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Block Member?");

                alertDialog.setMessage("Are you sure to block this member? Once blocked, you and blocked member cannot" +
                        " see each others profile or perform chat.");

                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The task is a top-level class, so it receives the fragment itself and
                        // reaches the views, host and HTTP client through package fields.
                        new BlockMemberTask(MemberProfileFragment.this).execute(new String[]{blockServiceUrl});

                    }
                });

                // A null listener makes "No" simply close the dialog without sending anything.
                alertDialog.setNegativeButton("No", null);

                alertDialog.show();

            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        } else if (view == reportLayout || view == reportView) {

            if (connectionChecker.isNetworkAvailable()) {

                // Built before the confirmation, like the block URL, and captured by the listener
                // below.
                final String reportServiceUrl = AppUtils.actsUrlVersioned + "action=update_reported_status&member_id=" + memberId + "&my_id=" + session.getMemberId();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Report/Flag Member?");

                alertDialog.setMessage("Are you sure to report this member? Once reported can not be undone.");

                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        new ReportMemberTask(MemberProfileFragment.this).execute(new String[]{reportServiceUrl});

                    }
                });

                alertDialog.setNegativeButton("No", null);

                alertDialog.show();

            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        } else if (view == mailView) {

            // Mail is also gated by callStatus; chatStatus plays no part here.
            if (callStatus != null && callStatus.equalsIgnoreCase("true")) {

                // A bare mailto: URI with ACTION_SENDTO narrows the chooser to mail apps, and the
                // recipient goes in EXTRA_EMAIL as an array.
                contactIntent = new Intent(Intent.ACTION_SENDTO);
                contactIntent.setType("text/plain");
                contactIntent.setData(Uri.parse("mailto:"));
                contactIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"" + memberEmail});
                contactIntent = Intent.createChooser(contactIntent, "Send mail...");
                startActivity(contactIntent);

            }

        } else if (view == unlockContactButton) {

            Log.e("pending transactions", "" + session.hasTransactions());

            // Stored purchases come first. If any exist, one is submitted, and the credit check
            // follows only when that succeeds. Otherwise credit points are fetched at once. Both
            // paths end in CreditPointsTask showing the credit dialog.
            if (session.hasTransactions()) {

                if (connectionChecker.isNetworkAvailable()) {

                    Cursor transaction = session.getTransactions();

                    // Only the first row is sent per tap; any further rows wait for later taps.
                    // The purpose column is read only for the log.
                    if (transaction.moveToFirst()) {

                        String orderId = transaction.getString(transaction.getColumnIndex("transaction_id"));
                        String packageId = transaction.getString(transaction.getColumnIndex("package_id"));
                        String amount = transaction.getString(transaction.getColumnIndex("transaction_amount"));
                        String purpose = transaction.getString(transaction.getColumnIndex("transaction_purpose"));

                        Log.e("transaction details", orderId + " " + packageId + " " + amount + " " + purpose);

                        transactionTask = new PaytmTransactionTask();

                        // The transaction task reads order id, package id and amount at indexes 0,
                        // 1 and 2; a null column travels as "null".
                        transactionTask.execute(new String[]{"" + orderId, "" + packageId, "" + amount});

                    }

                    // Closed whether or not a row was found.
                    transaction.close();

                } else {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            } else {

                if (connectionChecker.isNetworkAvailable()) {

                    String creditPointsServiceUrl = AppUtils.actsUrlVersioned + "action=get_member_credit_points&member_id=" + session.getMemberId();

                    creditTask = new CreditPointsTask();

                    creditTask.execute(new String[]{creditPointsServiceUrl});

                } else {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }

            creditPointsDialog.dismiss();

        } else if (view == consumePointsButton) {

            if (connectionChecker.isNetworkAvailable()) {

                // The ids swap roles here: the viewer's own id is sent as member_id and the viewed
                // member as member_unlocked.
                String unlockContactServiceUrl = AppUtils.actsUrlVersioned + "action=unlock_member_details&member_id=" + session.getMemberId() + "&member_unlocked=" + memberId;

                unlockTask = new UnlockContactTask();

                unlockTask.execute(new String[]{unlockContactServiceUrl});

            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            creditPointsDialog.dismiss();

        } else if (view == upgradeAccountButton) {

            // Request code 100 is shared with UnlockContactTask's failure path, and
            // onActivityResult handles both in the same way.
            startActivityForResult(new Intent(activity, PackagesActivity.class), 100);

            creditPointsDialog.dismiss();

        }

    }

    /**
     * Cancels the details request and closes its dialog so neither outlives the view.
     * progressDialog is already set because execute runs onPreExecute on the calling thread before
     * returning.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (memberTask != null) {

            memberTask.cancel(true);
            ((MemberDetailsTask) memberTask).progressDialog.dismiss();
        }

    }

    /**
     * Loads the full profile behind a progress dialog. A blank response, a missing key or a bad
     * number closes the screen through the host. A result other than "true" only closes the dialog
     * and leaves the argument values on screen.
     */
    class MemberDetailsTask extends AsyncTask {

        android.app.Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new android.app.Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Getting profile details");
            progressDialog.setCanceledOnTouchOutside(false);
            // Only outside taps are disabled, so the back key still cancels the dialog. After
            // cancel(true), AsyncTask skips onPostExecute, so handleResponse never runs for a
            // cancelled load.
            progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    memberTask.cancel(true);
                }
            });

            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String fetch(String... params) {

            String serviceUrl = params[0];

            // Runs on the background thread; a null or blank result is treated as no response once
            // back on the main thread.
            String data = httpClient.get(serviceUrl);

            return data;
        }

        protected void handleResponse(String data) {

            super.onPostExecute(data);

            // Dismissed before anything else, so every outcome below, including the exception
            // path, leaves no dialog on screen.
            progressDialog.dismiss();

            if (data == null || data.trim().length() <= 0) {

                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

                host.popBackStack("", 0);

            } else {

                try {

                    JSONObject response = new JSONObject(data);

                    if ((response.getString("result")).equals("true")) {

                        // Every key is read with getString, which throws JSONException when the
                        // key is absent. A single missing field therefore sends the whole load to
                        // the catch and closes the screen. A JSON null comes back as the text
                        // "null", which is why several values below are compared with "null".
                        JSONObject memberDetails = response.getJSONObject("data");

                        // Kept as a JSON-array string and parsed at the end, after all the text
                        // fields are shown.
                        String memberProfilePhotos = memberDetails.getString("member_profile_photos");

                        about = memberDetails.getString("member_about");
                        memberName = memberDetails.getString("member_name");
                        gender = memberDetails.getString("member_gender");
                        memberDob = memberDetails.getString("member_dob");
                        memberHeight = memberDetails.getString("member_height");
                        memberHeightDetails = memberDetails.getString("member_height_details");
                        memberWeight = memberDetails.getString("member_weight");
                        memberWeightDetails = memberDetails.getString("member_weight_details");
                        maritalStatus = memberDetails.getString("member_marital_status");
                        children = memberDetails.getString("member_children");
                        childrenLivingWith = memberDetails.getString("member_children_livingwith");
                        motherTongue = memberDetails.getString("member_mother_tongue");
                        physicalStatus = memberDetails.getString("member_physical_status");
                        bodyType = memberDetails.getString("member_body_type");
                        complexion = memberDetails.getString("member_complexion");
                        profileFor = memberDetails.getString("member_profile_for");

                        eatingHabits = memberDetails.getString("member_eating_habits");
                        drinkingHabits = memberDetails.getString("member_drinking_habits");
                        smokingHabits = memberDetails.getString("member_smoking_habits");

                        mobile = memberDetails.getString("member_mobile");
                        memberEmail = memberDetails.getString("member_email");

                        religion = memberDetails.getString("member_religion");
                        caste = memberDetails.getString("member_caste");
                        casteName = memberDetails.getString("caste_name");
                        subcaste = memberDetails.getString("member_subcaste");
                        gothram = memberDetails.getString("member_gothram");
                        star = memberDetails.getString("member_star");
                        raasi = memberDetails.getString("member_raasi");
                        zodiac = memberDetails.getString("member_zodiac");
                        dosham = memberDetails.getString("member_dosham");
                        doshamDetails = memberDetails.getString("member_dosham_details");

                        education = memberDetails.getString("member_education");
                        collegeInstitution = memberDetails.getString("member_college_institution");
                        educationDetails = memberDetails.getString("member_education_details");
                        occupation = memberDetails.getString("member_occupation");
                        occupationDetails = memberDetails.getString("member_occupation_details");
                        employedIn = memberDetails.getString("member_employed_in");
                        annualIncome = memberDetails.getString("member_annual_income");
                        country = memberDetails.getString("member_country");
                        countryName = memberDetails.getString("country_name");
                        state = memberDetails.getString("member_state");
                        stateName = memberDetails.getString("state_name");
                        city = memberDetails.getString("member_city");
                        cityName = memberDetails.getString("city_name");

                        citizenship = memberDetails.getString("member_citizenship");
                        citizenshipCountry = memberDetails.getString("member_citizenship_country");
                        residentialStatus = memberDetails.getString("member_residential_status");

                        familyValues = memberDetails.getString("member_family_values");
                        familyType = memberDetails.getString("member_family_type");
                        familyStatus = memberDetails.getString("member_family_status");
                        fathersOccupation = memberDetails.getString("member_fathers_occupation");
                        mothersOccupation = memberDetails.getString("member_mothers_occupation");
                        brothers = memberDetails.getString("member_brothers");
                        brothersMarried = memberDetails.getString("member_brothers_married");
                        sisters = memberDetails.getString("member_sisters");
                        sistersMarried = memberDetails.getString("member_sisters_married");
                        ancestralOrigin = memberDetails.getString("member_ancestral_origin");
                        ancestralOriginDetails = memberDetails.getString("member_ancestral_origin_details");
                        aboutFamily = memberDetails.getString("member_about_family");

                        prefAgeFrom = memberDetails.getString("member_pref_age_from");
                        prefAgeTo = memberDetails.getString("member_pref_age_to");
                        prefHeightFrom = memberDetails.getString("member_pref_height_from");
                        prefHeightFromDetails = memberDetails.getString("member_pref_height_from_details");
                        prefHeightTo = memberDetails.getString("member_pref_height_to");
                        prefHeightToDetails = memberDetails.getString("member_pref_height_to_details");
                        prefMaritalStatus = memberDetails.getString("member_pref_marital_status");
                        prefMotherTongue = memberDetails.getString("member_pref_mother_tongue");
                        prefPhysicalStatus = memberDetails.getString("member_pref_physical_status");
                        prefEatingHabits = memberDetails.getString("member_pref_eating_habits");
                        prefSmokingHabits = memberDetails.getString("member_pref_smoking_habits");
                        prefDrinkingHabits = memberDetails.getString("member_pref_drinking_habits");
                        prefReligion = memberDetails.getString("member_pref_religion");
                        prefCaste = memberDetails.getString("member_pref_caste");
                        prefStar = memberDetails.getString("member_pref_star");
                        prefGothram = memberDetails.getString("member_pref_gothram");
                        prefManglik = memberDetails.getString("member_pref_manglik");
                        prefEducation = memberDetails.getString("member_pref_education");
                        prefOccupation = memberDetails.getString("member_pref_occupation");
                        prefAnnualIncomeFrom = memberDetails.getString("member_pref_annual_income_from");
                        prefAnnualIncomeTo = memberDetails.getString("member_pref_annual_income_to");
                        prefCountry = memberDetails.getString("member_pref_country");
                        prefState = memberDetails.getString("member_pref_state");
                        prefCity = memberDetails.getString("member_pref_city");
                        prefCitizenship = memberDetails.getString("member_pref_citizenship");
                        prefResidentialStatus = memberDetails.getString("member_pref_residential_status");
                        prefLookingFor = memberDetails.getString("member_pref_looking_for");

                        shortlistStatus = memberDetails.getString("member_shortlist_status");
                        callStatus = memberDetails.getString("member_call_status");
                        chatStatus = memberDetails.getString("member_chat_status");

                        // Parsed before any view is touched, so a bad date throws into the catch
                        // before the screen is partly updated.
                        long dobMillis = Long.parseLong(memberDob);

                        Calendar dob = Calendar.getInstance();
                        dob.setTimeInMillis(dobMillis);

                        if (shortlistStatus.equalsIgnoreCase("true")) {

                            shortlistView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisted, 0, 0, 0);

                        } else {

                            shortlistView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist, 0, 0, 0);

                        }

                        // With callStatus "true", the unlock panel is hidden and the mobile, mail
                        // and formatted birth date are filled in. Otherwise the panel stays
                        // visible, those texts are left as they are, and the call icon shows as
                        // blocked.
                        if (callStatus.equalsIgnoreCase("true")) {

                            contactDetailsLayout.setVisibility(View.GONE);

                            mobileView.setText("" + mobile);
                            mailView.setText("" + memberEmail);
                            mailView.setMovementMethod(LinkMovementMethod.getInstance());
                            // Calendar.MONTH counts from zero, hence the +1: 5 March 1990 prints
                            // as 5/3/1990.
                            dobView.setText(dob.get(Calendar.DAY_OF_MONTH) + "/" + (dob.get(Calendar.MONTH) + 1) + "/" + dob.get(Calendar.YEAR));

                            callNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);

                        } else {

                            contactDetailsLayout.setVisibility(View.VISIBLE);

                            callNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_blocked, 0, 0, 0);
                        }

                        if (chatStatus.equalsIgnoreCase("true")) {

                            chatStatusView.setText("ACTIVE");

                            chatNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);

                        } else {

                            chatStatusView.setText("INACTIVE");

                            chatNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_blocked, 0, 0, 0);

                        }

                        aboutView.setText("" + about);
                        nameView.setText("" + memberName);
                        genderView.setText("" + gender);
                        // Same age computation as onCreateView, now using the server's date of
                        // birth instead of the argument.
                        ageView.setText("" + AppUtils.differenceYmd(new Date(dob.getTimeInMillis()))[0] + " Yrs");
                        heightView.setText("" + memberHeightDetails);
                        weightView.setText("" + memberWeightDetails);
                        // Visibility is decided by the raw weight, while the text shown comes from
                        // the details field; a blank raw value hides the row.
                        weightLayout.setVisibility(memberWeight.trim().length() > 0 ? View.VISIBLE : View.GONE);
                        maritalStatusView.setText("" + maritalStatus);

                        // "Never Married" hides and clears both children rows. Any other status
                        // shows the children count, and the living-with row appears unless
                        // children is "No Children" (case ignored).
                        if (maritalStatus.equalsIgnoreCase("Never Married")) {

                            childrenLayout.setVisibility(View.GONE);
                            childrenLivingWithLayout.setVisibility(View.GONE);

                            childrenView.setText("");
                            childrenLivingWithView.setText("");

                        } else {

                            childrenLayout.setVisibility(View.VISIBLE);
                            childrenView.setText("" + children);

                            if (children.equalsIgnoreCase("No Children")) {

                                childrenLivingWithLayout.setVisibility(View.GONE);

                            } else {

                                childrenLivingWithLayout.setVisibility(View.VISIBLE);
                                childrenLivingWithView.setText("" + childrenLivingWith);
                            }

                        }

                        motherTongueView.setText("" + motherTongue);
                        physicalStatusView.setText("" + physicalStatus);

                        bodyTypeView.setText("" + bodyType);
                        // Body type, complexion, zodiac and college rows follow the same rule:
                        // hidden when the value trims to empty.
                        bodyTypeLayout.setVisibility(bodyType.trim().length() > 0 ? View.VISIBLE : View.GONE);

                        complexionView.setText("" + complexion);
                        complexionLayout.setVisibility(complexion.trim().length() > 0 ? View.VISIBLE : View.GONE);

                        profileCreatedByView.setText("" + profileFor);

                        eatingHabitsView.setText("" + eatingHabits);
                        drinkingHabitsView.setText("" + drinkingHabits);
                        smokingHabitsView.setText("" + smokingHabits);

                        religionView.setText("" + religion);
                        casteView.setText("" + casteName);
                        subcasteView.setText("" + subcaste);
                        gothramView.setText("" + gothram);
                        starView.setText("" + star);
                        raasiView.setText("" + raasi);
                        zodiacView.setText("" + zodiac);
                        zodiacLayout.setVisibility(zodiac.trim().length() > 0 ? View.VISIBLE : View.GONE);
                        // A dosham value of exactly "No" is shown as it is; any other value shows
                        // the details text instead.
                        doshamView.setText("" + (dosham.equals("No") ? dosham : doshamDetails));

                        educationCategoryView.setText("" + education);
                        collegeInstitutionView.setText("" + collegeInstitution);
                        collegeInstitutionLayout.setVisibility(collegeInstitution.trim().length() > 0 ? View.VISIBLE : View.GONE);
                        educationDetailsView.setText("" + educationDetails);

                        occupationView.setText("" + occupation);

                        // "student" or "not working", ignoring case, hides the occupation details,
                        // employer and income rows.
                        if (occupation.equalsIgnoreCase("student") || occupation.equalsIgnoreCase("not working")) {

                            occupationDetailsLayout.setVisibility(View.GONE);
                            employedInLayout.setVisibility(View.GONE);
                            annualIncomeLayout.setVisibility(View.GONE);

                        } else {

                            occupationDetailsLayout.setVisibility(View.VISIBLE);
                            employedInLayout.setVisibility(View.VISIBLE);
                            annualIncomeLayout.setVisibility(View.VISIBLE);

                        }

                        // These texts are set even when their rows are hidden, so the views hold
                        // current values whichever branch ran.
                        occupationDetailsView.setText("" + occupationDetails);
                        employedInView.setText("" + employedIn);
                        annualIncomeView.setText("" + annualIncome);
                        countryView.setText("" + countryName);
                        stateView.setText("" + stateName);
                        cityView.setText("" + cityName);

                        // When the citizenship country is the text "null", the residence country
                        // name is shown instead.
                        citizenshipView.setText("" + (citizenshipCountry.equalsIgnoreCase("null") ? countryName : citizenshipCountry));
                        // The placeholder "select" is shown as blank.
                        residentialStatusView.setText("" + (residentialStatus.equalsIgnoreCase("select") ? "" : residentialStatus));

                        // Compares the raw codes in the country and citizenship fields; the local
                        // JSONArrays with the same names come later. Example: country "X" and
                        // citizenship "Y" show the row, while equal codes or a blank citizenship
                        // hide it.
                        residentialStatusLayout.setVisibility(citizenship != null && citizenship.trim().length() > 0 && !country.equalsIgnoreCase(citizenship) ? View.VISIBLE : View.GONE);

                        familyValuesView.setText("" + familyValues);
                        familyTypeView.setText("" + familyType);
                        familyStatusView.setText("" + familyStatus);
                        fathersOccupationView.setText("" + fathersOccupation);
                        mothersOccupationView.setText("" + mothersOccupation);

                        // A brothers value that is blank, "0" or "none" hides the row; sisters
                        // below use the same rule.
                        brothersLayout.setVisibility(brothers.trim().length() > 0 && !brothers.equalsIgnoreCase("0") && !brothers.equalsIgnoreCase("none") ? View.VISIBLE : View.GONE);
                        brothersView.setText("" + brothers);
                        brothersMarriedView.setText("" + brothersMarried);

                        sistersLayout.setVisibility(sisters.trim().length() > 0 && !sisters.equalsIgnoreCase("0") && !sisters.equalsIgnoreCase("none") ? View.VISIBLE : View.GONE);
                        sistersView.setText("" + sisters);
                        sistersMarriedView.setText("" + sistersMarried);

                        // "others" switches to the free-text origin details; any other value is
                        // shown directly.
                        ancestralOriginView.setText("" + (ancestralOrigin.equalsIgnoreCase("others") ? ancestralOriginDetails : ancestralOrigin));
                        aboutFamilyView.setText("" + aboutFamily);

                        // Example: 21 and 30 give "21 - 30 Yrs".
                        prefAgeView.setText("" + prefAgeFrom + " - " + prefAgeTo + " Yrs");
                        // If either end of the range is "-1", the range is shown as "Any";
                        // otherwise the two height details texts are joined.
                        prefHeightView.setText("" + (prefHeightFrom.equalsIgnoreCase("-1") || prefHeightTo.equalsIgnoreCase("-1") ? "Any" : prefHeightFromDetails + " - " + prefHeightToDetails));
                        prefMaritalStatusView.setText("" + prefMaritalStatus);
                        prefMotherTongueView.setText("" + (prefMotherTongue.equalsIgnoreCase("null") ? "" : prefMotherTongue));
                        prefPhysicalStatusView.setText("" + prefPhysicalStatus);
                        prefEatingHabitsView.setText("" + prefEatingHabits);
                        prefSmokingHabitsView.setText("" + prefSmokingHabits);
                        prefDrinkingHabitsView.setText("" + prefDrinkingHabits);
                        prefReligionView.setText("" + (prefReligion.equalsIgnoreCase("null") ? "" : prefReligion));

                        // From here, caste, country, state, city and citizenship are local
                        // JSONArrays that hide the fields of the same name. A value that is not a
                        // JSON array, such as the text "null", throws into the catch. Join
                        // example: entries A and B build "A, B, ", the substring drops the last
                        // two characters to give "A, B", and an empty array shows "Any".
                        JSONArray caste = new JSONArray(prefCaste);

                        int casteCount = 0;

                        String preCas = "";

                        for (int i = 0; i < caste.length(); i++) {

                            JSONObject cas = caste.getJSONObject(i);

                            preCas = preCas + cas.getString("caste_name") + ", ";

                            casteCount++;

                        }

                        if (casteCount > 0) {
                            preCas = preCas.substring(0, (preCas.length() - 2));
                        }

                        prefCasteView.setText("" + (casteCount > 0 ? preCas : "Any"));

                        prefStarView.setText("" + (prefStar.equalsIgnoreCase("null") ? "" : prefStar));
                        prefGothramView.setText("" + (prefGothram.equalsIgnoreCase("null") ? "" : prefGothram));
                        prefManglikView.setText("" + prefManglik);
                        prefEducationView.setText("" + (prefEducation.equalsIgnoreCase("null") ? "" : prefEducation));
                        prefOccupationView.setText("" + (prefOccupation.equalsIgnoreCase("null") ? "" : prefOccupation));
                        // The "Any" check on the lower bound is case-sensitive; otherwise the text
                        // reads, for example, "X To Y".
                        prefAnnualIncomeView.setText("" + (prefAnnualIncomeFrom.equals("Any") ? "Any" : prefAnnualIncomeFrom + " To " + prefAnnualIncomeTo));

                        // Same join as the caste list, reading country_name from each entry.
                        JSONArray country = new JSONArray(prefCountry);
                        int countryCount = 0;

                        String preCountry = "";

                        for (int i = 0; i < country.length(); i++) {

                            JSONObject cou = country.getJSONObject(i);

                            preCountry = preCountry + cou.getString("country_name") + ", ";

                            countryCount++;

                        }

                        if (countryCount > 0) {
                            preCountry = preCountry.substring(0, (preCountry.length() - 2));
                        }


                        prefCountryView.setText("" + (countryCount > 0 ? preCountry : "Any"));

                        // Same join, reading state_name.
                        JSONArray state = new JSONArray(prefState);
                        int stateCount = 0;

                        String preState = "";

                        for (int i = 0; i < state.length(); i++) {

                            JSONObject sta = state.getJSONObject(i);

                            preState = preState + sta.getString("state_name") + ", ";

                            stateCount++;

                        }

                        if (stateCount > 0) {
                            preState = preState.substring(0, (preState.length() - 2));
                        }

                        prefStateView.setText("" + (stateCount > 0 ? preState : "Any"));

                        // Same join, reading city_name.
                        JSONArray city = new JSONArray(prefCity);
                        int cityCount = 0;

                        String preCity = "";

                        for (int i = 0; i < city.length(); i++) {

                            JSONObject cit = city.getJSONObject(i);

                            preCity = preCity + cit.getString("city_name") + ", ";

                            cityCount++;

                        }

                        if (cityCount > 0) {
                            preCity = preCity.substring(0, (preCity.length() - 2));
                        }

                        prefCityView.setText("" + (cityCount > 0 ? preCity : "Any"));

                        // Same join; citizenship entries also carry country_name.
                        JSONArray citizenship = new JSONArray(prefCitizenship);
                        int citizenshipCount = 0;

                        String preCitizenship = "";

                        for (int i = 0; i < citizenship.length(); i++) {

                            JSONObject citi = citizenship.getJSONObject(i);

                            preCitizenship = preCitizenship + citi.getString("country_name") + ", ";

                            citizenshipCount++;

                        }

                        if (citizenshipCount > 0) {
                            preCitizenship = preCitizenship.substring(0, (preCitizenship.length() - 2));
                        }

                        prefCitizenshipView.setText("" + (citizenshipCount > 0 ? preCitizenship : "Any"));

                        prefResidentialStatusView.setText("" + prefResidentialStatus);
                        prefLookingForView.setText("" + (prefLookingFor.equalsIgnoreCase("null") ? "" : prefLookingFor));

                        JSONArray photosArray = new JSONArray(memberProfilePhotos);

                        // Only the first photo is used; an empty array keeps the argument photo.
                        if (photosArray.length() > 0) {

                            JSONObject photoObject = photosArray.getJSONObject(0);

                            imageLoader.displayImage(AppUtils.imagesUrl + photoObject.getString("profile_photo"), profileImage);
                            // Updated so that ChatFragment receives the photo actually shown.
                            profilePhoto = "" + photoObject.getString("profile_photo");//replace with first image

                        }

                    }

                } catch (JSONException | NumberFormatException e) {

                    // Parse and number errors are treated like an empty response: the user is told
                    // and the screen is popped.
                    e.printStackTrace();

                    Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

                    host.popBackStack("", 0);
                }

            }

        }

    }

    /**
     * Sends a shortlist toggle and sets the icon from the status the server reports back. A
     * non-"true" result or a missing key leaves the icon as it was.
     */
    class ShortlistTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String fetch(String... params) {

            String serviceUrl = params[0];

            // Runs off the main thread; the view changes happen only in handleResponse.
            String data = httpClient.get(serviceUrl);

            return data;
        }

        protected void handleResponse(String data) {

            super.onPostExecute(data);

            if (data == null || data.trim().length() <= 0) {

                Toast.makeText(activity, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();

            } else {

                try {

                    JSONObject meta = new JSONObject(data);

                    if ((meta.getString("result")).equals("true")) {

                        if (meta.getString("member_shortlist_status").equalsIgnoreCase("true")) {

                            Toast.makeText(activity, "You shortlisted member", Toast.LENGTH_SHORT).show();

                            shortlistView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisted, 0, 0, 0);

                        } else {

                            Toast.makeText(activity, "You unlisted member", Toast.LENGTH_SHORT).show();

                            shortlistView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist, 0, 0, 0);

                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Spends one credit to unlock the member. On success it reveals the contact fields and marks
     * call and chat as allowed locally. Any other result sends the user to the packages screen
     * with request code 100.
     */
    class UnlockContactTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String fetch(String... params) {

            String serviceUrl = params[0];

            String data = httpClient.get(serviceUrl);

            return data;
        }

        protected void handleResponse(String data) {

            super.onPostExecute(data);

            if (data == null || data.trim().length() <= 0) {

                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

            } else {

                try {

                    JSONObject meta = new JSONObject(data);

                    if ((meta.getString("result")).equals("true")) {

                        contactDetailsLayout.setVisibility(View.GONE);

                        // Uses the memberDob stored by MemberDetailsTask; a null or non-numeric
                        // value throws NumberFormatException into the catch.
                        long dobMillis = Long.parseLong(memberDob);

                        Calendar dob = Calendar.getInstance();
                        dob.setTimeInMillis(dobMillis);

                        dobView.setText(dob.get(Calendar.DAY_OF_MONTH) + "/" + (dob.get(Calendar.MONTH) + 1) + "/" + dob.get(Calendar.YEAR));
                        mobileView.setText("" + mobile);
                        // Set locally so that the call, mail and chat branches of onClick work
                        // without reloading the profile.
                        callStatus = "true";
                        chatStatus = "true";
                        chatStatusView.setText("ACTIVE");
                        mailView.setText("" + memberEmail);
                        mailView.setMovementMethod(LinkMovementMethod.getInstance());

                        callNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                        chatNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);

                    } else {

                        Intent intent = new Intent(activity, PackagesActivity.class);
                        startActivityForResult(intent, 100);

                    }

                } catch (JSONException | NumberFormatException e) {

                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Handles request code 100 from both the upgrade button and UnlockContactTask, and acts only
     * on RESULT_OK. data is used without a null check, so a RESULT_OK return must carry an Intent
     * with the member_call_status extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            callStatus = data.getStringExtra("member_call_status");
            chatStatus = data.getStringExtra("member_call_status");

            // When the extra is "true", the contact fields and the call and chat icons are
            // switched on as in the unlock path.
            if (callStatus.equalsIgnoreCase("true")) {

                contactDetailsLayout.setVisibility(View.GONE);

                mobileView.setText("" + mobile);
                mailView.setText("" + memberEmail);
                chatStatusView.setText("ACTIVE");
                mailView.setMovementMethod(LinkMovementMethod.getInstance());

                callNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                chatNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);

            }

        }

    }

    /**
     * Fetches the viewer's remaining credits and shows the credit dialog. The consume button
     * appears only for a positive count, and the upgrade button always. Example: "0" hides
     * consume, while "3" shows it with "You have left 3 contacts to be unlocked".
     */
    class CreditPointsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String fetch(String... params) {

            String serviceUrl = params[0];

            String data = httpClient.get(serviceUrl);

            return data;
        }

        protected void handleResponse(String data) {

            super.onPostExecute(data);

            if (data == null || data.trim().length() <= 0) {

                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

            } else {

                try {

                    JSONObject meta = new JSONObject(data);

                    // The result is compared ignoring case here, unlike in the other tasks in this
                    // file.
                    if ((meta.getString("result")).equalsIgnoreCase("true")) {

                        String creditPoints = meta.getString("member_credit_points");

                        creditPointsDialog.show();

                        alertMessageView.setText("You have left " + creditPoints + " contacts to be unlocked");

                        // Parsed as a double, so a value such as "1.5" also counts as positive.
                        if (Double.parseDouble(creditPoints) <= 0) {

                            consumePointsButton.setVisibility(View.GONE);

                        } else {

                            consumePointsButton.setVisibility(View.VISIBLE);

                        }

                        upgradeAccountButton.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Submits a locally stored purchase record to the server. On success it deletes the record
     * from the local database and starts CreditPointsTask, which ends in the credit dialog.
     */
    class PaytmTransactionTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            messageView.setText("Fetching your transaction details, please do not press back or close this window.");
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor outside taps close this dialog, so it stays until handleResponse
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitTransaction((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String submitTransaction(String... params) {

            // Posted as form fields to AppUtils.actsUrl, not the versioned URL used by the GET
            // requests. The customer id, mobile and email come from session, and the status is
            // always sent as TXN_SUCCESS.
            HashMap<String, String> serviceParams = new HashMap<String, String>();
            serviceParams.put("action", "add_paytm_transaction");
            serviceParams.put("CUST_ID", "" + session.getMemberId());
            serviceParams.put("ORDER_ID", "" + params[0]);
            serviceParams.put("package_id", params[1]);
            serviceParams.put("TXN_AMOUNT", "" + params[2]);
            serviceParams.put("WEBSITE", "DEFAULT");
            serviceParams.put("MOBILE_NO", "" + session.getMemberMobile());
            serviceParams.put("EMAIL", "" + session.getMemberEmail());
            serviceParams.put("transaction_status", "TXN_SUCCESS");

            // Runs on the background thread; the result string is handled on the main thread.
            String data = httpClient.post(AppUtils.actsUrl, serviceParams);

            return data;
        }

        protected void handleResponse(String data) {

            super.onPostExecute(data);

            if (progressDialog != null) {

                progressDialog.dismiss();
            }


            if (data == null || data.trim().length() <= 0) {

                Toast.makeText(activity, "No response form server, Please check your internet connection", Toast.LENGTH_LONG).show();

            } else {

                try {

                    JSONObject meta = new JSONObject(data);

                    if ((meta.getString("result")).equals("true")) {

                        // The local record removed is the one the server names in transaction_id,
                        // which may differ from the row read in onClick.
                        String transactionId = meta.getString("transaction_id");

                        session.deleteTransaction("" + transactionId);

                        // Chains straight into the credit check, so one unlock tap can take the
                        // user from a pending purchase to the credit dialog.
                        if (connectionChecker.isNetworkAvailable()) {

                            String creditPointsServiceUrl = AppUtils.actsUrlVersioned + "action=get_member_credit_points&member_id=" + session.getMemberId();

                            creditTask = new CreditPointsTask();

                            creditTask.execute(new String[]{creditPointsServiceUrl});

                        } else {
                            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // The local record is kept on this path, so the next unlock tap submits it
                        // again.
                        Toast.makeText(activity, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Listener registered on billingClient when it is built. A response code of 0 with a non-null
     * list takes the first branch, code 1 shows the cancellation toast, and every other code shows
     * the generic toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {

        if (billingResult.getResponseCode() == 0
                && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
            }
        } else if (billingResult.getResponseCode() == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(activity, "Payment was cancelled", Toast.LENGTH_LONG).show();

        } else {
            // Handle any other error codes.
            Toast.makeText(activity, "Payment cancelled, due to another error", Toast.LENGTH_LONG).show();
        }

    }

}
