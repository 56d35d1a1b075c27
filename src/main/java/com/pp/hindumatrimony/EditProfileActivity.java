/*
 * Lets a member edit one section of their profile on a single screen; the "type" extra picks the
 * section, and that section's current values arrive as intent extras. Most fields use one shared
 * list dialog. A click records the tapped view and installs its option list, the search box
 * filters that list, and picking a row writes its label back to the recorded view and shows or
 * hides the rows that depend on it. Country, state, city, caste and sub-caste lists are fetched
 * from the server only when first needed, by small AsyncTask loaders that append to the shared
 * lists and refresh whichever adapter is active. On save the visible fields are checked and a GET
 * URL is built for the section's update action. ProfileSaveTask sends it and closes the screen
 * with RESULT_OK when the server answers with a true result.
 */
package com.pp.hindumatrimony;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;
import api.NetworkChecker;
import adapter.CheckableOptionAdapter;
import adapter.OptionAdapter;
import model.CheckableOption;
import model.OptionItem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every picker view, the done icon and the save button, and
 * as the item listener for the shared option list. Handlers therefore tell their source apart by
 * comparing the view against the stored field references, not by resource id. That is why each
 * field below must be bound in onCreate before the listeners are attached.
 */
public class EditProfileActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Section containers and the dependent rows whose visibility the handlers switch. onCreate
     * makes exactly one section container visible for the requested type. The dependent rows
     * (children, state, city, citizenship, residential status, married siblings, ancestral origin
     * details) are shown or hidden as choices change, and several save checks test these
     * visibilities.
     */
    LinearLayout aboutLayout, basicDetailsLayout, religiousLayout, professionalLayout, locationLayout, familyLayout,
            aboutFamilyLayout, childrenLayout, childrenLivingWithLayout, occupationDetailsLayout, stateLayout,
            cityLayout, citizenshipLayout, residentialStatusLayout, ancestralOriginLayout, brothersMarriedLayout,
            sistersMarriedLayout;
    /**
     * Free-text inputs, read directly at save time. The about field must hold at least 50
     * characters after trimming. The sub-caste edit field replaces the sub-caste picker whenever
     * SubCasteLoader gets anything but a true result, and the annual income field is forced to 0
     * for occupations that hide the job rows.
     */
    EditText aboutEdit, nameEdit, subCasteEdit, gothramEdit, collegeEdit, educationDetailsEdit, occupationDetailsEdit,
            annualIncomeEdit, ancestralOriginEdit, aboutFamilyEdit;
    /**
     * Picker fields. Each shows the current choice as plain text and opens a dialog on click. Most
     * are sent at save time by their visible text. Height, weight, caste, country, state, city and
     * citizenship are sent by the ids kept in separate fields, so changing their text alone does
     * not change what is saved.
     */
    TextView profileForView, dobView, heightView, weightView, maritalStatusView, childrenView, bodyTypeView,
            complexionView, physicalStatusView, motherTongueView, eatingHabitsView, drinkingHabitsView,
            smokingHabitsView, religionView, casteView, subCasteView, starView, raasiView, zodiacView, doshamView,
            doshamDetailsView, educationView, occupationView, employedInView, countryView, stateView, cityView,
            citizenshipView, residentialStatusView, familyValuesView, familyTypeView, familyStatusView,
            fathersOccupationView, mothersOccupationView, brothersCountView, brothersMarriedView, sistersCountView,
            sistersMarriedView, ancestralOriginView;
    /**
     * Two yes/no pairs. The children pair is read at save time as "No" only when the No button is
     * checked; any other state, including neither button checked, sends "Yes".
     */
    RadioButton childrenLivingWithNoRadio, childrenLivingWithYesRadio, doshamNoRadio, doshamYesRadio;
    Button saveButton;
    /**
     * The picker view whose dialog is open. onClick sets it before showing the shared dialog.
     * onItemClick writes the chosen label into it and branches on it for side effects. The
     * country, state and caste branches move it on to the next view in their chain, so the
     * reopened dialog fills that view.
     */
    View pendingClickedView;
    /**
     * activeAdapter wraps the current picker's list. The search filter reads from it and every
     * loader calls notifyDataSetChanged on it. filteredAdapter holds the search matches and is
     * swapped into the list while the search box has text; onItemClick reads whichever of the two
     * the list shows.
     */
    OptionAdapter activeAdapter, filteredAdapter;
    /**
     * The same pairing for the multi-select dosham details dialog. The filtered adapter receives
     * the same CheckableOption objects, so a tick made in search results is seen by the done
     * handler, which reads only the active adapter.
     */
    CheckableOptionAdapter activeCheckableAdapter, filteredCheckableAdapter;
    /**
     * Both dialogs are built once in onCreate and reused for every picker. Only the adapter and
     * pendingClickedView change between openings, so any handler that reopens the dialog must set
     * both.
     */
    Dialog optionsDialog, checkableOptionsDialog;
    EditText optionSearchEdit, checkableSearchEdit;
    ListView optionsList, checkableList;
    ImageView doneImage;
	
	/**
	 * One client shared by all tasks; each task calls its get method from doInBackground, off the
	 * main thread.
	 */
	HttpClient apiClient = new HttpClient();
	/**
	 * Kept so a newer fetch of the same kind can cancel an older one before that one appends rows,
	 * and so onDestroy and the progress dialog can cancel a save in progress.
	 */
	AsyncTask countryTask, stateTask, cityTask, casteTask, subCasteTask, saveTask;
	
	/**
	 * Supplies the member id appended, unencoded, to the end of every save URL.
	 */
	MatrimonyDatabase session;
	/**
	 * Checked before each request. When it reports no network, the click and save handlers show a
	 * toast and send nothing. The sub-caste prefetch in onCreate is skipped without a message.
	 */
	NetworkChecker networkChecker;
    /**
     * gender decides the date picker's latest allowed day: 18 years before today for Female, 21
     * otherwise. dobMillis is the birth date in epoch milliseconds as a string; it is read from
     * the intent and rewritten from calendar on save. Both are set only in the basic details
     * branch, the only section that shows the birth-date view.
     */
    String gender, dobMillis;
    /**
     * Holds the birth date being edited. onCreate loads dobMillis into it, the date picker writes
     * year, month and day into it, and the basic details save reads its millis back. The time of
     * day from the original value is therefore kept through an edit.
     */
    Calendar calendar = Calendar.getInstance();
    
    /**
     * Option lists behind the pickers. The fixed ones are filled once by populateOptions. The
     * country, state, city, caste and sub-caste lists start empty and are filled by the loaders,
     * and a list being empty is what makes a picker click start a fetch.
     */
    ArrayList profileForOptions = new ArrayList();
    ArrayList maritalStatusOptions = new ArrayList();
    ArrayList childrenOptions = new ArrayList();
    ArrayList bodyTypeOptions = new ArrayList();
    ArrayList complexionOptions = new ArrayList();
    ArrayList physicalStatusOptions = new ArrayList();
    ArrayList dietOptions = new ArrayList();
    ArrayList drinkingOptions = new ArrayList();
    ArrayList smokingOptions = new ArrayList();
    ArrayList nakshatraOptions = new ArrayList();
    ArrayList rasiOptions = new ArrayList();
    ArrayList zodiacOptions = new ArrayList();
    ArrayList religionOptions = new ArrayList();
    ArrayList motherTongueOptions = new ArrayList();
    ArrayList doshamOptions = new ArrayList();
    ArrayList casteOptions = new ArrayList();
    ArrayList subCasteOptions = new ArrayList();
    ArrayList doshamDetailOptions = new ArrayList();
    ArrayList countryOptions = new ArrayList();
    ArrayList stateOptions = new ArrayList();
    ArrayList cityOptions = new ArrayList();
    ArrayList citizenshipOptions = new ArrayList();
    ArrayList heightOptions = new ArrayList();
    ArrayList weightOptions = new ArrayList();
    ArrayList educationOptions = new ArrayList();
    ArrayList occupationOptions = new ArrayList();
    ArrayList employedInOptions = new ArrayList();
    ArrayList ancestralOriginOptions = new ArrayList();
    ArrayList familyValuesOptions = new ArrayList();
    ArrayList familyTypeOptions = new ArrayList();
    ArrayList familyStatusOptions = new ArrayList();
    ArrayList parentOccupationOptions = new ArrayList();
    ArrayList brothersCountOptions = new ArrayList();
    ArrayList sistersCountOptions = new ArrayList();
    /**
     * filteredSubCasteOptions backs filteredAdapter, which the search filter clears and refills
     * for whichever picker is open. filteredDoshamOptions backs the checkable search adapter in
     * the same way.
     */
    ArrayList filteredSubCasteOptions = new ArrayList();
    ArrayList filteredDoshamOptions = new ArrayList();

    /**
     * sectionType comes from the type extra; it selects which section onCreate shows and which
     * update action save sends. The id fields hold server ids for the current caste and location
     * choices, and those ids, not the visible names, are what the religious and location saves
     * send.
     */
    String sectionType = "";
    String casteId = "";
    String countryId = "";
    String stateId = "";
    String cityId = "";
    String citizenshipId = "";
    
    /**
     * Height and weight are sent by id, not by label. The height id counts inches above 4 ft and
     * the weight id is the kilogram value. So 5 ft 6 in is sent as 18 (66 inches minus 48) and 72
     * Kg as 72.
     */
    String heightValue = "0", weightValue = "0";
	
    /**
     * Fills the fixed option lists; onCreate calls it once, after the adapters are built over
     * these same lists and before any picker can open. Rows whose third argument (the label) is
     * empty cannot be chosen, because onItemClick ignores them. Such rows therefore stay in the
     * list as titles, like the upper-case group names. Select rows built with a single-space label
     * can be picked; they write a blank-looking value into the view.
     */
    public void populateOptions() {
        profileForOptions.add(new OptionItem("","","Myself"));
        profileForOptions.add(new OptionItem("","","Son"));
        profileForOptions.add(new OptionItem("","","Daughter"));
        profileForOptions.add(new OptionItem("","","Brother"));
        profileForOptions.add(new OptionItem("","","Sister"));
        profileForOptions.add(new OptionItem("","","Relative"));
        profileForOptions.add(new OptionItem("","","Friend"));

        maritalStatusOptions.add(new OptionItem("","","Never married"));
        maritalStatusOptions.add(new OptionItem("","","Widowed"));
        maritalStatusOptions.add(new OptionItem("","","Divorced"));
        maritalStatusOptions.add(new OptionItem("","","Awaiting divorce"));

        // The Select row here has an empty label and cannot be picked. onCreate still treats a
        // saved value of "Select" like "No Children" when deciding whether to show the
        // children-living-with row.
        childrenOptions.add(new OptionItem("","Select",""));
        childrenOptions.add(new OptionItem("","","No Children"));
        childrenOptions.add(new OptionItem("","","1 Child"));
        childrenOptions.add(new OptionItem("","","2 Children"));
        childrenOptions.add(new OptionItem("","","3 Children"));
        childrenOptions.add(new OptionItem("","","4 Children & above"));

        bodyTypeOptions.add(new OptionItem("","Select"," "));
        bodyTypeOptions.add(new OptionItem("","","Average"));
        bodyTypeOptions.add(new OptionItem("","","Athletic"));
        bodyTypeOptions.add(new OptionItem("","","Slim"));
        bodyTypeOptions.add(new OptionItem("","","Heavy"));

        complexionOptions.add(new OptionItem("","Select"," "));
        complexionOptions.add(new OptionItem("","","Very fair"));
        complexionOptions.add(new OptionItem("","","Fair"));
        complexionOptions.add(new OptionItem("","","Wheatish"));
        complexionOptions.add(new OptionItem("","","Wheatish brown"));
        complexionOptions.add(new OptionItem("","","Dark"));

        physicalStatusOptions.add(new OptionItem("","","Normal"));
        physicalStatusOptions.add(new OptionItem("","","Physically Challenged"));

        religionOptions.add(new OptionItem("","","Hindu"));
        religionOptions.add(new OptionItem("","","Muslim - Shia"));
        religionOptions.add(new OptionItem("","","Muslim - Sunni"));
        religionOptions.add(new OptionItem("","","Muslim - Others"));
        religionOptions.add(new OptionItem("","","Christian"));
        religionOptions.add(new OptionItem("","","Sikh"));
        religionOptions.add(new OptionItem("","","Jain - Digambar"));
        religionOptions.add(new OptionItem("","","Jain - Shwetambar"));
        religionOptions.add(new OptionItem("","","Jain - Others"));
        religionOptions.add(new OptionItem("","","Parsi"));
        religionOptions.add(new OptionItem("","","Buddhist"));
        religionOptions.add(new OptionItem("","","Jewish"));
        religionOptions.add(new OptionItem("","","Inter-Religion"));

        motherTongueOptions.add(new OptionItem("","FREQUENTLY SELECTED OPTIONS",""));
        motherTongueOptions.add(new OptionItem("","","Bengali"));
        motherTongueOptions.add(new OptionItem("","","Gujrati"));
        motherTongueOptions.add(new OptionItem("","","Hindi"));
        motherTongueOptions.add(new OptionItem("","","Kannada"));
        motherTongueOptions.add(new OptionItem("","","Malayalam"));
        motherTongueOptions.add(new OptionItem("","","Marathi"));
        motherTongueOptions.add(new OptionItem("","","Marwari"));
        motherTongueOptions.add(new OptionItem("","","Oriya"));
        motherTongueOptions.add(new OptionItem("","","Punjabi"));
        motherTongueOptions.add(new OptionItem("","","Sindhi"));
        motherTongueOptions.add(new OptionItem("","","Tamil"));
        motherTongueOptions.add(new OptionItem("","","Telugu"));
        motherTongueOptions.add(new OptionItem("","","Urdu"));

        doshamOptions.add(new OptionItem("","Select"," "));
        doshamOptions.add(new OptionItem("","","Yes"));
        doshamOptions.add(new OptionItem("","","No"));
        doshamOptions.add(new OptionItem("","","Don't know"));

        // Checkable rows start unticked. For a saved dosham of Yes, onCreate ticks the rows named
        // in the saved details. The done handler joins the ticked names with a comma and a space,
        // which is the format onCreate splits again.
        doshamDetailOptions.add(new CheckableOption("","","Manglik",false));
        doshamDetailOptions.add(new CheckableOption("","","Sarp Dosh",false));
        doshamDetailOptions.add(new CheckableOption("","","Kala Sarpa Dosh",false));
        doshamDetailOptions.add(new CheckableOption("","","Rahu Dosh",false));
        doshamDetailOptions.add(new CheckableOption("","","Kethu Dosh",false));
        doshamDetailOptions.add(new CheckableOption("","","Kalathra Dosh",false));

        // Ids run from 0 for 4 ft to 36 for 7 ft, one per inch, so the id is the row's offset from
        // 4 ft. For example, 6 ft 1 in is 73 inches, 25 above 48, and carries id 25; onItemClick
        // stores it in heightValue.
        heightOptions.add(new OptionItem("0","","4 ft"));
        heightOptions.add(new OptionItem("1","","4 ft 1 in"));
        heightOptions.add(new OptionItem("2","","4 ft 2 in"));
        heightOptions.add(new OptionItem("3","","4 ft 3 in"));
        heightOptions.add(new OptionItem("4","","4 ft 4 in"));
        heightOptions.add(new OptionItem("5","","4 ft 5 in"));
        heightOptions.add(new OptionItem("6","","4 ft 6 in"));
        heightOptions.add(new OptionItem("7","","4 ft 7 in"));
        heightOptions.add(new OptionItem("8","","4 ft 8 in"));
        heightOptions.add(new OptionItem("9","","4 ft 9 in"));
        heightOptions.add(new OptionItem("10","","4 ft 10 in"));
        heightOptions.add(new OptionItem("11","","4 ft 11 in"));
        heightOptions.add(new OptionItem("12","","5 ft"));
        heightOptions.add(new OptionItem("13","","5 ft 1 in"));
        heightOptions.add(new OptionItem("14","","5 ft 2 in"));
        heightOptions.add(new OptionItem("15","","5 ft 3 in"));
        heightOptions.add(new OptionItem("16","","5 ft 4 in"));
        heightOptions.add(new OptionItem("17","","5 ft 5 in"));
        heightOptions.add(new OptionItem("18","","5 ft 6 in"));
        heightOptions.add(new OptionItem("19","","5 ft 7 in"));
        heightOptions.add(new OptionItem("20","","5 ft 8 in"));
        heightOptions.add(new OptionItem("21","","5 ft 9 in"));
        heightOptions.add(new OptionItem("22","","5 ft 10 in"));
        heightOptions.add(new OptionItem("23","","5 ft 11 in"));
        heightOptions.add(new OptionItem("24","","6 ft"));
        heightOptions.add(new OptionItem("25","","6 ft 1 in"));
        heightOptions.add(new OptionItem("26","","6 ft 2 in"));
        heightOptions.add(new OptionItem("27","","6 ft 3 in"));
        heightOptions.add(new OptionItem("28","","6 ft 4 in"));
        heightOptions.add(new OptionItem("29","","6 ft 5 in"));
        heightOptions.add(new OptionItem("30","","6 ft 6 in"));
        heightOptions.add(new OptionItem("31","","6 ft 7 in"));
        heightOptions.add(new OptionItem("32","","6 ft 8 in"));
        heightOptions.add(new OptionItem("33","","6 ft 9 in"));
        heightOptions.add(new OptionItem("34","","6 ft 10 in"));
        heightOptions.add(new OptionItem("35","","6 ft 11 in"));
        heightOptions.add(new OptionItem("36","","7 ft"));

        // The Select row has id 0 and a single-space label, so picking it sets weightValue to 0
        // and shows a blank. The loop adds 41 through 140 Kg, 100 rows, each with its kilogram
        // value as id.
        weightOptions.add(new OptionItem("0","Select"," "));
        for(int kg=41; kg<141; kg++)
            weightOptions.add(new OptionItem(""+kg,"",kg+" Kg"));

        // Upper-case rows are group titles with empty labels. The search matches labels only, so
        // titles drop out of filtered results and only degrees remain.
        educationOptions.add(new OptionItem("","BACHELORS - ENGINEERING / COMPUTERS / OTHERS",""));
        educationOptions.add(new OptionItem("","","Aeronautical Engineering"));
        educationOptions.add(new OptionItem("","","B.Arch"));
        educationOptions.add(new OptionItem("","","BCA"));
        educationOptions.add(new OptionItem("","","BE"));
        educationOptions.add(new OptionItem("","","B.Plan"));
        educationOptions.add(new OptionItem("","","B.Sc IT/ Computer Science"));
        educationOptions.add(new OptionItem("","","B.Tech"));
        educationOptions.add(new OptionItem("","","Other Bachelor Degree in Engineering / Computers"));
        educationOptions.add(new OptionItem("","","B.S.(Engineering)"));
        educationOptions.add(new OptionItem("","MASTERS - ENGINEERING / COMPUTERS / OTHERS",""));
        educationOptions.add(new OptionItem("","","M.Arch"));
        educationOptions.add(new OptionItem("","","MCA"));
        educationOptions.add(new OptionItem("","","ME"));
        educationOptions.add(new OptionItem("","","M.Sc. IT / Computer Science"));
        educationOptions.add(new OptionItem("","","M.S.(Engg.)"));
        educationOptions.add(new OptionItem("","","M.Tech"));
        educationOptions.add(new OptionItem("","","BCA"));
        educationOptions.add(new OptionItem("","","PGDCA"));
        educationOptions.add(new OptionItem("","","Other Masters Degree in Engineering / Computers"));
        educationOptions.add(new OptionItem("","BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS",""));
        educationOptions.add(new OptionItem("","","Aviation Degree"));
        educationOptions.add(new OptionItem("","","B.A."));
        educationOptions.add(new OptionItem("","","B.Com"));
        educationOptions.add(new OptionItem("","","B.Ed"));
        educationOptions.add(new OptionItem("","","BFA"));
        educationOptions.add(new OptionItem("","","BFT"));
        educationOptions.add(new OptionItem("","","BLIS"));
        educationOptions.add(new OptionItem("","","B.M.M"));
        educationOptions.add(new OptionItem("","","B.Sc"));
        educationOptions.add(new OptionItem("","","B.S.W"));
        educationOptions.add(new OptionItem("","","B.Phil"));
        educationOptions.add(new OptionItem("","","Other Bachelor Degree in Arts / Science / Commerce"));
        educationOptions.add(new OptionItem("","MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS",""));
        educationOptions.add(new OptionItem("","","M.A."));
        educationOptions.add(new OptionItem("","","M.Com"));
        educationOptions.add(new OptionItem("","","M.Ed"));
        educationOptions.add(new OptionItem("","","MFA"));
        educationOptions.add(new OptionItem("","","MFT"));
        educationOptions.add(new OptionItem("","","MLIS"));
        educationOptions.add(new OptionItem("","","M.Sc"));
        educationOptions.add(new OptionItem("","","M.S.W"));
        educationOptions.add(new OptionItem("","","M.Phil"));
        educationOptions.add(new OptionItem("","","Other Master Degree in Arts / Science / Commerce"));
        educationOptions.add(new OptionItem("","BACHELORS - MANAGEMENT / OTHERS",""));
        educationOptions.add(new OptionItem("","","BBA"));
        educationOptions.add(new OptionItem("","","BFM (Financial Management)"));
        educationOptions.add(new OptionItem("","","BHM (Hotel Management)"));
        educationOptions.add(new OptionItem("","","Other Bachelor Degree in Management"));
        educationOptions.add(new OptionItem("","MASTERS - MANAGEMENT / OTHERS",""));
        educationOptions.add(new OptionItem("","","MBA"));
        educationOptions.add(new OptionItem("","","MFM (Financial Management"));
        educationOptions.add(new OptionItem("","","MHRM (Human Resource Management)"));
        educationOptions.add(new OptionItem("","","PGDM"));
        educationOptions.add(new OptionItem("","","Other Master Degree in Management"));
        educationOptions.add(new OptionItem("","BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS",""));
        educationOptions.add(new OptionItem("","","B.A.M.S"));
        educationOptions.add(new OptionItem("","","BDS"));
        educationOptions.add(new OptionItem("","","BHMS"));
        educationOptions.add(new OptionItem("","","BPharm"));
        educationOptions.add(new OptionItem("","","BPT"));
        educationOptions.add(new OptionItem("","","BUMS"));
        educationOptions.add(new OptionItem("","","BVSc"));
        educationOptions.add(new OptionItem("","","MBBS"));
        educationOptions.add(new OptionItem("","","B.Sc. Nursing"));
        educationOptions.add(new OptionItem("","","Other Bachelor Degree in Medicine"));
        educationOptions.add(new OptionItem("","MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS",""));
        educationOptions.add(new OptionItem("","","MDS"));
        educationOptions.add(new OptionItem("","","MD / MS (Medical)"));
        educationOptions.add(new OptionItem("","","M.Pharm"));
        educationOptions.add(new OptionItem("","","MPT"));
        educationOptions.add(new OptionItem("","","MVSc"));
        educationOptions.add(new OptionItem("","","Other Master Degree in Medicine"));
        educationOptions.add(new OptionItem("","BACHELORS - LEGAL / OTHERS",""));
        educationOptions.add(new OptionItem("","","BGL"));
        educationOptions.add(new OptionItem("","","B.L"));
        educationOptions.add(new OptionItem("","","LL.B"));
        educationOptions.add(new OptionItem("","","Other Bachelor Degree in Legal"));
        educationOptions.add(new OptionItem("","MASTERS - LEGAL / OTHERS",""));
        educationOptions.add(new OptionItem("","","LL.M"));
        educationOptions.add(new OptionItem("","","M.L"));
        educationOptions.add(new OptionItem("","","Other Master Degree in Legal"));
        educationOptions.add(new OptionItem("","FINANCE - ICWAI / CA/ CS / CFA / OTHERS",""));
        educationOptions.add(new OptionItem("","","CA"));
        educationOptions.add(new OptionItem("","","CFA (Chartered Finance Analyst)"));
        educationOptions.add(new OptionItem("","","CS"));
        educationOptions.add(new OptionItem("","","ICWA"));
        educationOptions.add(new OptionItem("","","Other Degree in Finance"));
        educationOptions.add(new OptionItem("","SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS",""));
        educationOptions.add(new OptionItem("","","IAS"));
        educationOptions.add(new OptionItem("","","IES"));
        educationOptions.add(new OptionItem("","","IFS"));
        educationOptions.add(new OptionItem("","","IRS"));
        educationOptions.add(new OptionItem("","","IPS"));
        educationOptions.add(new OptionItem("","","Other Degree in Service"));
        educationOptions.add(new OptionItem("","PHD",""));
        educationOptions.add(new OptionItem("","","Ph.D"));
        educationOptions.add(new OptionItem("","DIPLOMA / OTHERS",""));
        educationOptions.add(new OptionItem("","","Diploma"));
        educationOptions.add(new OptionItem("","","Polytechnic"));
        educationOptions.add(new OptionItem("","","Trade School"));
        educationOptions.add(new OptionItem("","","Other in Diploma"));
        educationOptions.add(new OptionItem("","HIGHER SECONDARY / SECONDARY",""));
        educationOptions.add(new OptionItem("","","Higher Secondary School / High School"));

        occupationOptions.add(new OptionItem("","ADMIN",""));
        occupationOptions.add(new OptionItem("","","Manager"));
        occupationOptions.add(new OptionItem("","","Supervisor"));
        occupationOptions.add(new OptionItem("","","Officer"));
        occupationOptions.add(new OptionItem("","","Administrative Professional"));
        occupationOptions.add(new OptionItem("","","Executive"));
        occupationOptions.add(new OptionItem("","","Executive"));
        occupationOptions.add(new OptionItem("","","Clerk"));
        occupationOptions.add(new OptionItem("","","Human Resources Professional"));
        occupationOptions.add(new OptionItem("","AGRICULTURE",""));
        occupationOptions.add(new OptionItem("","","Agriculture & Farming Professional"));
        occupationOptions.add(new OptionItem("","AIRLINE",""));
        occupationOptions.add(new OptionItem("","","Pilot"));
        occupationOptions.add(new OptionItem("","","Air Hostess"));
        occupationOptions.add(new OptionItem("","","Airline Professional"));
        occupationOptions.add(new OptionItem("","ARCHITECT & DESIGN",""));
        occupationOptions.add(new OptionItem("","","Architect"));
        occupationOptions.add(new OptionItem("","","Interior Designer"));
        occupationOptions.add(new OptionItem("","BANKING & FINANCE",""));
        occupationOptions.add(new OptionItem("","","Chartered Accountant"));
        occupationOptions.add(new OptionItem("","","Company Secretary"));
        occupationOptions.add(new OptionItem("","","Accounts/Finance Professional"));
        occupationOptions.add(new OptionItem("","","Banking Service Professional"));
        occupationOptions.add(new OptionItem("","","Auditor"));
        occupationOptions.add(new OptionItem("","","Financial Accountant"));
        occupationOptions.add(new OptionItem("","","Financial Analyst / Planning"));
        occupationOptions.add(new OptionItem("","BEAUTY & FASHION",""));
        occupationOptions.add(new OptionItem("","","Fashion Designer"));
        occupationOptions.add(new OptionItem("","","Beautician"));
        occupationOptions.add(new OptionItem("","CIVIL SERVICES",""));
        occupationOptions.add(new OptionItem("","","Civil Services (IAS/IPS/IRS/IES/IFS)"));
        occupationOptions.add(new OptionItem("","DEFENCE",""));
        occupationOptions.add(new OptionItem("","","Army"));
        occupationOptions.add(new OptionItem("","","Navy"));
        occupationOptions.add(new OptionItem("","","Airforce"));
        occupationOptions.add(new OptionItem("","EDUCATION",""));
        occupationOptions.add(new OptionItem("","","Professor / Lecturer"));
        occupationOptions.add(new OptionItem("","","Teaching / Academician"));
        occupationOptions.add(new OptionItem("","","Education Professional"));
        occupationOptions.add(new OptionItem("","HOSPITALITY",""));
        occupationOptions.add(new OptionItem("","","Hotel / Hospitality Professional"));
        occupationOptions.add(new OptionItem("","IT & ENGINEERING",""));
        occupationOptions.add(new OptionItem("","","Software Professional"));
        occupationOptions.add(new OptionItem("","","Hardware Professional"));
        occupationOptions.add(new OptionItem("","","Engineer - Non IT"));
        occupationOptions.add(new OptionItem("","","Designer"));
        occupationOptions.add(new OptionItem("","LEGAL",""));
        occupationOptions.add(new OptionItem("","","Lawyer & Legal Professional"));
        occupationOptions.add(new OptionItem("","LAW ENFORCEMENT",""));
        occupationOptions.add(new OptionItem("","","Law Enforcement Officer"));
        occupationOptions.add(new OptionItem("","MEDICAL",""));
        occupationOptions.add(new OptionItem("","","Doctor"));
        occupationOptions.add(new OptionItem("","","Health Care Professional"));
        occupationOptions.add(new OptionItem("","","Paramedical Professional"));
        occupationOptions.add(new OptionItem("","","Nurse"));
        occupationOptions.add(new OptionItem("","MEDIA & ENTERTAINMENT",""));
        occupationOptions.add(new OptionItem("","","Journalist"));
        occupationOptions.add(new OptionItem("","","Media Professional"));
        occupationOptions.add(new OptionItem("","","Entertainment Professional"));
        occupationOptions.add(new OptionItem("","","Advertising / PR Professional"));
        occupationOptions.add(new OptionItem("","","Designer"));
        occupationOptions.add(new OptionItem("","MERCHANT NAVY",""));
        occupationOptions.add(new OptionItem("","","Mariner / Merchant Navy"));
        occupationOptions.add(new OptionItem("","SCIENTIST",""));
        occupationOptions.add(new OptionItem("","","Scientist / Researcher"));
        occupationOptions.add(new OptionItem("","TOP MANAGEMENT",""));
        occupationOptions.add(new OptionItem("","","CXO / President, Director, Chairman"));
        occupationOptions.add(new OptionItem("","","Business Analyst"));
        occupationOptions.add(new OptionItem("","OTHERS",""));
        occupationOptions.add(new OptionItem("","","Consultant"));
        occupationOptions.add(new OptionItem("","","Customer Care Professional"));
        occupationOptions.add(new OptionItem("","","Social Worker"));
        occupationOptions.add(new OptionItem("","","Sportsman"));
        occupationOptions.add(new OptionItem("","","Technician"));
        occupationOptions.add(new OptionItem("","","Arts & Craftsman"));
        occupationOptions.add(new OptionItem("","","Student"));
        occupationOptions.add(new OptionItem("","","Librarian"));
        occupationOptions.add(new OptionItem("","","Business Owner / Entrepreneur"));
        occupationOptions.add(new OptionItem("","","Not Working"));

        employedInOptions.add(new OptionItem("","","Government"));
        employedInOptions.add(new OptionItem("","","Defense"));
        employedInOptions.add(new OptionItem("","","Private"));
        employedInOptions.add(new OptionItem("","","Business"));
        employedInOptions.add(new OptionItem("","","Self Employed"));

        // Picking "Others" shows the free-text ancestral origin row; any other choice hides it and
        // clears the typed text.
        ancestralOriginOptions.add(new OptionItem("","Select",""));
        ancestralOriginOptions.add(new OptionItem("","","Bihar"));
        ancestralOriginOptions.add(new OptionItem("","","Chhatisgarh"));
        ancestralOriginOptions.add(new OptionItem("","","Delhi/NCR"));
        ancestralOriginOptions.add(new OptionItem("","","Haryana"));
        ancestralOriginOptions.add(new OptionItem("","","Himachal Pradesh"));
        ancestralOriginOptions.add(new OptionItem("","","Jammu &amp; Kashmir"));
        ancestralOriginOptions.add(new OptionItem("","","Jharkhand"));
        ancestralOriginOptions.add(new OptionItem("","","Madhya Pradesh"));
        ancestralOriginOptions.add(new OptionItem("","","Punjab"));
        ancestralOriginOptions.add(new OptionItem("","","Rajasthan"));
        ancestralOriginOptions.add(new OptionItem("","","Uttar Pradesh"));
        ancestralOriginOptions.add(new OptionItem("","","Uttarakhand"));
        ancestralOriginOptions.add(new OptionItem("","","Others"));

        dietOptions.add(new OptionItem("","Select"," "));
        dietOptions.add(new OptionItem("","","Vegetarian"));
        dietOptions.add(new OptionItem("","","Non-vegetarian"));
        dietOptions.add(new OptionItem("","","Eggetarian"));

        drinkingOptions.add(new OptionItem("","Select"," "));
        drinkingOptions.add(new OptionItem("","","No"));
        drinkingOptions.add(new OptionItem("","","Occasionally"));
        drinkingOptions.add(new OptionItem("","","Yes"));

        smokingOptions.add(new OptionItem("","Select"," "));
        smokingOptions.add(new OptionItem("","","No"));
        smokingOptions.add(new OptionItem("","","Occasionally"));
        smokingOptions.add(new OptionItem("","","Yes"));

        nakshatraOptions.add(new OptionItem("","Select"," "));
        nakshatraOptions.add(new OptionItem("","","Anuradha"));
        nakshatraOptions.add(new OptionItem("","","Ardra"));
        nakshatraOptions.add(new OptionItem("","","Ashlesha"));
        nakshatraOptions.add(new OptionItem("","","Ashwini"));
        nakshatraOptions.add(new OptionItem("","","Bharani"));
        nakshatraOptions.add(new OptionItem("","","Chitra"));
        nakshatraOptions.add(new OptionItem("","","Dhanista"));
        nakshatraOptions.add(new OptionItem("","","Hastha"));
        nakshatraOptions.add(new OptionItem("","","Jyesta"));
        nakshatraOptions.add(new OptionItem("","","Krithika"));
        nakshatraOptions.add(new OptionItem("","","Makha"));
        nakshatraOptions.add(new OptionItem("","","Moolam"));
        nakshatraOptions.add(new OptionItem("","","Mrigasira"));
        nakshatraOptions.add(new OptionItem("","","Poovabadrapada"));
        nakshatraOptions.add(new OptionItem("","","Poorvapalguni"));
        nakshatraOptions.add(new OptionItem("","","Poorvashada"));
        nakshatraOptions.add(new OptionItem("","","Punarvasu"));
        nakshatraOptions.add(new OptionItem("","","Pushya"));
        nakshatraOptions.add(new OptionItem("","","Revathi"));
        nakshatraOptions.add(new OptionItem("","","Rohini"));
        nakshatraOptions.add(new OptionItem("","","Shatataraka"));
        nakshatraOptions.add(new OptionItem("","","Shravan"));
        nakshatraOptions.add(new OptionItem("","","Swati"));
        nakshatraOptions.add(new OptionItem("","","Uttarbadrapada"));
        nakshatraOptions.add(new OptionItem("","","Uttarpalguni"));
        nakshatraOptions.add(new OptionItem("","","Uttarashada"));
        nakshatraOptions.add(new OptionItem("","","Vishaka"));

        rasiOptions.add(new OptionItem("","Select"," "));
        rasiOptions.add(new OptionItem("","","Mesh (Aries)"));
        rasiOptions.add(new OptionItem("","","Vrishabh (Taurus)"));
        rasiOptions.add(new OptionItem("","","Mithun (Gemini)"));
        rasiOptions.add(new OptionItem("","","Kark (Cancer)"));
        rasiOptions.add(new OptionItem("","","Simha (Leo)"));
        rasiOptions.add(new OptionItem("","","Kanya (Vergo)"));
        rasiOptions.add(new OptionItem("","","Tula (Libra)"));
        rasiOptions.add(new OptionItem("","","Vrishchik (Scorpio"));
        rasiOptions.add(new OptionItem("","","Dhanu (Sagittarius)"));
        rasiOptions.add(new OptionItem("","","Makar (Capricorn)"));
        rasiOptions.add(new OptionItem("","","Kumbha (Aquarius)"));
        rasiOptions.add(new OptionItem("","","Meen (Pisces)"));

        zodiacOptions.add(new OptionItem("","Select"," "));
        zodiacOptions.add(new OptionItem("","","Aries"));
        zodiacOptions.add(new OptionItem("","","Taurus"));
        zodiacOptions.add(new OptionItem("","","Gemini"));
        zodiacOptions.add(new OptionItem("","","Cancer"));
        zodiacOptions.add(new OptionItem("","","Leo"));
        zodiacOptions.add(new OptionItem("","","Virgo"));
        zodiacOptions.add(new OptionItem("","","Libra"));
        zodiacOptions.add(new OptionItem("","","Scorpio"));
        zodiacOptions.add(new OptionItem("","","Sagittarius"));
        zodiacOptions.add(new OptionItem("","","Capricorn"));
        zodiacOptions.add(new OptionItem("","","Aquarius"));
        zodiacOptions.add(new OptionItem("","","Pisces"));

        citizenshipOptions.add(new OptionItem("","Select",""));
        citizenshipOptions.add(new OptionItem("","","Permanent Resident"));
        citizenshipOptions.add(new OptionItem("","","Work Permit"));
        citizenshipOptions.add(new OptionItem("","","Student Visa"));
        citizenshipOptions.add(new OptionItem("","","Temporary Visa"));

        familyValuesOptions.add(new OptionItem("","Select",""));
        familyValuesOptions.add(new OptionItem("","","Orthodox"));
        familyValuesOptions.add(new OptionItem("","","Traditional"));
        familyValuesOptions.add(new OptionItem("","","Moderate"));
        familyValuesOptions.add(new OptionItem("","","Liberal"));

        familyTypeOptions.add(new OptionItem("","Select",""));
        familyTypeOptions.add(new OptionItem("","","Joint family"));
        familyTypeOptions.add(new OptionItem("","","Nuclear family"));
        familyTypeOptions.add(new OptionItem("","","Others"));

        familyStatusOptions.add(new OptionItem("","Select",""));
        familyStatusOptions.add(new OptionItem("","","Middle class"));
        familyStatusOptions.add(new OptionItem("","","Upper-middle class"));
        familyStatusOptions.add(new OptionItem("","","High class"));
        familyStatusOptions.add(new OptionItem("","","Rich"));

        // One list serves both the father's and the mother's occupation pickers.
        parentOccupationOptions.add(new OptionItem("","Select"," "));
        parentOccupationOptions.add(new OptionItem("","","Employed"));
        parentOccupationOptions.add(new OptionItem("","","Business man"));
        parentOccupationOptions.add(new OptionItem("","","Professional"));
        parentOccupationOptions.add(new OptionItem("","","Retired"));
        parentOccupationOptions.add(new OptionItem("","","Not Employed"));
        parentOccupationOptions.add(new OptionItem("","","Passed Away"));

        // Used by both the brothers and the sisters count pickers. The Select row's single-space
        // label trims to empty, and the count handlers treat it like None by hiding the married
        // row.
        brothersCountOptions.add(new OptionItem("","Select"," "));
        brothersCountOptions.add(new OptionItem("","","None"));
        brothersCountOptions.add(new OptionItem("","","1"));
        brothersCountOptions.add(new OptionItem("","","2"));
        brothersCountOptions.add(new OptionItem("","","3"));
        brothersCountOptions.add(new OptionItem("","","4"));
        brothersCountOptions.add(new OptionItem("","","5"));
        brothersCountOptions.add(new OptionItem("","","5+"));

        sistersCountOptions.add(new OptionItem("","Select"," "));
        sistersCountOptions.add(new OptionItem("","","None"));
        sistersCountOptions.add(new OptionItem("","","1"));
        sistersCountOptions.add(new OptionItem("","","2"));
        sistersCountOptions.add(new OptionItem("","","3"));
        sistersCountOptions.add(new OptionItem("","","4"));
        sistersCountOptions.add(new OptionItem("","","5"));
        sistersCountOptions.add(new OptionItem("","","5+"));
    }
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window's content out of screenshots and screen recording, and out
		// of the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_edit_profile);

        // Every view is looked up once. All handlers later compare against these references, so
        // each must be bound here before the listeners are attached near the end of onCreate.
        aboutLayout = (LinearLayout)findViewById(R.id.llFewWordsAbout);
        basicDetailsLayout = (LinearLayout)findViewById(R.id.llBasicDetails);
        religiousLayout = (LinearLayout)findViewById(R.id.llReligiousInformation);
        professionalLayout = (LinearLayout)findViewById(R.id.llProfessionalInformation);
        locationLayout = (LinearLayout)findViewById(R.id.llLocation);
        familyLayout = (LinearLayout)findViewById(R.id.llFamilyDetails);
        aboutFamilyLayout = (LinearLayout)findViewById(R.id.llAboutFamily);
        aboutEdit = (EditText)findViewById(R.id.etAboutYou);
        profileForView = (TextView)findViewById(R.id.tvProfileFor);
        nameEdit = (EditText)findViewById(R.id.etName);
        dobView = (TextView)findViewById(R.id.tvDateofBirth);
        heightView = (TextView)findViewById(R.id.tvHeight);
        weightView = (TextView)findViewById(R.id.tvWeight);
        maritalStatusView = (TextView)findViewById(R.id.tvMaritalStatus);
        childrenLayout = (LinearLayout)findViewById(R.id.llChildren);
        childrenView = (TextView)findViewById(R.id.tvNumberofChildren);
        childrenLivingWithLayout = (LinearLayout)findViewById(R.id.llChildrenLivingWith);
        childrenLivingWithNoRadio = (RadioButton)findViewById(R.id.rbNo);
        childrenLivingWithYesRadio = (RadioButton)findViewById(R.id.rbYes);
        bodyTypeView = (TextView)findViewById(R.id.tvBodyType);
        complexionView = (TextView)findViewById(R.id.tvComplexion);
        physicalStatusView = (TextView)findViewById(R.id.tvPhysicalStatus);
        motherTongueView = (TextView)findViewById(R.id.tvMotherTongue);
        eatingHabitsView = (TextView)findViewById(R.id.tvEatingHabits);
        drinkingHabitsView = (TextView)findViewById(R.id.tvDrinkingHabits);
        smokingHabitsView = (TextView)findViewById(R.id.tvSmokingHabits);
        religionView = (TextView)findViewById(R.id.tvReligion);
        casteView = (TextView)findViewById(R.id.tvCaste);
        subCasteEdit = (EditText)findViewById(R.id.etSubCaste);
        subCasteView = (TextView)findViewById(R.id.tvSubCaste);
        gothramEdit = (EditText)findViewById(R.id.etGothram);
        doshamNoRadio = (RadioButton)findViewById(R.id.rbNo1);
        doshamYesRadio = (RadioButton)findViewById(R.id.rbYes1);
        starView = (TextView)findViewById(R.id.tvStar);
        raasiView = (TextView)findViewById(R.id.tvRaasi);
        zodiacView = (TextView)findViewById(R.id.tvZodiac);
        doshamView = (TextView)findViewById(R.id.tvDosham);
        doshamDetailsView = (TextView)findViewById(R.id.tvDoshamDetails);
        educationView = (TextView)findViewById(R.id.tvEducation);
        collegeEdit = (EditText)findViewById(R.id.etCollegeInstitution);
        educationDetailsEdit = (EditText)findViewById(R.id.etEducationalDetails);
        occupationView = (TextView)findViewById(R.id.tvOccupation);
        occupationDetailsEdit = (EditText)findViewById(R.id.etOccupationDetails);
        employedInView = (TextView)findViewById(R.id.tvEmployedIn);
        annualIncomeEdit = (EditText)findViewById(R.id.etAnnualIncome);
        occupationDetailsLayout = (LinearLayout)findViewById(R.id.llOccupationDetails);
        countryView = (TextView)findViewById(R.id.tvCountry);
        stateLayout = (LinearLayout)findViewById(R.id.llState);
        stateView = (TextView)findViewById(R.id.tvState);
        cityLayout = (LinearLayout)findViewById(R.id.llCity);
        cityView = (TextView)findViewById(R.id.tvCity);
        citizenshipLayout = (LinearLayout)findViewById(R.id.llCitizenship);
        citizenshipView = (TextView)findViewById(R.id.tvCitizenship);
        residentialStatusLayout = (LinearLayout)findViewById(R.id.llResidentialStatus);
        residentialStatusView = (TextView)findViewById(R.id.tvResidentialStatus);
        familyValuesView = (TextView)findViewById(R.id.tvFamilyValues);
        familyTypeView = (TextView)findViewById(R.id.tvFamilyType);
        familyStatusView = (TextView)findViewById(R.id.tvFamilyStatus);
        fathersOccupationView = (TextView)findViewById(R.id.tvFathersOccupation);
        mothersOccupationView = (TextView)findViewById(R.id.tvMothersOccupation);
        brothersCountView = (TextView)findViewById(R.id.tvNoofBrothers);
        brothersMarriedView = (TextView)findViewById(R.id.tvBrothersMarried);
        brothersMarriedLayout = (LinearLayout)findViewById(R.id.llBrothersMarried);
        sistersCountView = (TextView)findViewById(R.id.tvNoofSisters);
        sistersMarriedView = (TextView)findViewById(R.id.tvSistersMarried);
        sistersMarriedLayout = (LinearLayout)findViewById(R.id.llSistersMarried);
        ancestralOriginView = (TextView)findViewById(R.id.tvAncestralOrigin);
        ancestralOriginEdit = (EditText)findViewById(R.id.etAncestralOrigin);
        ancestralOriginLayout = (LinearLayout)findViewById(R.id.llAncestralOrigin);
        aboutFamilyEdit = (EditText)findViewById(R.id.etAboutFamily);
        saveButton = (Button)findViewById(R.id.btnSave);

        // The single-choice dialog is built once. Its list starts on the profile-for options, so
        // activeAdapter is set before the search box can fire.
        optionsDialog = new Dialog(this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.dialog_spinner_options);
        optionSearchEdit = (EditText)optionsDialog.findViewById(R.id.etOptionSearch);
        optionsList = (ListView)optionsDialog.findViewById(R.id.lvOptions);
        activeAdapter = new OptionAdapter(EditProfileActivity.this,profileForOptions);
        // filteredAdapter is created once and reused; each keystroke clears and refills it instead
        // of building a new adapter.
        filteredAdapter = new OptionAdapter(EditProfileActivity.this,filteredSubCasteOptions);

        // The multi-select dialog has its own search box, list and a done icon. The done icon, not
        // a row click, commits the ticks.
        checkableOptionsDialog = new Dialog(this);
        checkableOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableOptionsDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableSearchEdit = (EditText)checkableOptionsDialog.findViewById(R.id.etOptionSearch);
        checkableList = (ListView)checkableOptionsDialog.findViewById(R.id.lvOptions);
        doneImage = (ImageView)checkableOptionsDialog.findViewById(R.id.ivDone);
        activeCheckableAdapter = new CheckableOptionAdapter(EditProfileActivity.this,doshamDetailOptions);
        filteredCheckableAdapter = new CheckableOptionAdapter(EditProfileActivity.this,filteredDoshamOptions);

        // The lists start on the active adapters; the search listeners swap the filtered adapters
        // in and out later.
        optionsList.setAdapter(activeAdapter);
        checkableList.setAdapter(activeCheckableAdapter);

        // Filters on every text change. A non-empty query rebuilds filteredAdapter with the rows
        // of activeAdapter whose label contains the query, ignoring case, and shows it; clearing
        // the box puts activeAdapter back. For example, typing "AR" in mother tongue keeps Marathi
        // and Marwari.
        optionSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    filteredAdapter.clear();
                    for(int i=0; i<activeAdapter.getCount(); i++) {
                        OptionItem listItem = (OptionItem)activeAdapter.getItem(i);
                        // Rows with a null label are skipped, so the lower-casing cannot throw.
                        if((listItem.getName()!=null) && (listItem.getName().toLowerCase().contains(s.toString().toLowerCase()))) {
                            filteredAdapter.add(listItem);
                        }
                    }
                    optionsList.setAdapter(filteredAdapter);
                } else {
                    optionsList.setAdapter(activeAdapter);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The same filtering for the dosham details dialog. Matches are the original objects, so
        // ticks made while filtered stay on the full list that the done handler reads.
        checkableSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    filteredCheckableAdapter.clear();
                    for(int i=0; i<activeCheckableAdapter.getCount(); i++) {
                        CheckableOption listItem = (CheckableOption)activeCheckableAdapter.getItem(i);
                        // A case-insensitive substring match, as in the single-choice search.
                        if((listItem.getName()!=null) && (listItem.getName().toLowerCase().contains(s.toString().toLowerCase()))) {
                            filteredCheckableAdapter.add(listItem);
                        }
                    }
                    checkableList.setAdapter(filteredCheckableAdapter);
                } else {
                    checkableList.setAdapter(activeCheckableAdapter);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Fills the lists the adapters above already wrap, so the pickers show these rows without
        // any adapter being rebuilt.
        populateOptions();

        // The type extra is required: without it sectionType is null and the first equals call
        // below throws. Each branch shows one section container, sets the title and copies that
        // section's extras into its views. Because of the empty-string concatenation, a missing
        // extra shows as the text "null".
        sectionType = getIntent().getStringExtra("type");
        networkChecker = new NetworkChecker(this);
        session = new MatrimonyDatabase(this);

        if(sectionType.equals("few_words_about")) {
            setTitle("About Member");
            aboutLayout.setVisibility(View.VISIBLE);
            aboutEdit.setText(""+getIntent().getStringExtra("member_about"));
        } else if (sectionType.equals("basic_details")) {
            setTitle("Basic Details");
            basicDetailsLayout.setVisibility(View.VISIBLE);
            profileForView.setText(""+getIntent().getStringExtra("member_profile_for"));
            nameEdit.setText(""+getIntent().getStringExtra("member_name"));
            // gender and dobMillis are read only here; the date-picker handler depends on gender
            // being set by this branch.
            gender = getIntent().getStringExtra("member_gender");
            dobMillis = getIntent().getStringExtra("member_dob");
            heightValue = getIntent().getStringExtra("member_height");
            weightValue = getIntent().getStringExtra("member_weight");
            heightView.setText(""+getIntent().getStringExtra("member_height_details"));
            weightView.setText(""+ weightValue +" Kg");
            String maritalStatus = getIntent().getStringExtra("member_marital_status");
            String children = getIntent().getStringExtra("member_children");
            String childrenLivingWith = getIntent().getStringExtra("member_children_livingwith");
            maritalStatusView.setText(""+maritalStatus);
            childrenView.setText(""+children);
            if(childrenLivingWith.equals("Yes")) {
                childrenLivingWithYesRadio.setChecked(true);
            } else {
                childrenLivingWithNoRadio.setChecked(true);
            }
            // member_dob must be epoch milliseconds, since parseLong throws on anything else. The
            // label reads the age in years, then day-month-year, adding 1 because Calendar months
            // start at 0, so January prints as month 1.
            long milis = Long.parseLong(dobMillis);
            calendar.setTimeInMillis(milis);
            dobView.setText(""+AppUtils.differenceYmd(new Date(calendar.getTimeInMillis()))[0]
                    +" Years / "
                    +calendar.get(Calendar.DAY_OF_MONTH)
                    +"-"+(calendar.get(Calendar.MONTH)+1)
                    +"-"+calendar.get(Calendar.YEAR));
            motherTongueView.setText(""+getIntent().getStringExtra("member_mother_tongue"));
            physicalStatusView.setText(""+getIntent().getStringExtra("member_physical_status"));
            bodyTypeView.setText(""+ getIntent().getStringExtra("member_body_type"));
            complexionView.setText(""+ getIntent().getStringExtra("member_complexion"));

            eatingHabitsView.setText(""+ getIntent().getStringExtra("member_eating_habits"));
            drinkingHabitsView.setText(""+ getIntent().getStringExtra("member_drinking_habits"));
            smokingHabitsView.setText(""+ getIntent().getStringExtra("member_smoking_habits"));

            // The children row is hidden for "Select" or "never married" in any case. Otherwise it
            // is shown, and the living-with row is shown unless the children value is "Select" or
            // "No Children".
            if(maritalStatus.equals("Select") || maritalStatus.equalsIgnoreCase("Never Married")) {
                childrenLayout.setVisibility(View.GONE);
            } else {
                childrenLayout.setVisibility(View.VISIBLE);
                if(children.equals("Select") || children.equals("No Children")) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (sectionType.equals("religious_information")) {
            setTitle("Religious Information");
            religiousLayout.setVisibility(View.VISIBLE);
            religionView.setText(""+getIntent().getStringExtra("member_religion"));
            casteId = getIntent().getStringExtra("member_caste_id");
            casteView.setText(""+getIntent().getStringExtra("member_caste"));
            subCasteEdit.setText(""+getIntent().getStringExtra("member_subcaste"));
            subCasteView.setText(""+getIntent().getStringExtra("member_subcaste"));
            gothramEdit.setText(""+getIntent().getStringExtra("member_gothram"));

            starView.setText(""+getIntent().getStringExtra("member_star"));
            raasiView.setText(""+getIntent().getStringExtra("member_raasi"));
            zodiacView.setText(""+getIntent().getStringExtra("member_zodiac"));
            doshamView.setText(""+getIntent().getStringExtra("member_dosham"));

            // For a saved dosham of Yes, the details are split on commas and each piece is
            // trimmed. Rows with a matching name are ticked, so "Manglik, Rahu Dosh" ticks those
            // two rows. A name that matches no row is ignored. Any other dosham value blanks the
            // details text.
            if(getIntent().getStringExtra("member_dosham").equals("Yes")) {
                doshamDetailsView.setVisibility(View.VISIBLE);
                String doshamDetails = getIntent().getStringExtra("member_dosham_details");
                doshamDetailsView.setText(""+doshamDetails);
                String[] splitDoshams = doshamDetails.split(",");
                for(int i=0; i<doshamDetailOptions.size(); i++) {
                    CheckableOption checkboxItem = (CheckableOption)doshamDetailOptions.get(i);
                    for(int splitIndex=0; splitIndex<splitDoshams.length; splitIndex++) {
                        // Trimming both sides lets the space after each comma match the stored
                        // names.
                        if(splitDoshams[splitIndex].trim().equals(checkboxItem.getName().trim())) {
                            checkboxItem.setChecked(true);
                        }
                    }
                }
            } else {
                doshamDetailsView.setText("");
            }

            // Prefetches sub-castes for the saved caste, so the picker can open already filled. It
            // also lets SubCasteLoader decide whether the sub-caste is picked from a list or
            // typed. When offline, no request is made and no toast is shown.
            if(networkChecker.isNetworkAvailable()) {
                String getUrl = ""+AppUtils.actsUrlVersioned+"action=get_all_subcastes&caste_id="+casteId;
                subCasteTask = new SubCasteLoader();
                subCasteTask.execute(getUrl);
            }
        } else if (sectionType.equals("professional_information")) {
            setTitle("Professional Information");
            professionalLayout.setVisibility(View.VISIBLE);
            educationView.setText(""+getIntent().getStringExtra("member_education"));
            collegeEdit.setText(""+getIntent().getStringExtra("member_college_institution"));
            educationDetailsEdit.setText(""+getIntent().getStringExtra("member_education_details"));
            occupationView.setText(""+getIntent().getStringExtra("member_occupation"));
            occupationDetailsEdit.setText(""+getIntent().getStringExtra("member_occupation_details"));
            employedInView.setText(""+getIntent().getStringExtra("member_employed_in"));
            annualIncomeEdit.setText(""+getIntent().getStringExtra("member_annual_income"));
            // "not working" and "student", in any case, hide the job rows and reset their values,
            // with income set to 0. onItemClick does the same for these choices, and the save
            // checks skip employed-in and income while the rows are hidden.
            if ((getIntent().getStringExtra("member_occupation").toLowerCase().equals("not working"))
                    || (getIntent().getStringExtra("member_occupation").toLowerCase().equals("student"))) {
                occupationDetailsLayout.setVisibility(View.GONE);
                occupationDetailsEdit.setText("");
                annualIncomeEdit.setText("0");
            } else {
                occupationDetailsLayout.setVisibility(View.VISIBLE);
            }
        } else if (sectionType.equals("location")) {
            setTitle("Location");
            locationLayout.setVisibility(View.VISIBLE);
            countryId = ""+getIntent().getStringExtra("member_country_id");
            stateId = ""+getIntent().getStringExtra("member_state_id");
            cityId = ""+getIntent().getStringExtra("member_city_id");
            citizenshipId = ""+getIntent().getStringExtra("member_citizenship_id");

            countryView.setText(""+getIntent().getStringExtra("member_country"));
            stateView.setText(""+getIntent().getStringExtra("member_state"));
            cityView.setText(""+getIntent().getStringExtra("member_city"));
            citizenshipView.setText(""+getIntent().getStringExtra("member_citizenship"));

            // Residential status applies only when the citizenship id differs from the country id;
            // the ids are compared ignoring case. This branch only ever shows the row; when they
            // match, the row keeps whatever visibility the layout gives it.
            if(!(""+countryId).equalsIgnoreCase(""+citizenshipId)) {
                residentialStatusLayout.setVisibility(View.VISIBLE);
            }

            residentialStatusView.setText(""+getIntent().getStringExtra("member_residential_status"));
        } else if (sectionType.equals("family_details")) {
            setTitle("Family Details");
            familyLayout.setVisibility(View.VISIBLE);
            familyValuesView.setText(""+getIntent().getStringExtra("member_family_values"));
            familyTypeView.setText(""+getIntent().getStringExtra("member_family_type"));
            familyStatusView.setText(""+getIntent().getStringExtra("member_family_status"));
            fathersOccupationView.setText(""+getIntent().getStringExtra("member_fathers_occupation"));
            mothersOccupationView.setText(""+getIntent().getStringExtra("member_mothers_occupation"));
            String brothers = getIntent().getStringExtra("member_brothers");
            brothersCountView.setText(""+brothers);
            brothersMarriedView.setText(""+getIntent().getStringExtra("member_brothers_married"));
            // The married-brothers row is shown for any count other than blank, "0" or "none" in
            // any case; for example, 2 shows it and None hides it. Sisters follow the same rule
            // below.
            if ((brothers.trim().length() > 0) && !(brothers.equalsIgnoreCase("0")) && !(brothers.equalsIgnoreCase("none"))) {
                brothersMarriedLayout.setVisibility(View.VISIBLE);
            } else {
                brothersMarriedLayout.setVisibility(View.GONE);
            }

            String sisters= getIntent().getStringExtra("member_sisters");
            sistersCountView.setText(""+sisters);
            sistersMarriedView.setText(""+getIntent().getStringExtra("member_sisters_married"));
            if ((sisters.trim().length() > 0) && !(sisters.equalsIgnoreCase("0")) && !(sisters.equalsIgnoreCase("none"))) {
                sistersMarriedLayout.setVisibility(View.VISIBLE);
            } else {
                sistersMarriedLayout.setVisibility(View.GONE);
            }
            ancestralOriginView.setText(""+getIntent().getStringExtra("member_ancestral_origin"));
            ancestralOriginEdit.setText(""+getIntent().getStringExtra("member_ancestral_origin_details"));

            // The free-text origin row appears only when the saved origin is Others, in any case.
            if ((getIntent().getStringExtra("member_ancestral_origin").equalsIgnoreCase("others"))) {
                ancestralOriginLayout.setVisibility(View.VISIBLE);
            }
        } else if (sectionType.equals("about_family")) {
            setTitle("About Family");
            aboutFamilyLayout.setVisibility(View.VISIBLE);
            aboutFamilyEdit.setText(""+getIntent().getStringExtra("member_about_family"));
        }

        // Every picker view, the done icon and the save button share this activity as click
        // listener, and the single-choice list uses it as item listener. Views in hidden sections
        // are wired as well, but cannot be tapped while gone.
        optionsList.setOnItemClickListener(this);
        profileForView.setOnClickListener(this);
        dobView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        maritalStatusView.setOnClickListener(this);
        childrenView.setOnClickListener(this);
        bodyTypeView.setOnClickListener(this);
        complexionView.setOnClickListener(this);
        physicalStatusView.setOnClickListener(this);
        motherTongueView.setOnClickListener(this);
        eatingHabitsView.setOnClickListener(this);
        drinkingHabitsView.setOnClickListener(this);
        smokingHabitsView.setOnClickListener(this);
        casteView.setOnClickListener(this);
        subCasteView.setOnClickListener(this);
        starView.setOnClickListener(this);
        raasiView.setOnClickListener(this);
        zodiacView.setOnClickListener(this);
        doshamView.setOnClickListener(this);
        doshamDetailsView.setOnClickListener(this);
        doneImage.setOnClickListener(this);
        educationView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        employedInView.setOnClickListener(this);
        countryView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        citizenshipView.setOnClickListener(this);
        residentialStatusView.setOnClickListener(this);
        familyValuesView.setOnClickListener(this);
        familyTypeView.setOnClickListener(this);
        familyStatusView.setOnClickListener(this);
        fathersOccupationView.setOnClickListener(this);
        mothersOccupationView.setOnClickListener(this);
        brothersCountView.setOnClickListener(this);
        brothersMarriedView.setOnClickListener(this);
        sistersCountView.setOnClickListener(this);
        sistersMarriedView.setOnClickListener(this);
        ancestralOriginView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
		
	    // Loads a banner into the layout's AdView with a default request.
	    AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the running save keeps its onPostExecute from calling finish or showing
        // toasts on a destroyed screen. Dismissing its progress dialog keeps the dialog from
        // outliving this activity's window.
        super.onDestroy();
        if (saveTask != null) {
            saveTask.cancel(true);
            ((ProfileSaveTask) saveTask).progressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View target, int position, long id) {
        // The adapter is taken from the list, not from activeAdapter, because the list may be
        // showing filteredAdapter. Both hold OptionItem rows, so the position indexes the list the
        // user actually saw.
        ListView listView = (ListView)parent;
        OptionAdapter adapter = (OptionAdapter)listView.getAdapter();
        OptionItem item = (OptionItem)adapter.getItem(position);

        // Rows with an empty label are ignored and the dialog stays open. Otherwise the label is
        // written into the view that opened the dialog, the dialog closes and the search box is
        // cleared. Clearing the box fires the search listener, which puts activeAdapter back into
        // the list.
        if(item.getName().length() > 0) {
            TextView clickedView = (TextView)pendingClickedView;
            clickedView.setText(""+item.getName());
            optionsDialog.dismiss();
            optionSearchEdit.setText("");
            // Hides the keyboard the search box may have raised.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

            // Never married hides both children rows. Any other status shows the children row, and
            // shows the living-with row unless the children text is exactly No Children.
            if (pendingClickedView == maritalStatusView) {
                if (item.getName().equalsIgnoreCase("Never married")) {
                    childrenLayout.setVisibility(View.GONE);
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLayout.setVisibility(View.VISIBLE);
                    if (childrenView.getText().toString().equals("No Children")) {
                        childrenLivingWithLayout.setVisibility(View.GONE);
                    } else {
                        childrenLivingWithLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (pendingClickedView == childrenView) {
                if (item.getName().equals("No Children")) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                    childrenView.setText("No Children");
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            } else if (pendingClickedView == heightView) {
                // Stores the row id, not the label, because save sends heightValue; for example, 5
                // ft picked gives "12".
                heightValue = ""+item.getId();
            } else if (pendingClickedView == weightView) {
                // Stores the kilogram id, for example "72" for 72 Kg, or "0" for the Select row.
                weightValue = ""+item.getId();
            } else if (pendingClickedView == doshamView) {
                // Only Yes keeps the details view; any other answer hides it and blanks it, so
                // empty details are saved.
                if (!item.getName().equals("Yes")) {
                    doshamDetailsView.setVisibility(View.GONE);
                    doshamDetailsView.setText("");
                } else {
                    doshamDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (pendingClickedView == occupationView) {
                // The same reset as onCreate for these two occupations, plus clearing employed-in,
                // so no stale job values are sent.
                if (item.getName().toLowerCase().equals("not working") || item.getName().toLowerCase().equals("student")) {
                    occupationDetailsLayout.setVisibility(View.GONE);
                    occupationDetailsEdit.setText("");
                    annualIncomeEdit.setText("0");
                    employedInView.setText("");
                } else {
                    occupationDetailsLayout.setVisibility(View.VISIBLE);
                }
            } else if (pendingClickedView == countryView) {
                // Choosing a country invalidates the state and the city. Their ids and texts are
                // blanked, the state list is emptied, and the same dialog reopens at once as the
                // state picker while StateLoader fills it. Any older state fetch is cancelled
                // first, so its rows cannot be appended to the new country's list.
                countryId = item.getId();
                stateId = "";
                cityId = "";
                stateOptions.clear();
                activeAdapter = new OptionAdapter(EditProfileActivity.this,stateOptions);
                optionsList.setAdapter(activeAdapter);
                pendingClickedView = stateView;
                optionsDialog.show();
                stateView.setText("");
                cityView.setText("");
                if (stateOptions.size() <= 0) {
                    if (networkChecker.isNetworkAvailable()) {
                        String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_states&country_id=" + countryId;
                        if (stateTask != null) {
                            stateTask.cancel(true);
                        }
                        stateTask = new StateLoader();
                        stateTask.execute(getUrl);
                    }
                }
                // For India the citizenship and residential status are blanked, so they have to be
                // picked again after the change.
                if (!item.getName().trim().toLowerCase().equals("india")) {
                    citizenshipLayout.setVisibility(View.VISIBLE);
                } else {
                    citizenshipLayout.setVisibility(View.VISIBLE);
                    residentialStatusLayout.setVisibility(View.GONE);
                    citizenshipView.setText("");
                    citizenshipId = "";
                    residentialStatusView.setText("");
                }
                // This check runs last, so it decides the final visibility of the residential
                // status row. It compares the new country id with the citizenship id, which the
                // India branch above has just emptied.
                if (countryId.equals(citizenshipId)) {
                    residentialStatusLayout.setVisibility(View.GONE);
                } else {
                    residentialStatusLayout.setVisibility(View.VISIBLE);
                }
            } else if (pendingClickedView == stateView) {
                // Choosing a state invalidates the city and reopens the dialog as the city picker,
                // in the same way as the country step. An older city fetch is cancelled so its
                // rows cannot mix into the new state's list.
                stateId = item.getId();
                cityId = "";
                cityOptions.clear();
                activeAdapter = new OptionAdapter(EditProfileActivity.this,cityOptions);
                optionsList.setAdapter(activeAdapter);
                pendingClickedView = cityView;
                optionsDialog.show();
                cityView.setText("");
                if (cityOptions.size() <= 0) {
                    if (networkChecker.isNetworkAvailable()) {
                        String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_cities&state_id=" + stateId;
                        if (cityTask != null) {
                            cityTask.cancel(true);
                        }
                        cityTask = new CityLoader();
                        cityTask.execute(getUrl);
                    }
                }
            } else if (pendingClickedView == cityView) {
                // Only the id changes; the label was already written above.
                cityId = item.getId();
            } else if (pendingClickedView == citizenshipView) {
                // Citizenship is picked from the country list, so its id is a country id.
                // Residential status is asked only when that id differs from the country of
                // residence.
                citizenshipId = item.getId();
                if (countryId.equals(citizenshipId)) {
                    residentialStatusLayout.setVisibility(View.GONE);
                } else {
                    residentialStatusLayout.setVisibility(View.VISIBLE);
                }
            } else if (pendingClickedView == brothersCountView) {
                // A count whose label trims to empty, which is the Select row, is treated like
                // None. The married row is hidden and its text cleared, so a stale value is not
                // saved.
                if ((item.getName().trim().length() > 0) && !(item.getName().equalsIgnoreCase("none"))) {
                    brothersMarriedLayout.setVisibility(View.VISIBLE);
                } else {
                    brothersMarriedLayout.setVisibility(View.GONE);
                    brothersMarriedView.setText("");
                }
            } else if (pendingClickedView == sistersCountView) {
                if ((item.getName().trim().length() > 0) && !(item.getName().equalsIgnoreCase("none"))) {
                    sistersMarriedLayout.setVisibility(View.VISIBLE);
                } else {
                    sistersMarriedLayout.setVisibility(View.GONE);
                    sistersMarriedView.setText("");
                }
            } else if (pendingClickedView == ancestralOriginView) {
                // Only the exact label Others opens the free-text origin row; other choices clear
                // what was typed.
                if (item.getName().equals("Others")) {
                    ancestralOriginLayout.setVisibility(View.VISIBLE);
                } else {
                    ancestralOriginLayout.setVisibility(View.GONE);
                    ancestralOriginEdit.setText("");
                }
            } else if (pendingClickedView == casteView) {
                // Choosing a caste invalidates the sub-caste. The list is emptied, the dialog
                // reopens as the sub-caste picker, and a fresh fetch replaces any running one. The
                // fetch's outcome also decides whether the sub-caste ends up as a picker or as
                // typed text.
                casteId = item.getId();
                subCasteOptions.clear();
                activeAdapter = new OptionAdapter(EditProfileActivity.this,subCasteOptions);
                optionsList.setAdapter(activeAdapter);
                pendingClickedView = subCasteView;
                optionsDialog.show();
                subCasteView.setText("");
                if (subCasteOptions.size() <= 0) {
                    if (networkChecker.isNetworkAvailable()) {
                        String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_subcastes&caste_id=" + casteId;
                        if (subCasteTask != null) {
                            subCasteTask.cancel(true);
                        }
                        subCasteTask = new SubCasteLoader();
                        subCasteTask.execute(getUrl);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View target) {
        // Each picker branch follows one pattern. It wraps the field's list in a new adapter,
        // makes it activeAdapter so the search and the loaders use it, records the view in
        // pendingClickedView for onItemClick, and then shows the shared dialog.
        OptionAdapter adapter;
        CheckableOptionAdapter checkableoptionAdapter;
        Dialog dialog;

        if(target == profileForView) {
            adapter = new OptionAdapter(EditProfileActivity.this,profileForOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == dobView) {
            // Writes the picked year, month and day into calendar, leaving its time of day, and
            // relabels the view with the new age. The picker opens on the date already held in
            // calendar.
            dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selYear, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR,selYear);
                    calendar.set(Calendar.MONTH,monthOfYear);
                    calendar.set(Calendar.DATE,dayOfMonth);
                    dobView.setText(""+AppUtils.differenceYmd(new Date(calendar.getTimeInMillis()))[0]
                            +" Years / "
                            +dayOfMonth+"-"+(monthOfYear+1)+"-"+selYear);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The latest selectable day is today moved back 18 years for a Female member and 21
            // years otherwise, so a younger birth date cannot be picked. gender must be set, which
            // only the basic details branch of onCreate does.
            Calendar calendar2 = Calendar.getInstance();
            if(gender.equals("Female"))
                calendar2.set(Calendar.YEAR, calendar2.get(Calendar.YEAR)-18);
            else
                calendar2.set(Calendar.YEAR, calendar2.get(Calendar.YEAR)-21);
            ((DatePickerDialog)dialog).getDatePicker().setMaxDate(calendar2.getTimeInMillis());
            dialog.show();
        } else if(target == heightView) {
            adapter = new OptionAdapter(EditProfileActivity.this,heightOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == weightView) {
            adapter = new OptionAdapter(EditProfileActivity.this,weightOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == maritalStatusView) {
            adapter = new OptionAdapter(EditProfileActivity.this,maritalStatusOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == childrenView) {
            adapter = new OptionAdapter(EditProfileActivity.this,childrenOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == bodyTypeView) {
            adapter = new OptionAdapter(EditProfileActivity.this,bodyTypeOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == complexionView) {
            adapter = new OptionAdapter(EditProfileActivity.this,complexionOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == physicalStatusView) {
            adapter = new OptionAdapter(EditProfileActivity.this,physicalStatusOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == motherTongueView) {
            adapter = new OptionAdapter(EditProfileActivity.this,motherTongueOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == eatingHabitsView) {
            adapter = new OptionAdapter(EditProfileActivity.this,dietOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == drinkingHabitsView) {
            adapter = new OptionAdapter(EditProfileActivity.this,drinkingOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == smokingHabitsView) {
            adapter = new OptionAdapter(EditProfileActivity.this,smokingOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == starView) {
            adapter = new OptionAdapter(EditProfileActivity.this,nakshatraOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == raasiView) {
            adapter = new OptionAdapter(EditProfileActivity.this,rasiOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == zodiacView) {
            adapter = new OptionAdapter(EditProfileActivity.this,zodiacOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == doshamView) {
            adapter = new OptionAdapter(EditProfileActivity.this,doshamOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == doshamDetailsView) {
            // The checkable adapter is rebuilt over the same CheckableOption objects each time, so
            // ticks made earlier, or set from the saved details, show again. pendingClickedView is
            // not touched, because this dialog commits through its own done icon.
            checkableoptionAdapter = new CheckableOptionAdapter(EditProfileActivity.this,doshamDetailOptions);
            activeCheckableAdapter = checkableoptionAdapter;
            checkableList.setAdapter(checkableoptionAdapter);
            dialog = checkableOptionsDialog;
            dialog.show();
        } else if(target == doneImage) {
            // Joins the ticked names, in list order, into one string. With Manglik and Rahu Dosh
            // ticked, the loop builds "Manglik, Rahu Dosh, ", and the trim below removes the final
            // two characters.
            CheckableOption checkableOption;
            String selectedStr = "";
            int count = 0;
            for(int i=0; i<activeCheckableAdapter.getCount(); i++) {
                checkableOption = (CheckableOption)activeCheckableAdapter.getItem(i);
                if(checkableOption.isChecked()) {
                    selectedStr += checkableOption.getName()+", ";
                    count++;
                }
            }

            // The two characters removed are the trailing comma and space. With nothing ticked,
            // the count stays 0, the string stays empty and the details are cleared.
            if(count > 0) {
                selectedStr = selectedStr.substring(0, selectedStr.length()-2);
            }

            doshamDetailsView.setText(""+selectedStr);
            checkableOptionsDialog.dismiss();
        } else if(target == educationView) {
            adapter = new OptionAdapter(EditProfileActivity.this,educationOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == occupationView) {
            adapter = new OptionAdapter(EditProfileActivity.this,occupationOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == employedInView) {
            adapter = new OptionAdapter(EditProfileActivity.this,employedInOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == countryView) {
            // The dialog opens even while countryOptions is still empty, and the fetch starts only
            // for an empty list. Countries are therefore loaded once per screen and reused by the
            // citizenship picker, which reads the same list.
            adapter = new OptionAdapter(EditProfileActivity.this,countryOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();

            if (countryOptions.size() <= 0) {
                if (networkChecker.isNetworkAvailable()) {
                    String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_countries";
                    if (countryTask != null) {
                        countryTask.cancel(true);
                    }
                    countryTask = new CountryLoader();
                    countryTask.execute(getUrl);
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(target == stateView) {
            // States are requested for the current countryId, which is either the saved one or the
            // last one picked. A list already loaded for that country is reused without a request.
            adapter = new OptionAdapter(EditProfileActivity.this,stateOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();

            if (stateOptions.size() <= 0) {
                if (networkChecker.isNetworkAvailable()) {
                    String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_states&country_id=" + countryId;
                    if (stateTask != null) {
                        stateTask.cancel(true);
                    }
                    stateTask = new StateLoader();
                    stateTask.execute(getUrl);
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(target == cityView) {
            // Cities are requested for the current stateId. A state picked in the cascade has
            // already started this fetch, so this branch usually finds the list filled.
            adapter = new OptionAdapter(EditProfileActivity.this,cityOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();

            if (cityOptions.size() <= 0) {
                if (networkChecker.isNetworkAvailable()) {
                    String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_cities&state_id=" + stateId;
                    if (cityTask != null) {
                        cityTask.cancel(true);
                    }
                    cityTask = new CityLoader();
                    cityTask.execute(getUrl);
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(target == citizenshipView) {
            // The citizenship picker shows the country list, and its choice is stored as a country
            // id in onItemClick.
            adapter = new OptionAdapter(EditProfileActivity.this,countryOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();

            if (countryOptions.size() <= 0) {
                if (networkChecker.isNetworkAvailable()) {
                    String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_countries";
                    if (countryTask != null) {
                        countryTask.cancel(true);
                    }
                    countryTask = new CountryLoader();
                    countryTask.execute(getUrl);
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(target == residentialStatusView) {
            // Residential status draws on the residency list (permanent resident, work permit and
            // so on), not on the country list.
            adapter = new OptionAdapter(EditProfileActivity.this,citizenshipOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == familyValuesView) {
            adapter = new OptionAdapter(EditProfileActivity.this,familyValuesOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == familyTypeView) {
            adapter = new OptionAdapter(EditProfileActivity.this,familyTypeOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == familyStatusView) {
            adapter = new OptionAdapter(EditProfileActivity.this,familyStatusOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == fathersOccupationView) {
            // The father's and mother's pickers share one list but write to different views
            // through pendingClickedView.
            adapter = new OptionAdapter(EditProfileActivity.this,parentOccupationOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == mothersOccupationView) {
            adapter = new OptionAdapter(EditProfileActivity.this,parentOccupationOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == brothersCountView) {
            adapter = new OptionAdapter(EditProfileActivity.this,brothersCountOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == brothersMarriedView) {
            adapter = new OptionAdapter(EditProfileActivity.this,sistersCountOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == sistersCountView) {
            // Draws on the brothers list, which has the same rows as the sisters list.
            adapter = new OptionAdapter(EditProfileActivity.this,brothersCountOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == sistersMarriedView) {
            adapter = new OptionAdapter(EditProfileActivity.this,sistersCountOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == ancestralOriginView) {
            adapter = new OptionAdapter(EditProfileActivity.this,ancestralOriginOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();
        } else if(target == casteView) {
            adapter = new OptionAdapter(EditProfileActivity.this,casteOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();

            // The caste list is always requested for the Hindu religion, whatever the religion
            // view shows. Starting a caste fetch also empties the sub-caste list, so the next
            // sub-caste request matches whichever caste is picked.
            if (casteOptions.size() <= 0) {
                if (networkChecker.isNetworkAvailable()) {
                    String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_castes&caste_religion=Hindu";
                    if (casteTask != null) {
                        casteTask.cancel(true);
                    }
                    casteTask = new CasteLoader();
                    casteTask.execute(getUrl);
                    subCasteOptions.clear();
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(target == subCasteView) {
            adapter = new OptionAdapter(EditProfileActivity.this,subCasteOptions);
            activeAdapter = adapter;
            optionsList.setAdapter(adapter);
            pendingClickedView = target;
            dialog = optionsDialog;
            dialog.show();

            if (subCasteOptions.size() <= 0) {
                if (networkChecker.isNetworkAvailable()) {
                    String getUrl = "" + AppUtils.actsUrlVersioned + "action=get_all_subcastes&caste_id=" + casteId;
                    if (subCasteTask != null) {
                        subCasteTask.cancel(true);
                    }
                    subCasteTask = new SubCasteLoader();
                    subCasteTask.execute(getUrl);
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(target == saveButton) {
            // The about text must have at least 50 characters after trimming. With 49, an error is
            // shown and nothing is sent; with 50, the handler goes on to the network check. The
            // text is URL-encoded as UTF-8 into a GET query.
            if (sectionType.equals("few_words_about")) {
                String	aboutStr = aboutEdit.getText().toString();

                if(aboutStr.trim().length() <= 0) {
                    aboutEdit.requestFocus();
                    aboutEdit.setError("Enter about member");
                } else {
                    aboutEdit.setError(null);
                    if (aboutStr.trim().length() < 50) {
                        aboutEdit.setError("Enter min 50 characters about member");
                        aboutEdit.requestFocus();
                    } else {
                        aboutEdit.setError(null);
                        if(networkChecker.isNetworkAvailable()) {
                            try {
                                String getUrl = "" + AppUtils.actsUrlVersioned + "action=update_member_about&member_about="
                                        + URLEncoder.encode(aboutStr, "utf-8")
                                        + "&member_id=" + session.getMemberId();
                                saveTask = new ProfileSaveTask();
                                saveTask.execute(getUrl);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (sectionType.equals("basic_details")) {
                String profileForStr, nameStr, heightStr, weightStr, maritalStatusStr, childrenStr,
                        motherTongueStr, childrenLivingWithStr, bodyTypeStr, complexionStr, physicalStatusStr,
                        eatingHabitsStr, drinkingHabitsStr, smokingHabitsStr;

                profileForStr = profileForView.getText().toString();
                nameStr = nameEdit.getText().toString();
                // dobMillis is refreshed from calendar, so the date picked in the dialog is what
                // gets saved, not the value read in onCreate.
                dobMillis = ""+calendar.getTimeInMillis();
                heightStr = heightValue;
                weightStr = weightValue;
                maritalStatusStr = maritalStatusView.getText().toString();
                childrenStr = childrenView.getText().toString();
                motherTongueStr = motherTongueView.getText().toString();
                // Only a checked No sends "No"; a checked Yes, or neither button checked, sends
                // "Yes".
                childrenLivingWithStr = childrenLivingWithNoRadio.isChecked() ? "No": "Yes";
                bodyTypeStr = bodyTypeView.getText().toString();
                complexionStr = complexionView.getText().toString();
                physicalStatusStr = physicalStatusView.getText().toString();
                eatingHabitsStr = eatingHabitsView.getText().toString();
                drinkingHabitsStr = drinkingHabitsView.getText().toString();
                smokingHabitsStr = smokingHabitsView.getText().toString();

                // Name is the only required field here; every picker value is sent as shown,
                // including blanks.
                if(nameStr.trim().length() <= 0) {
                    nameEdit.requestFocus();
                    nameEdit.setError("Enter name");
                } else {
                    if (networkChecker.isNetworkAvailable()) {
                        try {
                            String getUrl = AppUtils.actsUrlVersioned
                                    + "action=update_member_basic_details"
                                    + "&member_profile_for=" + URLEncoder.encode(profileForStr, "utf-8")
                                    + "&member_name=" + URLEncoder.encode(nameStr, "utf-8")
                                    + "&member_dob=" + URLEncoder.encode(dobMillis, "utf-8")
                                    + "&member_height=" + URLEncoder.encode(heightStr, "utf-8")
                                    + "&member_weight=" + URLEncoder.encode(weightStr, "utf-8")
                                    + "&member_marital_status=" + URLEncoder.encode(maritalStatusStr, "utf-8")
                                    + "&member_children=" + URLEncoder.encode(childrenStr, "utf-8")
                                    + "&member_children_livingwith=" + URLEncoder.encode(childrenLivingWithStr, "utf-8")
                                    + "&member_body_type=" + URLEncoder.encode(bodyTypeStr, "utf-8")
                                    + "&member_complexion=" + URLEncoder.encode(complexionStr, "utf-8")
                                    + "&member_physical_status=" + URLEncoder.encode(physicalStatusStr, "utf-8")
                                    + "&member_mother_tongue=" + URLEncoder.encode(motherTongueStr, "utf-8")
                                    + "&member_eating_habits=" + URLEncoder.encode(eatingHabitsStr, "utf-8")
                                    + "&member_drinking_habits=" + URLEncoder.encode(drinkingHabitsStr, "utf-8")
                                    + "&member_smoking_habits=" + URLEncoder.encode(smokingHabitsStr, "utf-8")
                                    + "&member_id=" + session.getMemberId();
                            saveTask = new ProfileSaveTask();
                            saveTask.execute(getUrl);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (sectionType.equals("religious_information")) {
                String religionStr, casteStr, subCasteStr, gothramStr, starStr, raasiStr, zodiacStr, doshamStr, doshamDetailsStr;

                religionStr = religionView.getText().toString();
                casteStr = casteId;

                // The sub-caste comes from whichever input SubCasteLoader left visible: typed text
                // when the server had no list, the picker's label otherwise.
                if (subCasteEdit.getVisibility() == View.VISIBLE) {
                    subCasteStr = subCasteEdit.getText().toString();
                } else {
                    subCasteStr = subCasteView.getText().toString();
                }

                gothramStr = gothramEdit.getText().toString();
                starStr = starView.getText().toString();
                raasiStr = raasiView.getText().toString();
                zodiacStr = zodiacView.getText().toString();
                doshamStr = doshamView.getText().toString();
                doshamDetailsStr = doshamDetailsView.getText().toString();

                // The sub-caste is required only in typed mode. A blank picker value is sent
                // as-is, and the caste goes as casteId.
                if ((subCasteEdit.getVisibility() == View.VISIBLE) && (subCasteStr.trim().length() <= 0)) {
                    subCasteEdit.setError("Enter subcaste");
                    subCasteEdit.requestFocus();
                } else {
                    subCasteEdit.setError(null);
                    if (networkChecker.isNetworkAvailable()) {
                        try {
                            String getUrl = AppUtils.actsUrlVersioned + "action=update_member_religious_information"
                                    + "&member_religion=" + URLEncoder.encode(religionStr, "utf-8")
                                    + "&member_caste=" + URLEncoder.encode(casteStr, "utf-8")
                                    + "&member_subcaste=" + URLEncoder.encode(subCasteStr, "utf-8")
                                    + "&member_gothram=" + URLEncoder.encode(gothramStr, "utf-8")
                                    + "&member_star=" + URLEncoder.encode(starStr, "utf-8")
                                    + "&member_raasi=" + URLEncoder.encode(raasiStr, "utf-8")
                                    + "&member_zodiac=" + URLEncoder.encode(zodiacStr, "utf-8")
                                    + "&member_dosham=" + URLEncoder.encode(doshamStr, "utf-8")
                                    + "&member_dosham_details=" + URLEncoder.encode(doshamDetailsStr, "utf-8")
                                    + "&member_id=" + session.getMemberId();
                            saveTask = new ProfileSaveTask();
                            saveTask.execute(getUrl);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (sectionType.equals("professional_information")) {
                String educationStr, collegeStr, educationDetailsStr, occupationStr, occupationDetailsStr, employedInStr, annualIncomeStr;

                educationStr = educationView.getText().toString();
                collegeStr = collegeEdit.getText().toString();
                educationDetailsStr = educationDetailsEdit.getText().toString();
                occupationStr = occupationView.getText().toString();
                occupationDetailsStr = occupationDetailsEdit.getText().toString();
                employedInStr = employedInView.getText().toString();
                annualIncomeStr = annualIncomeEdit.getText().toString();

                // Occupation is required. Employed-in and annual income are required only while
                // the occupation details rows are visible, that is, for any occupation other than
                // not working or student. The first failing check gets the error and focus, and
                // the later checks are not reached.
                if(occupationStr.trim().length() <= 0) {
                    occupationView.setError("Select occupation");
                    occupationView.requestFocus();
                } else {
                    occupationView.setError(null);
                    if ((employedInStr.trim().length() <= 0) && (occupationDetailsLayout.getVisibility() == View.VISIBLE)) {
                        employedInView.setError("Select member employed in");
                        employedInView.requestFocus();
                    } else {
                        employedInView.setError(null);
                        if ((annualIncomeStr.trim().length() <= 0) && (occupationDetailsLayout.getVisibility() == View.VISIBLE)) {
                            annualIncomeEdit.requestFocus();
                            annualIncomeEdit.setError("Enter annual income");
                        } else {
                            annualIncomeEdit.setError(null);
                            if (networkChecker.isNetworkAvailable()) {
                                try {
                                    String getUrl = AppUtils.actsUrlVersioned
                                            + "action=update_member_professional_information"
                                            + "&member_education=" + URLEncoder.encode(educationStr, "utf-8")
                                            + "&member_college_institution=" + URLEncoder.encode(collegeStr, "utf-8")
                                            + "&member_education_details=" + URLEncoder.encode(educationDetailsStr, "utf-8")
                                            + "&member_occupation=" + URLEncoder.encode(occupationStr, "utf-8")
                                            + "&member_occupation_details=" + URLEncoder.encode(occupationDetailsStr, "utf-8")
                                            + "&member_employed_in=" + URLEncoder.encode(employedInStr, "utf-8")
                                            + "&member_annual_income=" + URLEncoder.encode(annualIncomeStr, "utf-8")
                                            + "&member_id=" + session.getMemberId();
                                    saveTask = new ProfileSaveTask();
                                    saveTask.execute(getUrl);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else if (sectionType.equals("location")) {
                String residentialStatusStr;

                residentialStatusStr = residentialStatusView.getText().toString();

                // The residential status is required only while its row is visible. Location
                // fields are sent as ids, so a country changed without picking a state sends an
                // empty state id.
                if((residentialStatusLayout.getVisibility() == View.VISIBLE) && (residentialStatusStr.trim().length() <= 0)) {
                    residentialStatusView.requestFocus();
                    residentialStatusView.setError("Select residential status");
                } else {
                    if (networkChecker.isNetworkAvailable()) {
                        try {
                            String getUrl = AppUtils.actsUrlVersioned
                                    + "action=update_member_location"
                                    + "&member_country=" + URLEncoder.encode(countryId, "utf-8")
                                    + "&member_state=" + URLEncoder.encode(stateId, "utf-8")
                                    + "&member_city=" + URLEncoder.encode(cityId, "utf-8")
                                    + "&member_citizenship=" + URLEncoder.encode(citizenshipId, "utf-8")
                                    + "&member_residential_status=" + URLEncoder.encode(residentialStatusStr, "utf-8")
                                    + "&member_id=" + session.getMemberId();
                            saveTask = new ProfileSaveTask();
                            saveTask.execute(getUrl);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (sectionType.equals("family_details")) {
                String familyValuesStr, familyTypeStr, familyStatusStr, fathersOccupationStr,
                        mothersOccupationStr, brothersCountStr, sistersCountStr, brothersMarriedStr,
                        sistersMarriedStr, ancestralOriginStr, ancestralOriginDetailsStr;

                familyValuesStr = familyValuesView.getText().toString();
                familyTypeStr = familyTypeView.getText().toString();
                familyStatusStr = familyStatusView.getText().toString();
                fathersOccupationStr = fathersOccupationView.getText().toString();
                mothersOccupationStr = mothersOccupationView.getText().toString();
                brothersCountStr = brothersCountView.getText().toString();
                brothersMarriedStr = brothersMarriedView.getText().toString();
                sistersCountStr = sistersCountView.getText().toString();
                sistersMarriedStr = sistersMarriedView.getText().toString();
                ancestralOriginStr = ancestralOriginView.getText().toString();
                ancestralOriginDetailsStr = ancestralOriginEdit.getText().toString();

                // An ancestral origin is required. The Select row has an empty label and cannot be
                // picked, so a blank value means nothing was ever chosen. The details text is
                // required only while the Others row is visible.
                if(ancestralOriginStr.trim().length() <= 0) {
                    ancestralOriginView.requestFocus();
                    ancestralOriginView.setError("Select ancestral origin");
                } else {
                    if((ancestralOriginLayout.getVisibility() == View.VISIBLE) && (ancestralOriginDetailsStr.trim().length() <= 0)) {
                        ancestralOriginEdit.requestFocus();
                        ancestralOriginEdit.setError("Enter ancestral origin");
                    } else {
                        if (networkChecker.isNetworkAvailable()) {
                            try {
                                String getUrl = AppUtils.actsUrlVersioned
                                        + "action=update_member_family_details"
                                        + "&member_family_values=" + URLEncoder.encode(familyValuesStr, "utf-8")
                                        + "&member_family_type=" + URLEncoder.encode(familyTypeStr, "utf-8")
                                        + "&member_family_status=" + URLEncoder.encode(familyStatusStr, "utf-8")
                                        + "&member_fathers_occupation=" + URLEncoder.encode(fathersOccupationStr, "utf-8")
                                        + "&member_mothers_occupation=" + URLEncoder.encode(mothersOccupationStr, "utf-8")
                                        + "&member_brothers=" + URLEncoder.encode(brothersCountStr, "utf-8")
                                        + "&member_brothers_married=" + URLEncoder.encode(brothersMarriedStr, "utf-8")
                                        + "&member_sisters=" + URLEncoder.encode(sistersCountStr, "utf-8")
                                        + "&member_sisters_married=" + URLEncoder.encode(sistersMarriedStr, "utf-8")
                                        + "&member_ancestral_origin=" + URLEncoder.encode(ancestralOriginStr, "utf-8")
                                        + "&member_ancestral_origin_details=" + URLEncoder.encode(ancestralOriginDetailsStr, "utf-8")
                                        + "&member_id=" + session.getMemberId();
                                saveTask = new ProfileSaveTask();
                                saveTask.execute(getUrl);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (sectionType.equals("about_family")) {
                String aboutFamilyStr;

                aboutFamilyStr = aboutFamilyEdit.getText().toString();
                // No check is made here; an empty about-family text is sent as an empty parameter.
                if (networkChecker.isNetworkAvailable()) {
                    try {
                        String getUrl = AppUtils.actsUrlVersioned + "action=update_member_about_family&member_about_family="
                                + URLEncoder.encode(aboutFamilyStr, "utf-8")
                                + "&member_id=" + session.getMemberId();
                        saveTask = new ProfileSaveTask();
                        saveTask.execute(getUrl);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
	
    /**
     * Sends one update URL built by onClick and handles the server's JSON answer on the main
     * thread. The running save is tracked in saveTask, which onDestroy and the progress dialog's
     * cancel listener use.
     */
    class ProfileSaveTask extends AsyncTask {
        /**
         * Created in onPreExecute, so it exists only after the task has been executed.
         */
        Dialog progressDialog;

        /**
         * Called from doInBackground, off the main thread. It returns the raw response text, which
         * handleResponse treats as absent when null or blank.
         */
        protected String requestData(String... url){
            return apiClient.get(url[0]);
        }

        protected void handleResponse(String responseStr) {
            super.onPostExecute(responseStr);
            progressDialog.dismiss();
            // A null or blank answer means no response. Text that is not a JSON object with a
            // "result" key ends in the JSONException handler with the same message, and the
            // screen stays open.
            if (responseStr != null && responseStr.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    // Only a result of exactly "true" closes the screen, reporting RESULT_OK with
                    // an empty intent. Any other result only dismisses the progress dialog and
                    // leaves the form as it was.
                    if (jObject.getString("result").equals("true")) {
                        Toast.makeText(EditProfileActivity.this, "Profile successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditProfileActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(EditProfileActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * AsyncTask is used raw, so the URL arrives as the first Object parameter and is cast back
         * to a String. The returned String reaches onPostExecute on the main thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A title-less dialog with a fixed message. Touches outside it are ignored, but the
            // back key cancels it and so fires the listener below.
            progressDialog = new Dialog(EditProfileActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView progressTxt = (TextView)progressDialog.findViewById(R.id.tvTextMessage);
            progressTxt.setText("Saving details");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // saveTask already refers to this task here. The field is assigned before
                    // execute, and onPreExecute runs inside execute. Cancelling means
                    // onPostExecute never runs, so the dialog closes through the cancel and the
                    // screen stays open.
                    saveTask.cancel(true);
                }
            });
            progressDialog.show();
        }

    }
	
    /**
     * Loads all countries for both the country and the citizenship pickers. Rows are appended
     * without clearing, and the callers start it only while the list is empty.
     */
    class CountryLoader extends AsyncTask {

        protected String requestData(String... url) {
            return apiClient.get(url[0]);
        }

        protected void handleResponse(String responseStr) {
            super.onPostExecute(responseStr);
            if (responseStr != null && responseStr.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    if (jObject.getString("result").equals("true")) {
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            String optionId = dataObj.getString("country_id");
                            String optionName = dataObj.getString("country_name");

                            countryOptions.add(new OptionItem(optionId, "", optionName));
                        }
                        // Notifies whichever adapter is active; the shown list updates only while
                        // it wraps countryOptions, as it does when the country or citizenship
                        // picker is open. Blank answers, parse errors and non-true results leave
                        // the list empty, so the next click tries again.
                        activeAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }
	
    /**
     * Appends the states of countryId to stateOptions and calls notifyDataSetChanged on the active
     * adapter, which the cascade set to wrap this list.
     */
    class StateLoader extends AsyncTask {

        protected String requestData(String... url) {
            return apiClient.get(url[0]);
        }

        protected void handleResponse(String responseStr) {
            super.onPostExecute(responseStr);
            if (responseStr != null && responseStr.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    if (jObject.getString("result").equals("true")) {
                        // The state row is revealed only on a true answer; any state row shown
                        // before stays as it was otherwise.
                        stateLayout.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            String optionId = dataObj.getString("state_id");
                            String optionName = dataObj.getString("state_name");

                            stateOptions.add(new OptionItem(optionId, "", optionName));
                        }
                        activeAdapter.notifyDataSetChanged();
                    } else {
                        // Any result other than true is treated as no states. States and cities
                        // are cleared, the picker is closed and both texts are blanked, so no
                        // stale id-less name remains on screen.
                        stateOptions.clear();
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        stateView.setText("");
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }
	
    /**
     * Appends the cities of stateId to cityOptions and reveals the city row. A non-true answer
     * clears the cities, closes the picker and blanks the city text.
     */
    class CityLoader extends AsyncTask {

        protected String requestData(String... url) {
            return apiClient.get(url[0]);
        }

        protected void handleResponse(String responseStr) {
            super.onPostExecute(responseStr);
            if (responseStr != null && responseStr.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    if (jObject.getString("result").equals("true")) {
                        cityLayout.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            String optionId = dataObj.getString("city_id");
                            String optionName = dataObj.getString("city_name");

                            cityOptions.add(new OptionItem(optionId, "", optionName));
                        }
                        activeAdapter.notifyDataSetChanged();
                        // A true answer with an empty array hides the city row again; for example,
                        // a state with 0 cities leaves no city picker.
                        if(jsonArray.length() <= 0) {
                            cityLayout.setVisibility(View.GONE);
                        }
                    } else {
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }	

    /**
     * Fills the caste picker for the Hindu religion. Only a true answer changes the list.
     */
    class CasteLoader extends AsyncTask {

        protected String requestData(String... url) {
            return apiClient.get(url[0]);
        }

        protected void handleResponse(String responseStr) {
            super.onPostExecute(responseStr);
            if (responseStr != null && responseStr.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    if (jObject.getString("result").equals("true")) {
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        // Unlike the other loaders, this one clears before appending, so a
                        // repeated fetch replaces the castes instead of duplicating them.
                        casteOptions.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            String optionId = dataObj.getString("caste_id");
                            String optionName = dataObj.getString("caste_name");

                            casteOptions.add(new OptionItem(optionId, "", optionName));
                        }
                        activeAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }

    /**
     * Decides how the sub-caste is entered. A true answer switches to the picker, and anything
     * else switches to the free-text field. The religious save reads whichever of the two is
     * visible, so this choice also decides which value is sent.
     */
    class SubCasteLoader extends AsyncTask {

        protected String requestData(String... url) {
            return apiClient.get(url[0]);
        }

        protected void handleResponse(String responseStr) {
            super.onPostExecute(responseStr);
            if (responseStr != null && responseStr.trim().length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    if (jObject.getString("result").equals("true")) {
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            String optionId = dataObj.getString("subcaste_id");
                            String optionName = dataObj.getString("subcaste_name");

                            subCasteOptions.add(new OptionItem(optionId, "", optionName));
                        }
                        activeAdapter.notifyDataSetChanged();
                        // Even a true answer with no rows switches to the picker, which then has
                        // nothing to pick.
                        subCasteEdit.setVisibility(View.GONE);
                        subCasteView.setVisibility(View.VISIBLE);
                    } else {
                        // A non-true answer empties the list, closes the dialog if it is open and
                        // blanks the picker text, so no sub-caste from the previous caste remains.
                        subCasteOptions.clear();
                        optionsDialog.dismiss();
                        subCasteView.setText("");
                        subCasteEdit.setVisibility(View.VISIBLE);
                        subCasteView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }

}
