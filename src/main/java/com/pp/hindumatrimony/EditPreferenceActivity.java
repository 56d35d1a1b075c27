/*
 * Lets a member edit one group of partner preferences and send it to the server. The group is
 * chosen by the "type" intent extra. onCreate shows that group's section, fills its views from
 * intent extras, builds the fixed option lists and ticks the entries that match the text already
 * shown. onClick opens a shared dialog for the tapped view. A single-choice dialog returns its
 * pick through onItemClick; a checkable dialog returns its ticks through the done icon, and
 * pendingView records which view gets the result. The caste, country, state, city and citizenship
 * lists start empty and are filled by AsyncTasks the first time their dialog opens. The save
 * button validates the visible section and runs SavePreferenceTask, which finishes the activity
 * with RESULT_OK when the server answers "true".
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener object serves every picker view, the done icon, the save button and the
 * single-choice list. onClick and onItemClick therefore decide what to do by comparing the view
 * with the fields below, in a fixed order. A view that is not matched returns without opening
 * anything.
 */
public class EditPreferenceActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Five section containers. onCreate makes only the one named by prefType visible. The views of
     * the other sections stay bound and are still filled by markSelectedOptions, but the save
     * branch for the current prefType reads and validates only its own section.
     */
    LinearLayout basicLayout;
    LinearLayout religiousLayout;
    LinearLayout professionalLayout;
    LinearLayout locationLayout;
    LinearLayout lookingForLayout;

    /**
     * Read-only pickers whose text is the value the member sees. For single-choice fields the text
     * is one option name. For checkable fields it is the ticked names joined with ", ". That is
     * the format markSelectedOptions splits on and the format most save requests send as is.
     */
    TextView ageFromView;
    TextView ageToView;
    TextView heightFromView;
    TextView heightToView;
    TextView maritalStatusView;
    TextView physicalStatusView;
    TextView eatingHabitsView;
    TextView drinkingHabitsView;
    TextView smokingHabitsView;
    TextView religionView;
    TextView casteView;
    TextView motherTongueView;
    TextView gothramView;
    TextView starView;
    TextView manglikView;
    TextView educationView;
    TextView occupationView;
    /**
     * Income bounds are typed by hand rather than picked from a dialog. onClick has no branch for
     * them, so their listeners fall through to the final else and do nothing. The professional
     * save rewrites blank or "Any" values before sending.
     */
    EditText annualIncomeFromView;
    EditText annualIncomeToView;
    TextView countryView;
    TextView stateView;
    TextView cityView;
    TextView citizenshipView;
    TextView residentialStatusView;
    /**
     * Free text for the looking-for section. It is sent without validation, so an empty value is
     * posted as an empty parameter.
     */
    EditText lookingForView;

    Button saveButton;

    /**
     * One HTTP client is shared by every fetch and save task. Each task's request method passes
     * only the first URL of its argument array to get, so callers always build a one-element
     * array.
     */
    HttpClient httpRequester = new HttpClient();

    /**
     * Backing lists for the pickers. populateOptions fills the fixed lists once. Caste, country,
     * state, city and citizenship start empty and are filled only by the fetch tasks. onClick
     * treats an empty list as the sign that a fetch is still needed.
     */
    ArrayList ageOptions = new ArrayList();
    /**
     * The to-lists are cleared and rebuilt on every tap of the matching to view, starting from the
     * current from value. The to choice therefore cannot be below the from choice.
     */
    ArrayList toAgeOptions = new ArrayList();
    ArrayList heightOptions = new ArrayList();
    ArrayList toHeightOptions = new ArrayList();
    ArrayList maritalStatusOptions = new ArrayList();
    ArrayList physicalStatusOptions = new ArrayList();
    ArrayList eatingHabitOptions = new ArrayList();
    ArrayList drinkingHabitOptions = new ArrayList();
    ArrayList smokingHabitOptions = new ArrayList();
    ArrayList religionOptions = new ArrayList();
    ArrayList casteOptions = new ArrayList();
    ArrayList motherTongueOptions = new ArrayList();
    ArrayList starOptions = new ArrayList();
    ArrayList manglikOptions = new ArrayList();
    ArrayList educationOptions = new ArrayList();
    ArrayList occupationOptions = new ArrayList();
    ArrayList countryOptions = new ArrayList();
    ArrayList stateOptions = new ArrayList();
    ArrayList cityOptions = new ArrayList();
    ArrayList citizenshipOptions = new ArrayList();
    ArrayList residentialStatusOptions = new ArrayList();
    /**
     * Backing lists for the search adapters. They are refilled from the adapter that is currently
     * shown each time the search text changes.
     */
    ArrayList filteredSingleList = new ArrayList();
    ArrayList filteredCheckableList = new ArrayList();

    /**
     * Section selector taken from the "type" extra. onCreate and the save branch compare it with
     * the same five literal strings. Any other value shows no section and makes save do nothing
     * but return.
     */
    String prefType = "";
    /**
     * Height codes are sent to the server in place of the display text. Each code is the id of a
     * heightOptions entry, and "-1" means Any. onCreate sets them from extras, and onItemClick
     * updates them when a height row is picked.
     */
    String heightFromCode = "-1";
    String heightToCode = "-1";
    /**
     * Comma-separated id lists with no trailing comma, rebuilt by the done icon from the ticked
     * options. The fetch tasks split them to re-tick saved choices. countryIds and stateIds also
     * become the query parameters for the state and city fetches. casteIds is "Any" when nothing
     * was saved, while the location ids are "" in that case.
     */
    String casteIds = "";
    String countryIds = "";
    String stateIds = "";
    String cityIds = "";
    String citizenshipIds = "";
    /**
     * Raw extras as received. The json fields are parsed only in onCreate to build the shown text
     * and the id strings.
     */
    String religionValue;
    String casteJson;
    String countryJson;
    String stateJson;
    String cityJson;
    String citizenshipJson;

    /**
     * singleAdapter and checkableAdapter always wrap the list of the dialog that was opened last.
     * The search watchers filter from them, and the done icon reads ticks from checkableAdapter.
     * The filtered adapters are created once and refilled on each keystroke.
     */
    OptionAdapter singleAdapter;
    OptionAdapter filteredSingleAdapter;
    CheckableOptionAdapter checkableAdapter;
    CheckableOptionAdapter filteredCheckableAdapter;

    /**
     * Both dialogs are created once in onCreate and reused for every picker. Only their adapters
     * and pendingView change between openings.
     */
    Dialog singleDialog;
    Dialog checkableDialog;
    ListView singleList;
    ListView checkableList;
    EditText singleSearch;
    EditText checkableSearch;
    ImageView doneButton;

    /**
     * Created at the end of onCreate. Every network path calls connectivity before building a URL,
     * and every save URL reads the member id from memberSession.
     */
    MatrimonyDatabase memberSession;
    NetworkChecker connectivity;

    /**
     * The view that opened the current dialog. The done icon and onItemClick cast it to TextView
     * and write the result into it, and then compare it with the field views to update the codes
     * and ids tied to it.
     */
    View pendingView;

    /**
     * Kept so that a new fetch of the same kind can cancel the one still running, and so that
     * onDestroy and the progress dialog's cancel listener can stop a save.
     */
    AsyncTask casteTask;
    AsyncTask countryTask;
    AsyncTask stateTask;
    AsyncTask cityTask;
    AsyncTask saveTask;

    /**
     * Fills the fixed option lists. It adds without clearing, so it must run once. onCreate calls
     * it before markSelectedOptions because marking searches these lists. In each CheckableOption
     * and OptionItem the first argument is the id and the third is the name that is shown and
     * matched.
     */
    public void populateOptions(){
        // Populate age options
        ageOptions.add(new OptionItem("0","Select",""));
        // Ages 18 to 49 are added, with id and name both equal to the number. For example, i = 30
        // adds id "30" and name "30". The age save can send the display text because it is the
        // same as the id.
        for(int i = 18; i < 50; i++){
            ageOptions.add(new OptionItem(""+i,"",""+i));
        }
        // Populate height options
        heightOptions.add(new OptionItem("-1","","Any"));
        // Height codes count whole inches above 4 ft. For example, code 13 is 4 ft plus 13 in,
        // shown as "5 ft 1 in". Each entry sits at list index code + 1 because "Any" (code -1) is
        // at index 0. The height-to loop in onClick depends on that offset.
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
        // Populate marital status options
        maritalStatusOptions.add(new CheckableOption("","","Any",false));
        // The marital status options have empty ids. The done icon still builds an id string from
        // them, but the basic save sends the display names, so only the names matter for these
        // lists.
        maritalStatusOptions.add(new CheckableOption("","","Never married",false));
        maritalStatusOptions.add(new CheckableOption("","","Widowed",false));
        maritalStatusOptions.add(new CheckableOption("","","Divorced",false));
        maritalStatusOptions.add(new CheckableOption("","","Awaiting divorce",false));
        // Populate physical status options
        physicalStatusOptions.add(new OptionItem("","","Any"));
        // Physical status is single-choice. onItemClick writes the picked name into
        // physicalStatusView, and the save sends that text.
        physicalStatusOptions.add(new OptionItem("","","Normal"));
        physicalStatusOptions.add(new OptionItem("","","Physically Challenged"));
        // Populate eating habits options
        eatingHabitOptions.add(new CheckableOption("","","Any", false));
        // The habit lists begin with an "Any" row that is an ordinary checkable option. Ticking it
        // together with other rows sends all of the ticked names joined together.
        eatingHabitOptions.add(new CheckableOption("","","Vegetarian", false));
        eatingHabitOptions.add(new CheckableOption("","","Non-vegetarian", false));
        eatingHabitOptions.add(new CheckableOption("","","Eggetarian", false));
        // Populate drinking habits options
        drinkingHabitOptions.add(new CheckableOption("","","Any",false));
        drinkingHabitOptions.add(new CheckableOption("","","Non drinker",false));
        drinkingHabitOptions.add(new CheckableOption("","","Light drinker",false));
        drinkingHabitOptions.add(new CheckableOption("","","Regular drinker",false));
        // Populate smoking habits options
        smokingHabitOptions.add(new CheckableOption("","","Any",false));
        smokingHabitOptions.add(new CheckableOption("","","Non smoker",false));
        smokingHabitOptions.add(new CheckableOption("","","Light smoker",false));
        smokingHabitOptions.add(new CheckableOption("","","Regular smoker",false));
        // Populate religion options
        religionOptions.add(new OptionItem("","","Hindu"));
        // The religion entries are OptionItems with names only. The displayed religion comes from
        // the member_pref_religion extra, and no click branch opens this list.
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
        // Populate mother tongue options
        motherTongueOptions.add(new CheckableOption("","","Any",false));
        // The mother tongue, star and manglik names are matched against the saved text by
        // markSelectedOptions. Spelling and letter case must match the server values apart from
        // case and surrounding spaces.
        motherTongueOptions.add(new CheckableOption("","","Bengali",false));
        motherTongueOptions.add(new CheckableOption("","","Gujrati",false));
        motherTongueOptions.add(new CheckableOption("","","Hindi",false));
        motherTongueOptions.add(new CheckableOption("","","Kannada",false));
        motherTongueOptions.add(new CheckableOption("","","Malayalam",false));
        motherTongueOptions.add(new CheckableOption("","","Marathi",false));
        motherTongueOptions.add(new CheckableOption("","","Marwari",false));
        motherTongueOptions.add(new CheckableOption("","","Oriya",false));
        motherTongueOptions.add(new CheckableOption("","","Punjabi",false));
        motherTongueOptions.add(new CheckableOption("","","Sindhi",false));
        motherTongueOptions.add(new CheckableOption("","","Tamil",false));
        motherTongueOptions.add(new CheckableOption("","","Telugu",false));
        motherTongueOptions.add(new CheckableOption("","","Urdu",false));
        // Populate stars options
        starOptions.add(new CheckableOption("","","Any",false));
        // Star names are matched by name only, ignoring case, so their order here sets only the
        // display order in the dialog.
        starOptions.add(new CheckableOption("","","Anuradha",false));
        starOptions.add(new CheckableOption("","","Ardra",false));
        starOptions.add(new CheckableOption("","","Ashlesha",false));
        starOptions.add(new CheckableOption("","","Ashwini",false));
        starOptions.add(new CheckableOption("","","Bharani",false));
        starOptions.add(new CheckableOption("","","Chitra",false));
        starOptions.add(new CheckableOption("","","Dhanista",false));
        starOptions.add(new CheckableOption("","","Hastha",false));
        starOptions.add(new CheckableOption("","","Jyesta",false));
        starOptions.add(new CheckableOption("","","Krithika",false));
        starOptions.add(new CheckableOption("","","Makha",false));
        starOptions.add(new CheckableOption("","","Moolam",false));
        starOptions.add(new CheckableOption("","","Mrigasira",false));
        starOptions.add(new CheckableOption("","","Poovabadrapada",false));
        starOptions.add(new CheckableOption("","","Poorvapalguni",false));
        starOptions.add(new CheckableOption("","","Poorvashada",false));
        starOptions.add(new CheckableOption("","","Punarvasu",false));
        starOptions.add(new CheckableOption("","","Pushya",false));
        starOptions.add(new CheckableOption("","","Revathi",false));
        starOptions.add(new CheckableOption("","","Rohini",false));
        starOptions.add(new CheckableOption("","","Shatataraka",false));
        starOptions.add(new CheckableOption("","","Shravan",false));
        starOptions.add(new CheckableOption("","","Swati",false));
        starOptions.add(new CheckableOption("","","Uttarbadrapada",false));
        starOptions.add(new CheckableOption("","","Uttarpalguni",false));
        starOptions.add(new CheckableOption("","","Uttarashada",false));
        starOptions.add(new CheckableOption("","","Vishaka",false));
        // Populate manglik options
        manglikOptions.add(new CheckableOption("","","Any",false));
        // Manglik choices are checkable like the other religious lists. Several can be ticked at
        // once and are sent joined with ", ".
        manglikOptions.add(new CheckableOption("","","Yes",false));
        manglikOptions.add(new CheckableOption("","","No",false));
        // Populate education options
        educationOptions.add(new CheckableOption("","","Any",false));
        // Rows that carry text only in the second argument and have an empty name act as group
        // headings. markSelectedOptions skips empty names for this list. The search filters never
        // keep these rows, because an empty name contains no non-empty keyword.
        educationOptions.add(new CheckableOption("","BACHELORS - ENGINEERING / COMPUTERS / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","Aeronautical Engineering",false));
        educationOptions.add(new CheckableOption("","","B.Arch",false));
        educationOptions.add(new CheckableOption("","","BCA",false));
        educationOptions.add(new CheckableOption("","","BE",false));
        educationOptions.add(new CheckableOption("","","B.Plan",false));
        educationOptions.add(new CheckableOption("","","B.Sc IT/ Computer Science",false));
        educationOptions.add(new CheckableOption("","","B.Tech",false));
        educationOptions.add(new CheckableOption("","","Other Bachelor Degree in Engineering / Computers",false));
        educationOptions.add(new CheckableOption("","","B.S.(Engineering)",false));
        educationOptions.add(new CheckableOption("","MASTERS - ENGINEERING / COMPUTERS / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","M.Arch",false));
        educationOptions.add(new CheckableOption("","","MCA",false));
        educationOptions.add(new CheckableOption("","","ME",false));
        educationOptions.add(new CheckableOption("","","M.Sc. IT / Computer Science",false));
        educationOptions.add(new CheckableOption("","","M.S.(Engg.)",false));
        educationOptions.add(new CheckableOption("","","M.Tech",false));
        educationOptions.add(new CheckableOption("","","BCA",false));
        educationOptions.add(new CheckableOption("","","PGDCA",false));
        educationOptions.add(new CheckableOption("","","Other Masters Degree in Engineering / Computers",false));
        educationOptions.add(new CheckableOption("","BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","Aviation Degree",false));
        educationOptions.add(new CheckableOption("","","B.A.",false));
        educationOptions.add(new CheckableOption("","","B.Com",false));
        educationOptions.add(new CheckableOption("","","B.Ed",false));
        educationOptions.add(new CheckableOption("","","BFA",false));
        educationOptions.add(new CheckableOption("","","BFT",false));
        educationOptions.add(new CheckableOption("","","BLIS",false));
        educationOptions.add(new CheckableOption("","","B.M.M",false));
        educationOptions.add(new CheckableOption("","","B.Sc",false));
        educationOptions.add(new CheckableOption("","","B.S.W",false));
        educationOptions.add(new CheckableOption("","","B.Phil",false));
        educationOptions.add(new CheckableOption("","","Other Bachelor Degree in Arts / Science / Commerce",false));
        educationOptions.add(new CheckableOption("","MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","M.A.",false));
        educationOptions.add(new CheckableOption("","","M.Com",false));
        educationOptions.add(new CheckableOption("","","M.Ed",false));
        educationOptions.add(new CheckableOption("","","MFA",false));
        educationOptions.add(new CheckableOption("","","MFT",false));
        educationOptions.add(new CheckableOption("","","MLIS",false));
        educationOptions.add(new CheckableOption("","","M.Sc",false));
        educationOptions.add(new CheckableOption("","","M.S.W",false));
        educationOptions.add(new CheckableOption("","","M.Phil",false));
        educationOptions.add(new CheckableOption("","","Other Master Degree in Arts / Science / Commerce",false));
        educationOptions.add(new CheckableOption("","BACHELORS - MANAGEMENT / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","BBA",false));
        educationOptions.add(new CheckableOption("","","BFM (Financial Management)",false));
        educationOptions.add(new CheckableOption("","","BHM (Hotel Management)",false));
        educationOptions.add(new CheckableOption("","","Other Bachelor Degree in Management",false));
        educationOptions.add(new CheckableOption("","MASTERS - MANAGEMENT / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","MBA",false));
        educationOptions.add(new CheckableOption("","","MFM (Financial Management",false));
        educationOptions.add(new CheckableOption("","","MHRM (Human Resource Management)",false));
        educationOptions.add(new CheckableOption("","","PGDM",false));
        educationOptions.add(new CheckableOption("","","Other Master Degree in Management",false));
        educationOptions.add(new CheckableOption("","BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","B.A.M.S",false));
        educationOptions.add(new CheckableOption("","","BDS",false));
        educationOptions.add(new CheckableOption("","","BHMS",false));
        educationOptions.add(new CheckableOption("","","BPharm",false));
        educationOptions.add(new CheckableOption("","","BPT",false));
        educationOptions.add(new CheckableOption("","","BUMS",false));
        educationOptions.add(new CheckableOption("","","BVSc",false));
        educationOptions.add(new CheckableOption("","","MBBS",false));
        educationOptions.add(new CheckableOption("","","B.Sc. Nursing",false));
        educationOptions.add(new CheckableOption("","","Other Bachelor Degree in Medicine",false));
        educationOptions.add(new CheckableOption("","MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","MDS",false));
        educationOptions.add(new CheckableOption("","","MD / MS (Medical)",false));
        educationOptions.add(new CheckableOption("","","M.Pharm",false));
        educationOptions.add(new CheckableOption("","","MPT",false));
        educationOptions.add(new CheckableOption("","","MVSc",false));
        educationOptions.add(new CheckableOption("","","Other Master Degree in Medicine",false));
        educationOptions.add(new CheckableOption("","BACHELORS - LEGAL / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","BGL",false));
        educationOptions.add(new CheckableOption("","","B.L",false));
        educationOptions.add(new CheckableOption("","","LL.B",false));
        educationOptions.add(new CheckableOption("","","Other Bachelor Degree in Legal",false));
        educationOptions.add(new CheckableOption("","MASTERS - LEGAL / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","LL.M",false));
        educationOptions.add(new CheckableOption("","","M.L",false));
        educationOptions.add(new CheckableOption("","","Other Master Degree in Legal",false));
        educationOptions.add(new CheckableOption("","FINANCE - ICWAI / CA/ CS / CFA / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","CA",false));
        educationOptions.add(new CheckableOption("","","CFA (Chartered Finance Analyst)",false));
        educationOptions.add(new CheckableOption("","","CS",false));
        educationOptions.add(new CheckableOption("","","ICWA",false));
        educationOptions.add(new CheckableOption("","","Other Degree in Finance",false));
        educationOptions.add(new CheckableOption("","SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","IAS",false));
        educationOptions.add(new CheckableOption("","","IES",false));
        educationOptions.add(new CheckableOption("","","IFS",false));
        educationOptions.add(new CheckableOption("","","IRS",false));
        educationOptions.add(new CheckableOption("","","IPS",false));
        educationOptions.add(new CheckableOption("","","Other Degree in Service",false));
        educationOptions.add(new CheckableOption("","PHD","",false));
        educationOptions.add(new CheckableOption("","","Ph.D",false));
        educationOptions.add(new CheckableOption("","DIPLOMA / OTHERS","",false));
        educationOptions.add(new CheckableOption("","","Diploma",false));
        educationOptions.add(new CheckableOption("","","Polytechnic",false));
        educationOptions.add(new CheckableOption("","","Trade School",false));
        educationOptions.add(new CheckableOption("","","Other in Diploma",false));
        educationOptions.add(new CheckableOption("","HIGHER SECONDARY / SECONDARY","",false));
        educationOptions.add(new CheckableOption("","","Higher Secondary School / High School",false));
        // Populate occupation options
        occupationOptions.add(new CheckableOption("","","Any",false));
        // Occupation uses the same heading pattern as education: uppercase group rows with empty
        // names, followed by their members. Duplicate names here are all ticked together by
        // markSelectedOptions, because matching is by name.
        occupationOptions.add(new CheckableOption("","ADMIN","",false));
        occupationOptions.add(new CheckableOption("","","Manager",false));
        occupationOptions.add(new CheckableOption("","","Supervisor",false));
        occupationOptions.add(new CheckableOption("","","Officer",false));
        occupationOptions.add(new CheckableOption("","","Administrative Professional",false));
        occupationOptions.add(new CheckableOption("","","Executive",false));
        occupationOptions.add(new CheckableOption("","","Executive",false));
        occupationOptions.add(new CheckableOption("","","Clerk",false));
        occupationOptions.add(new CheckableOption("","","Human Resources Professional",false));
        occupationOptions.add(new CheckableOption("","AGRICULTURE","",false));
        occupationOptions.add(new CheckableOption("","","Agriculture & Farming Professional",false));
        occupationOptions.add(new CheckableOption("","AIRLINE","",false));
        occupationOptions.add(new CheckableOption("","","Pilot",false));
        occupationOptions.add(new CheckableOption("","","Air Hostess",false));
        occupationOptions.add(new CheckableOption("","","Airline Professional",false));
        occupationOptions.add(new CheckableOption("","ARCHITECT & DESIGN","",false));
        occupationOptions.add(new CheckableOption("","","Architect",false));
        occupationOptions.add(new CheckableOption("","","Interior Designer",false));
        occupationOptions.add(new CheckableOption("","BANKING & FINANCE","",false));
        occupationOptions.add(new CheckableOption("","","Chartered Accountant",false));
        occupationOptions.add(new CheckableOption("","","Company Secretary",false));
        occupationOptions.add(new CheckableOption("","","Accounts/Finance Professional",false));
        occupationOptions.add(new CheckableOption("","","Banking Service Professional",false));
        occupationOptions.add(new CheckableOption("","","Auditor",false));
        occupationOptions.add(new CheckableOption("","","Financial Accountant",false));
        occupationOptions.add(new CheckableOption("","","Financial Analyst / Planning",false));
        occupationOptions.add(new CheckableOption("","BEAUTY & FASHION","",false));
        occupationOptions.add(new CheckableOption("","","Fashion Designer",false));
        occupationOptions.add(new CheckableOption("","","Beautician",false));
        occupationOptions.add(new CheckableOption("","CIVIL SERVICES","",false));
        occupationOptions.add(new CheckableOption("","","Civil Services (IAS/IPS/IRS/IES/IFS)",false));
        occupationOptions.add(new CheckableOption("","DEFENCE","",false));
        occupationOptions.add(new CheckableOption("","","Army",false));
        occupationOptions.add(new CheckableOption("","","Navy",false));
        occupationOptions.add(new CheckableOption("","","Airforce",false));
        occupationOptions.add(new CheckableOption("","EDUCATION","",false));
        occupationOptions.add(new CheckableOption("","","Professor / Lecturer",false));
        occupationOptions.add(new CheckableOption("","","Teaching / Academician",false));
        occupationOptions.add(new CheckableOption("","","Education Professional",false));
        occupationOptions.add(new CheckableOption("","HOSPITALITY","",false));
        occupationOptions.add(new CheckableOption("","","Hotel / Hospitality Professional",false));
        occupationOptions.add(new CheckableOption("","IT & ENGINEERING","",false));
        occupationOptions.add(new CheckableOption("","","Software Professional",false));
        occupationOptions.add(new CheckableOption("","","Hardware Professional",false));
        occupationOptions.add(new CheckableOption("","","Engineer - Non IT",false));
        occupationOptions.add(new CheckableOption("","","Designer",false));
        occupationOptions.add(new CheckableOption("","LEGAL","",false));
        occupationOptions.add(new CheckableOption("","","Lawyer & Legal Professional",false));
        occupationOptions.add(new CheckableOption("","LAW ENFORCEMENT","",false));
        occupationOptions.add(new CheckableOption("","","Law Enforcement Officer",false));
        occupationOptions.add(new CheckableOption("","MEDICAL","",false));
        occupationOptions.add(new CheckableOption("","","Doctor",false));
        occupationOptions.add(new CheckableOption("","","Health Care Professional",false));
        occupationOptions.add(new CheckableOption("","","Paramedical Professional",false));
        occupationOptions.add(new CheckableOption("","","Nurse",false));
        occupationOptions.add(new CheckableOption("","MEDIA & ENTERTAINMENT","",false));
        occupationOptions.add(new CheckableOption("","","Journalist",false));
        occupationOptions.add(new CheckableOption("","","Media Professional",false));
        occupationOptions.add(new CheckableOption("","","Entertainment Professional",false));
        occupationOptions.add(new CheckableOption("","","Advertising / PR Professional",false));
        occupationOptions.add(new CheckableOption("","","Designer",false));
        occupationOptions.add(new CheckableOption("","MERCHANT NAVY","",false));
        occupationOptions.add(new CheckableOption("","","Mariner / Merchant Navy",false));
        occupationOptions.add(new CheckableOption("","SCIENTIST","",false));
        occupationOptions.add(new CheckableOption("","","Scientist / Researcher",false));
        occupationOptions.add(new CheckableOption("","TOP MANAGEMENT","",false));
        occupationOptions.add(new CheckableOption("","","CXO / President, Director, Chairman",false));
        occupationOptions.add(new CheckableOption("","","Business Analyst",false));
        occupationOptions.add(new CheckableOption("","OTHERS","",false));
        occupationOptions.add(new CheckableOption("","","Consultant",false));
        occupationOptions.add(new CheckableOption("","","Customer Care Professional",false));
        occupationOptions.add(new CheckableOption("","","Social Worker",false));
        occupationOptions.add(new CheckableOption("","","Sportsman",false));
        occupationOptions.add(new CheckableOption("","","Technician",false));
        occupationOptions.add(new CheckableOption("","","Arts & Craftsman",false));
        occupationOptions.add(new CheckableOption("","","Student",false));
        occupationOptions.add(new CheckableOption("","","Librarian",false));
        occupationOptions.add(new CheckableOption("","","Business Owner / Entrepreneur",false));
        occupationOptions.add(new CheckableOption("","","Not Working",false));
    }

    /**
     * Ticks the checkable options whose names appear in each view's comma-separated text. Each
     * part is trimmed and compared to option names ignoring case. For example, marital status text
     * "Never married, Widowed" ticks those two rows. It only sets ticks and never clears them. It
     * runs in onCreate before any fetch, so casteOptions is still empty here and caste ticks come
     * from CasteFetchTask matching casteIds instead.
     */
    public void markSelectedOptions(){
        // Views outside the visible section still hold their default text. Splitting empty text
        // gives one empty part, and that part can only match an option whose trimmed name is
        // empty.
        String selectedOptionsList[] = maritalStatusView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < maritalStatusOptions.size(); j++){
                    CheckableOption option = (CheckableOption) maritalStatusOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = casteView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < casteOptions.size(); j++){
                    CheckableOption option = (CheckableOption) casteOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = eatingHabitsView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < eatingHabitOptions.size(); j++){
                    CheckableOption option = (CheckableOption) eatingHabitOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = drinkingHabitsView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < drinkingHabitOptions.size(); j++){
                    CheckableOption option = (CheckableOption) drinkingHabitOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = smokingHabitsView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < smokingHabitOptions.size(); j++){
                    CheckableOption option = (CheckableOption) smokingHabitOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = motherTongueView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < motherTongueOptions.size(); j++){
                    CheckableOption option = (CheckableOption) motherTongueOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = starView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < starOptions.size(); j++){
                    CheckableOption option = (CheckableOption) starOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = manglikView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < manglikOptions.size(); j++){
                    CheckableOption option = (CheckableOption) manglikOptions.get(j);
                    if(option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = educationView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < educationOptions.size(); j++){
                    CheckableOption option = (CheckableOption) educationOptions.get(j);
                    // The non-empty name guard matters here because the heading rows have empty
                    // names. Without it, an empty educationView text would split into one empty
                    // part and tick every heading.
                    if(option.getName().length() > 0 && option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }

        selectedOptionsList = occupationView.getText().toString().split(",");
        if(selectedOptionsList.length > 0){
            for(int i = 0; i < selectedOptionsList.length; i++){
                for(int j = 0; j < occupationOptions.size(); j++){
                    CheckableOption option = (CheckableOption) occupationOptions.get(j);
                    // Same heading guard as education. The occupation headings also have empty
                    // names, so an empty occupation text must not tick them.
                    if(option.getName().length() > 0 && option.getName().trim().equalsIgnoreCase(""+selectedOptionsList[i].trim())){
                        option.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Age-from and the other single-choice branches only choose an adapter. They fall through
        // to the shared tail at the end of onClick, which sets the list adapter and pendingView
        // and shows the single dialog.
        if(v == ageFromView){
            singleAdapter = new OptionAdapter(this,ageOptions);
        }
        else if(v == ageToView){
            // Builds the to-ages from the current from-age up to 49. For example, from "25" gives
            // 25 through 49. parseInt needs ageFromView to hold a whole number. onItemClick blanks
            // ageToView whenever age-from changes, so the to-age is picked again.
            toAgeOptions.clear();
            int ageFrom = Integer.parseInt(ageFromView.getText().toString());
            for(int i = ageFrom; i < 50; i++){
                toAgeOptions.add(new OptionItem("" + i, "", "" + i));
            }
            singleAdapter = new OptionAdapter(this,toAgeOptions);
        }
        else if(v == heightFromView){
            singleAdapter = new OptionAdapter(this,heightOptions);
        }
        else if(v == heightToView){
            toHeightOptions.clear();
            // A height-to list needs a from code to start from. onCreate and onItemClick both set
            // this field, so the check covers a field that was never set.
            if(heightFromCode == null || heightFromCode.trim().length() <= 0){
                heightFromView.requestFocus();
                heightFromView.setError("Select preferred height from");
                return;
            }
            heightFromView.setError(null);
            // The code is parsed, not the display text, because "Any" and "5 ft 1 in" are not
            // numbers. For example, "-1" parses to -1 and the loop below starts at index 0.
            int heightFrom = Integer.parseInt(heightFromCode);
            heightFromView.setError(null);
            // heightOptions holds each height at index code + 1, so starting at heightFrom + 1
            // begins at the entry whose code equals heightFrom, and the list runs to the last
            // entry. Example: from code 12 ("5 ft") takes indices 13 to 37, codes 12 to 36, so
            // "5 ft" through "7 ft". With from
            // code -1 ("Any") the list starts at index 0 and includes "Any" itself.
            for(int i = heightFrom + 1; i < heightOptions.size(); i++){
                toHeightOptions.add(heightOptions.get(i));
            }
            singleAdapter = new OptionAdapter(this,toHeightOptions);
        }
        else if(v == maritalStatusView){
            // Each checkable branch sets the adapter over its list, records pendingView and shows
            // the dialog. It then returns early, so the single-dialog tail at the end of onClick
            // is never reached for checkable fields.
            checkableAdapter = new CheckableOptionAdapter(this,maritalStatusOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == physicalStatusView){
            singleAdapter = new OptionAdapter(this,physicalStatusOptions);
        }
        else if(v == eatingHabitsView){
            checkableAdapter = new CheckableOptionAdapter(this,eatingHabitOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == drinkingHabitsView){
            checkableAdapter = new CheckableOptionAdapter(this,drinkingHabitOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == smokingHabitsView){
            checkableAdapter = new CheckableOptionAdapter(this,smokingHabitOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == casteView){
            // The dialog opens at once, even with an empty list. A fetch starts only when no
            // castes have been loaded yet, and CasteFetchTask refreshes this same adapter when the
            // data arrives. Later taps reuse the loaded list and its ticks without a new request.
            checkableAdapter = new CheckableOptionAdapter(this,casteOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            if(casteOptions.size() > 0){
                return;
            }
            if(connectivity.isNetworkAvailable()){
                String urls[] = new String[1];
                // The query asks for castes of the Hindu religion. AppUtils.actsUrlVersioned is
                // used as the prefix to which the action parameters are appended.
                urls [0] = AppUtils.actsUrlVersioned + "action=get_all_castes&caste_religion=Hindu";
                // A fetch still running from an earlier tap is cancelled before a new one starts,
                // so two results cannot both be appended to casteOptions.
                if(casteTask != null){
                    casteTask.cancel(true);
                }
                casteTask = new CasteFetchTask().execute(urls);
            }
            else{
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if(v == motherTongueView){
            checkableAdapter = new CheckableOptionAdapter(this,motherTongueOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == starView){
            checkableAdapter = new CheckableOptionAdapter(this,starOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == manglikView){
            checkableAdapter = new CheckableOptionAdapter(this,manglikOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == educationView){
            checkableAdapter = new CheckableOptionAdapter(this,educationOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == occupationView){
            checkableAdapter = new CheckableOptionAdapter(this,occupationOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == countryView){
            // CountryFetchTask fills countryOptions and citizenshipOptions from one response. Once
            // the countries are loaded, neither the country nor the citizenship dialog fetches
            // again.
            checkableAdapter = new CheckableOptionAdapter(this,countryOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            if(countryOptions.size() > 0){
                return;
            }
            if(connectivity.isNetworkAvailable()){
                String urls[] = new String[1];
                urls [0] = AppUtils.actsUrlVersioned + "action=get_all_countries";
                if(countryTask != null){
                    countryTask.cancel(true);
                }
                countryTask = new CountryFetchTask().execute(urls);
            }
            else{
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if(v == stateView){
            // States are loaded for the ids in countryIds. Choosing countries with the done icon
            // clears stateOptions, so the next tap here fetches again for the new countries.
            checkableAdapter = new CheckableOptionAdapter(this,stateOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            if(stateOptions.size() > 0){
                return;
            }
            if(connectivity.isNetworkAvailable()){
                String urls[] = new String[1];
                urls [0] = AppUtils.actsUrlVersioned + "action=get_all_states_for_countries&country_ids=" + countryIds;
                if(stateTask != null){
                    stateTask.cancel(true);
                }
                stateTask = new StateFetchTask().execute(urls);
            }
            else{
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if(v == cityView){
            checkableAdapter = new CheckableOptionAdapter(this,cityOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            if(cityOptions.size() > 0){
                return;
            }
            if(connectivity.isNetworkAvailable()){
                String urls[] = new String[1];
                // The city request uses stateIds, which the done icon sets when states are ticked.
                // A change of states clears cityOptions, so the next tap here fetches again.
                urls [0] = AppUtils.actsUrlVersioned + "action=get_all_cities_for_states&state_ids=" + stateIds;
                if(cityTask != null){
                    cityTask.cancel(true);
                }
                cityTask = new CityFetchTask().execute(urls);
                Log.e("url","url " + urls [0]);
            }
            else{
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if(v == citizenshipView){
            // Citizenship reuses the country data. Its list is shown right away and refreshed by
            // CountryFetchTask when the countries arrive.
            checkableAdapter = new CheckableOptionAdapter(this,citizenshipOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            // Citizenship options are filled by the same request as the country options
            if(countryOptions.size() > 0){
                return;
            }
            if(connectivity.isNetworkAvailable()){
                String urls[] = new String[1];
                urls [0] = AppUtils.actsUrlVersioned + "action=get_all_countries";
                if(countryTask != null){
                    countryTask.cancel(true);
                }
                countryTask = new CountryFetchTask().execute(urls);
                Log.e("url","url " + urls [0]);
            }
            else{
                Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if(v == residentialStatusView){
            // Residential status opens the checkable dialog over its list, with no fetch branch
            // behind it.
            checkableAdapter = new CheckableOptionAdapter(this,residentialStatusOptions);
            checkableList.setAdapter(checkableAdapter);
            pendingView = v;
            checkableDialog.show();
            return;
        }
        else if(v == doneButton){
            // Joins the ticked options into display text and ids. For example, ticks on "Hindi"
            // (id "") and "Tamil" (id "") give the text "Hindi, Tamil". Ticks on countries with
            // ids 3 and 7 give the ids "3,7". checkableAdapter wraps the full list, not the
            // filtered one. The filtered adapter holds the same option objects, so ticks made
            // while searching are still counted here.
            String selectedOptions = "";
            String selectedOptionIds = "";
            int selectedCount = 0;
            for(int i = 0; i < checkableAdapter.getCount(); i++){
                CheckableOption option = (CheckableOption) checkableAdapter.getItem(i);
                if(option.isChecked()){
                    selectedOptions += option.getName() + ", ";
                    selectedOptionIds += option.getId() + ",";
                    selectedCount++;
                }
            }
            // The trailing separator is trimmed only when something was ticked. With no ticks both
            // strings stay empty, the view is blanked, and the save validation then asks for a
            // choice.
            if(selectedCount > 0){
                selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 2);
                selectedOptionIds = selectedOptionIds.substring(0, selectedOptionIds.length() - 1);
            }
            ((TextView)pendingView).setText("" + selectedOptions);
            // Only the fields saved as ids keep the id string. The other checkable fields are sent
            // as their display text, so their ids are dropped.
            if(pendingView == casteView){
                casteIds = selectedOptionIds;
            }
            else if(pendingView == countryView){
                // New countries clear the state and city lists and their text. The next state or
                // city tap then fetches for the new selection instead of showing options for the
                // old countries.
                countryIds = selectedOptionIds;
                stateOptions.clear();
                cityOptions.clear();
                stateView.setText("");
                cityView.setText("");
            }
            else if(pendingView == stateView){
                // New states clear only the city list and text, because cities depend on states
                // and the countries are unchanged.
                stateIds = selectedOptionIds;
                cityOptions.clear();
                cityView.setText("");
            }
            else if(pendingView == cityView){
                cityIds = selectedOptionIds;
            }
            else if(pendingView == citizenshipView){
                citizenshipIds = selectedOptionIds;
            }
            // The dialog is closed only after pendingView and the id fields are updated. The done
            // icon is the only path in this class that copies ticks back to a view.
            checkableDialog.dismiss();
            return;
        }
        else if(v == saveButton){
            // Save validates only the section named by prefType. Within a section the first empty
            // field gets focus and an error message, and the save stops there. Each field that
            // passes has its error cleared, so an earlier message does not stay after the member
            // fixes it.
            if(prefType.equals("basic_preference")){
                String ageFrom = ageFromView.getText().toString();
                String ageTo = ageToView.getText().toString();
                String heightFrom = heightFromView.getText().toString();
                String heightTo = heightToView.getText().toString();
                String maritalStatus = maritalStatusView.getText().toString();
                String physicalStatus = physicalStatusView.getText().toString();
                String eatingHabits = eatingHabitsView.getText().toString();
                String drinkingHabits = drinkingHabitsView.getText().toString();
                String smokingHabits = smokingHabitsView.getText().toString();

                // Age-from is not checked here. Age-to can only be picked after a numeric age-from
                // exists, so a non-empty age-to implies a from value.
                if(ageTo.trim().length() <= 0){
                    ageToView.requestFocus();
                    ageToView.setError("Select preferred age to");
                    return;
                }
                ageToView.setError(null);

                if(heightTo.trim().length() <= 0){
                    heightToView.requestFocus();
                    heightToView.setError("Select preferred height to");
                    return;
                }
                heightToView.setError(null);

                if(maritalStatus.trim().length() <= 0){
                    maritalStatusView.requestFocus();
                    maritalStatusView.setError("Select preferred marital status");
                    return;
                }
                maritalStatusView.setError(null);

                if(physicalStatus.trim().length() <= 0){
                    physicalStatusView.requestFocus();
                    physicalStatusView.setError("Select preferred physical status");
                    return;
                }
                physicalStatusView.setError(null);

                if(eatingHabits.trim().length() <= 0){
                    eatingHabitsView.requestFocus();
                    eatingHabitsView.setError("Select preferred eating habits");
                    return;
                }
                eatingHabitsView.setError(null);

                if(drinkingHabits.trim().length() <= 0){
                    drinkingHabitsView.requestFocus();
                    drinkingHabitsView.setError("Select preferred drinking habits");
                    return;
                }
                drinkingHabitsView.setError(null);

                if(smokingHabits.trim().length() <= 0){
                    smokingHabitsView.requestFocus();
                    smokingHabitsView.setError("Select preferred smoking habits");
                    return;
                }
                smokingHabitsView.setError(null);

                if(connectivity.isNetworkAvailable()){
                    try {
                        String urls[] = new String[1];
                        // The heights are sent as codes (heightFromCode and heightToCode), while
                        // the other basic fields are sent as display text. Each value is
                        // URL-encoded as UTF-8. The member id is appended without encoding. The
                        // request runs as a GET through SavePreferenceTask.
                        urls [0] = AppUtils.actsUrlVersioned + "action=update_member_basic_preference&member_pref_age_from=" + URLEncoder.encode(ageFrom, "utf-8") +
                                "&member_pref_age_to=" + URLEncoder.encode(ageTo, "utf-8") + "&member_pref_height_from=" + URLEncoder.encode(heightFromCode, "utf-8") + "&member_pref_height_to=" + URLEncoder.encode(heightToCode, "utf-8") +
                                "&member_pref_marital_status=" + URLEncoder.encode(maritalStatus, "utf-8") + "&member_pref_physical_status=" + URLEncoder.encode(physicalStatus, "utf-8") +
                                "&member_pref_eating_habits=" + URLEncoder.encode(eatingHabits, "utf-8") + "&member_pref_drinking_habits=" + URLEncoder.encode(drinkingHabits, "utf-8") +
                                "&member_pref_smoking_habits=" + URLEncoder.encode(smokingHabits, "utf-8") + "&member_id=" + memberSession.getMemberId();
                        saveTask = new SavePreferenceTask().execute(urls);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
            else if(prefType.equals("religious_preference")){
                // The caste is validated by its display text but sent as casteIds. An untouched
                // caste field therefore sends "Any" if onCreate found no saved castes, or the
                // saved ids otherwise.
                String caste = casteView.getText().toString();
                String motherTongue = motherTongueView.getText().toString();
                String star = starView.getText().toString();
                String manglik = manglikView.getText().toString();

                if(caste.trim().length() <= 0){
                    casteView.requestFocus();
                    casteView.setError("Select preferred castes");
                    return;
                }
                casteView.setError(null);

                if(motherTongue.trim().length() <= 0){
                    motherTongueView.requestFocus();
                    motherTongueView.setError("Select preferred mother tongue");
                    return;
                }
                motherTongueView.setError(null);

                if(star.trim().length() <= 0){
                    starView.requestFocus();
                    starView.setError("Select preferred stars");
                    return;
                }
                starView.setError(null);

                if(manglik.trim().length() <= 0){
                    manglikView.requestFocus();
                    manglikView.setError("Select preferred manglik status");
                    return;
                }
                manglikView.setError(null);

                if(connectivity.isNetworkAvailable()){
                    try {
                        String urls[] = new String[1];
                        // Mother tongue, star and manglik go out as the ", "-joined names the
                        // dialogs wrote. Castes go out as the comma-joined ids.
                        urls [0] = AppUtils.actsUrlVersioned + "action=update_member_religious_preference&member_pref_caste=" + URLEncoder.encode(casteIds, "utf-8") +
                                "&member_pref_mother_tongue=" + URLEncoder.encode(motherTongue, "utf-8") + "&member_pref_star=" + URLEncoder.encode(star, "utf-8") +
                                "&member_pref_manglik=" + URLEncoder.encode(manglik, "utf-8") + "&member_id=" + memberSession.getMemberId();
                        saveTask = new SavePreferenceTask().execute(urls);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
            else if(prefType.equals("professional_preference")){
                // Education and occupation are sent as joined names. The income values go through
                // the Any/Above rewrite below before they are sent.
                String education = educationView.getText().toString();
                String occupation = occupationView.getText().toString();
                String annualIncomeFrom = annualIncomeFromView.getText().toString();
                String annualIncomeTo = annualIncomeToView.getText().toString();

                if(education.trim().length() <= 0){
                    educationView.requestFocus();
                    educationView.setError("Select preferred education");
                    return;
                }
                educationView.setError(null);

                if(occupation.trim().length() <= 0){
                    occupationView.requestFocus();
                    occupationView.setError("Select preferred occupation");
                    return;
                }
                occupationView.setError(null);

                // An empty income from is sent as "Any", so from is never empty past this line. As
                // a result an empty to, or the "Any" shown for a saved "Above", is always sent as
                // "Above". Example: both blank gives from "Any" and to "Above"; from "5" with to
                // blank gives to "Above".
                if(annualIncomeFrom.trim().length() <= 0){
                    annualIncomeFrom = "Any";
                }
                if(annualIncomeFrom.trim().length() <= 0 && annualIncomeTo.trim().length() <= 0){
                    annualIncomeTo = "Any";
                }
                else if(annualIncomeFrom.trim().length() > 0 && (annualIncomeTo.trim().length() <= 0 || annualIncomeTo.trim().equalsIgnoreCase("Any"))){
                    annualIncomeTo = "Above";
                }

                if(connectivity.isNetworkAvailable()){
                    try {
                        String urls[] = new String[1];
                        urls [0] = AppUtils.actsUrlVersioned + "action=update_member_professional_preference&member_pref_education=" + URLEncoder.encode(education, "utf-8") +
                                "&member_pref_occupation=" + URLEncoder.encode(occupation, "utf-8") + "&member_pref_annual_income_from=" + URLEncoder.encode(annualIncomeFrom, "utf-8") +
                                "&member_pref_annual_income_to=" + URLEncoder.encode(annualIncomeTo, "utf-8") + "&member_id=" + memberSession.getMemberId();
                        saveTask = new SavePreferenceTask().execute(urls);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
            else if(prefType.equals("location_preference")){
                // Location is validated on the shown text, which is "Any" when nothing was saved.
                // The request, however, sends the id strings, and those are "" in that case.
                String country = countryView.getText().toString();
                String state = stateView.getText().toString();
                String city = cityView.getText().toString();
                String citizenship = citizenshipView.getText().toString();

                if(country.trim().length() <= 0){
                    countryView.requestFocus();
                    countryView.setError("Select preferred countries");
                    return;
                }
                countryView.setError(null);

                if(state.trim().length() <= 0){
                    stateView.requestFocus();
                    stateView.setError("Select preferred states");
                    return;
                }
                stateView.setError(null);

                if(city.trim().length() <= 0){
                    cityView.requestFocus();
                    cityView.setError("Select preferred cities");
                    return;
                }
                cityView.setError(null);

                if(citizenship.trim().length() <= 0){
                    citizenshipView.requestFocus();
                    citizenshipView.setError("Select preferred citizenship");
                    return;
                }
                citizenshipView.setError(null);

                if(connectivity.isNetworkAvailable()){
                    try {
                        String urls[] = new String[1];
                        // Country, state, city and citizenship are all sent as id lists built
                        // either in onCreate or by the done icon.
                        urls [0] = AppUtils.actsUrlVersioned + "action=update_member_location_preference&member_pref_country=" + URLEncoder.encode(countryIds, "utf-8") +
                                "&member_pref_state=" + URLEncoder.encode(stateIds, "utf-8") + "&member_pref_city=" + URLEncoder.encode(cityIds, "utf-8") +
                                "&member_pref_citizenship=" + URLEncoder.encode(citizenshipIds, "utf-8") + "&member_id=" + memberSession.getMemberId();
                        saveTask = new SavePreferenceTask().execute(urls);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
            else if(prefType.equals("looking_for")){
                // Looking-for has no validation step, so any text, including none, goes straight
                // to the request.
                String lookingFor = lookingForView.getText().toString();

                if(connectivity.isNetworkAvailable()){
                    try {
                        String urls[] = new String[1];
                        urls [0] = AppUtils.actsUrlVersioned + "action=update_member_looking_for&member_pref_looking_for=" + URLEncoder.encode(lookingFor, "utf-8") + "&member_id=" + memberSession.getMemberId();
                        saveTask = new SavePreferenceTask().execute(urls);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
            // The save branch returns, so the single-dialog tail below is reached only by the
            // single-choice branches.
            return;
        }
        else{
            // Taps on views with no branch, such as the two income fields, end here without a
            // dialog.
            return;
        }
        // Shared tail for the single-choice pickers. It sets the adapter chosen above, records the
        // view that will receive the pick, and shows the dialog.
        singleList.setAdapter(singleAdapter);
        pendingView = v;
        singleDialog.show();
    }

    /**
     * Builds the screen in a fixed order. It binds the views and dialogs, shows the section named
     * by the "type" extra and fills it from extras, builds and marks the option lists, then
     * attaches the listeners and helpers. The "type" extra must be present, because equals is
     * called on it directly. "" + getStringExtra turns a missing extra into the text "null".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window and hides its content
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_preference);

        setTitle("Edit Preferences");

        basicLayout = (LinearLayout) findViewById(R.id.llBasicPreference);
        religiousLayout = (LinearLayout) findViewById(R.id.llReligiousPreference);
        professionalLayout = (LinearLayout) findViewById(R.id.llProfessionalPreference);
        locationLayout = (LinearLayout) findViewById(R.id.llLocationPreference);
        lookingForLayout = (LinearLayout) findViewById(R.id.llLookingFor);
        // Basic preference controls
        ageFromView = (TextView) findViewById(R.id.tvAgeFrom);
        ageToView = (TextView) findViewById(R.id.tvAgeTo);
        heightFromView = (TextView) findViewById(R.id.tvHeightFrom);
        heightToView = (TextView) findViewById(R.id.tvHeightTo);
        maritalStatusView = (TextView) findViewById(R.id.tvMaritalStatus);
        physicalStatusView = (TextView) findViewById(R.id.tvPhysicalStatus);
        eatingHabitsView = (TextView) findViewById(R.id.tvEatingHabits);
        smokingHabitsView = (TextView) findViewById(R.id.tvSmokingHabits);
        drinkingHabitsView = (TextView) findViewById(R.id.tvDrinkingHabits);
        // Religious preference controls
        religionView = (TextView) findViewById(R.id.tvReligion);
        casteView = (TextView) findViewById(R.id.tvCaste);
        motherTongueView = (TextView) findViewById(R.id.tvMotherTongue);
        gothramView = (TextView) findViewById(R.id.tvGothram);
        starView = (TextView) findViewById(R.id.tvStar);
        manglikView = (TextView) findViewById(R.id.tvManglik);
        // Professional preference controls
        educationView = (TextView) findViewById(R.id.tvEducation);
        occupationView = (TextView) findViewById(R.id.tvOccupation);
        annualIncomeFromView = (EditText) findViewById(R.id.etAnnualIncomeFrom);
        annualIncomeToView = (EditText) findViewById(R.id.etAnnualIncomeTo);
        // Location preference controls
        countryView = (TextView) findViewById(R.id.tvCountry);
        stateView = (TextView) findViewById(R.id.tvState);
        cityView = (TextView) findViewById(R.id.tvCity);
        citizenshipView = (TextView) findViewById(R.id.tvCitizenship);
        residentialStatusView = (TextView) findViewById(R.id.tvResidentialStatus);
        // Looking for preference controls
        lookingForView = (EditText) findViewById(R.id.etLookingFor);
        saveButton = (Button) findViewById(R.id.btnSave);

        // Initialize single select dialog
        singleDialog = new Dialog(this);
        // The single-choice dialog has its own search box and list. The search watcher below swaps
        // between the full and filtered adapters on that list.
        singleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        singleDialog.setContentView(R.layout.dialog_spinner_options);
        singleSearch = (EditText) singleDialog.findViewById(R.id.etOptionSearch);
        singleList = (ListView) singleDialog.findViewById(R.id.lvOptions);
        // These starting adapters are replaced on every onClick. They only keep the lists
        // non-empty before the first tap.
        singleAdapter = new OptionAdapter(this, ageOptions);
        filteredSingleAdapter = new OptionAdapter(this, filteredSingleList);
        // Initialize checkable select dialog
        checkableDialog = new Dialog(this);
        // The checkable dialog adds the done icon. Ticks stay on the option objects until the done
        // icon copies them back into pendingView.
        checkableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableSearch = (EditText) checkableDialog.findViewById(R.id.etOptionSearch);
        checkableList = (ListView) checkableDialog.findViewById(R.id.lvOptions);
        doneButton = (ImageView) checkableDialog.findViewById(R.id.ivDone);
        checkableAdapter = new CheckableOptionAdapter(this,maritalStatusOptions);
        filteredCheckableAdapter = new CheckableOptionAdapter(this, filteredCheckableList);
        // Set dialog lists adapters
        singleList.setAdapter(singleAdapter);
        checkableList.setAdapter(checkableAdapter);
        // Filters the single list by a case-insensitive substring of the name. For example, "5 ft"
        // on heights keeps "5 ft" through "5 ft 11 in". An empty keyword restores the full
        // adapter. The filter reads singleAdapter, so it always filters the list of the
        // last-opened picker.
        singleSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                if(keyword.length() > 0) {
                    filteredSingleAdapter.clear();
                    for (int i = 0; i < singleAdapter.getCount(); i++) {
                        OptionItem option = (OptionItem) singleAdapter.getItem(i);
                        if (option.getName() != null && option.getName().toLowerCase().contains(keyword.toLowerCase())) {
                            filteredSingleAdapter.add(option);
                        }
                    }
                    singleList.setAdapter(filteredSingleAdapter);
                }
                else{
                    singleList.setAdapter(singleAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same filtering for the checkable dialog. The filtered adapter holds the same option
        // objects, so a tick made on a filtered row changes the row in the full list too. Unlike
        // the single dialog, this search text is not cleared when the dialog closes.
        checkableSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                if(keyword.length() > 0) {
                    filteredCheckableAdapter.clear();
                    for (int i = 0; i < checkableAdapter.getCount(); i++) {
                        CheckableOption option = (CheckableOption) checkableAdapter.getItem(i);
                        if (option.getName() != null && option.getName().toLowerCase().contains(keyword.toLowerCase())) {
                            filteredCheckableAdapter.add(option);
                        }
                    }
                    checkableList.setAdapter(filteredCheckableAdapter);
                }
                else{
                    checkableList.setAdapter(checkableAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Get preference type
        prefType = getIntent().getStringExtra("type");
        // Each branch sets the title, shows its section and copies the saved values into the
        // views. The text written here is what markSelectedOptions later splits, and what save
        // sends back if the member changes nothing.
        if(prefType.equals("basic_preference")){
            setTitle("Basic Preference");
            basicLayout.setVisibility(View.VISIBLE);
            ageFromView.setText("" + getIntent().getStringExtra("member_pref_age_from"));
            ageToView.setText("" + getIntent().getStringExtra("member_pref_age_to"));
            // Height codes come from extras. A code of "-1" is shown as "Any". Other codes show
            // the separate details extra, so the display text and the code are read independently.
            heightFromCode = "" + getIntent().getStringExtra("member_pref_height_from");
            if(heightFromCode.equals("-1")) {
                heightFromView.setText("Any");
            }
            else{
                heightFromView.setText("" + getIntent().getStringExtra("member_pref_height_from_details"));
            }
            heightToCode = "" + getIntent().getStringExtra("member_pref_height_to");
            if(heightToCode.equals("-1")) {
                heightToView.setText("Any");
            }
            else{
                heightToView.setText("" + getIntent().getStringExtra("member_pref_height_to_details"));
            }
            maritalStatusView.setText("" + getIntent().getStringExtra("member_pref_marital_status"));
            physicalStatusView.setText("" + getIntent().getStringExtra("member_pref_physical_status"));
            eatingHabitsView.setText("" + getIntent().getStringExtra("member_pref_eating_habits"));
            smokingHabitsView.setText("" + getIntent().getStringExtra("member_pref_smoking_habits"));
            drinkingHabitsView.setText("" + getIntent().getStringExtra("member_pref_drinking_habits"));
        }
        else if(prefType.equals("religious_preference")){
            setTitle("Religious Preference");
            religiousLayout.setVisibility(View.VISIBLE);
            religionValue = "" + getIntent().getStringExtra("member_pref_religion");
            religionView.setText("" + religionValue);
            // Parses the saved castes as a JSON array of objects with caste_id and caste_name. For
            // example, [{"caste_id":"4","caste_name":"Iyer"}] gives casteIds "4" and the text
            // "Iyer". If parsing fails partway, the items read so far are kept and counted.
            casteJson = getIntent().getStringExtra("member_pref_caste");
            String casteList = "";
            int selectedCasteCount = 0;
            try {
                JSONArray casteArray = new JSONArray(casteJson);
                for(int i = 0; i < casteArray.length(); i++){
                    JSONObject caste = casteArray.getJSONObject(i);
                    String casteId = caste.getString("caste_id");
                    casteIds += casteId + ",";
                    String casteName = caste.getString("caste_name");
                    casteList += casteName + ", ";
                    selectedCasteCount++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No saved castes gives the text "Any" and the id "Any". CasteFetchTask later ticks
            // its own "Any" row, because that row's id is also "Any".
            if(selectedCasteCount > 0){
                casteList = casteList.substring(0,casteList.length() - 2);
                casteIds = casteIds.substring(0, casteIds.length() - 1);
            }
            else{
                casteIds = "Any";
            }
            casteView.setText("" + (selectedCasteCount > 0 ? casteList : "Any"));
            motherTongueView.setText("" + getIntent().getStringExtra("member_pref_mother_tongue"));
            gothramView.setText("" + getIntent().getStringExtra("member_pref_gothram"));
            starView.setText("" + getIntent().getStringExtra("member_pref_star"));
            manglikView.setText("" + getIntent().getStringExtra("member_pref_manglik"));
        }
        else if(prefType.equals("professional_preference")){
            setTitle("Professional Preference");
            professionalLayout.setVisibility(View.VISIBLE);
            educationView.setText("" + getIntent().getStringExtra("member_pref_education"));
            occupationView.setText("" + getIntent().getStringExtra("member_pref_occupation"));
            annualIncomeFromView.setText("" + getIntent().getStringExtra("member_pref_annual_income_from"));
            // The lower income bound is shown as saved, while the upper bound goes through the
            // Above-to-Any mapping below.
            String annualIncomeTo = getIntent().getStringExtra("member_pref_annual_income_to");
            // A saved upper income of "Above" is shown as "Any"; on save, a blank or "Any" to field
            // becomes "Above" again.
            annualIncomeToView.setText("" + (annualIncomeTo.equalsIgnoreCase("Above") ? "Any" : annualIncomeTo));
        }
        else if(prefType.equals("location_preference")){
            setTitle("Location Preference");
            locationLayout.setVisibility(View.VISIBLE);
            // Each of the four location arrays is parsed the same way into an id string and a ",
            // "-joined display list. The country and citizenship arrays both use country_id and
            // country_name keys.
            countryJson = getIntent().getStringExtra("member_pref_country");
            stateJson = getIntent().getStringExtra("member_pref_state");
            cityJson = getIntent().getStringExtra("member_pref_city");
            citizenshipJson = getIntent().getStringExtra("member_pref_citizenship");
            getIntent().getStringExtra("member_pref_residential_status");
            int selectedItems = 0;
            String selectedItemsList = "";
            try{
                JSONArray selectedArray = new JSONArray(countryJson);
                for(int i = 0; i < selectedArray.length(); i++){
                    JSONObject selected = selectedArray.getJSONObject(i);
                    String countryId = selected.getString("country_id");
                    String countryName = selected.getString("country_name");
                    countryIds += countryId + ",";
                    selectedItemsList += countryName + ", ";
                    selectedItems++;
                }
            }
            catch(JSONException error){
                error.printStackTrace();
            }
            // When no countries are saved, countryIds becomes "" and the view shows "Any".
            // CountryFetchTask then ticks its "Any" row, because it checks for an empty
            // countryIds.
            if(selectedItems > 0){
                selectedItemsList = selectedItemsList.substring(0,selectedItemsList.length() - 2);
                countryIds = countryIds.substring(0, countryIds.length() - 1);
            }
            else{
                countryIds = "";
            }
            countryView.setText("" + (selectedItems > 0 ? selectedItemsList : "Any"));
            // The counter and list are reset before each array, so the state, city and citizenship
            // texts do not carry over names from the array before them.
            selectedItems = 0;
            selectedItemsList = "";
            try{
                JSONArray selectedArray = new JSONArray(stateJson);
                for(int i = 0; i < selectedArray.length(); i++){
                    JSONObject selected = selectedArray.getJSONObject(i);
                    String stateId = selected.getString("state_id");
                    String stateName = selected.getString("state_name");
                    stateIds += stateId + ",";
                    selectedItemsList += stateName + ", ";
                    selectedItems++;
                }
            }
            catch(JSONException error){
                error.printStackTrace();
            }
            if(selectedItems > 0){
                selectedItemsList = selectedItemsList.substring(0,selectedItemsList.length() - 2);
                stateIds = stateIds.substring(0, stateIds.length() - 1);
            }
            else{
                stateIds = "";
            }
            stateView.setText("" + (selectedItems > 0 ? selectedItemsList : "Any"));
            selectedItems = 0;
            selectedItemsList = "";
            try{
                JSONArray selectedArray = new JSONArray(cityJson);
                for(int i = 0; i < selectedArray.length(); i++){
                    JSONObject selected = selectedArray.getJSONObject(i);
                    String cityId = selected.getString("city_id");
                    String cityName = selected.getString("city_name");
                    cityIds += cityId + ",";
                    selectedItemsList += cityName + ", ";
                    selectedItems++;
                }
            }
            catch(JSONException error){
                error.printStackTrace();
            }
            if(selectedItems > 0){
                selectedItemsList = selectedItemsList.substring(0,selectedItemsList.length() - 2);
                cityIds = cityIds.substring(0, cityIds.length() - 1);
            }
            else{
                cityIds = "";
            }
            cityView.setText("" + (selectedItems > 0 ? selectedItemsList : "Any"));
            selectedItems = 0;
            selectedItemsList = "";
            try{
                JSONArray selectedArray = new JSONArray(citizenshipJson);
                for(int i = 0; i < selectedArray.length(); i++){
                    JSONObject selected = selectedArray.getJSONObject(i);
                    String countryId = selected.getString("country_id");
                    String countryName = selected.getString("country_name");
                    citizenshipIds += countryId + ",";
                    selectedItemsList += countryName + ", ";
                    selectedItems++;
                }
            }
            catch(JSONException error){
                error.printStackTrace();
            }
            if(selectedItems > 0){
                selectedItemsList = selectedItemsList.substring(0,selectedItemsList.length() - 2);
                citizenshipIds = citizenshipIds.substring(0, citizenshipIds.length() - 1);
            }
            else{
                citizenshipIds = "";
            }
            citizenshipView.setText("" + (selectedItems > 0 ? selectedItemsList : "Any"));
        }
        else if(prefType.equals("looking_for")){
            setTitle("Looking For");
            lookingForLayout.setVisibility(View.VISIBLE);
            String lookingForText = "" + getIntent().getStringExtra("member_pref_looking_for");
            // getStringExtra returns null for a missing extra, and "" + null yields "null". That
            // text is blanked here so the member sees an empty field.
            lookingForView.setText("" + (!lookingForText.equalsIgnoreCase("null") ? lookingForText : ""));
        }

        // The lists must be built before marking, and marking must come after the extras are
        // copied into the views, because it reads their text.
        populateOptions();
        markSelectedOptions();

        // Listeners are attached only after every view and list is filled, so no tap can run
        // against half-built state.
        singleList.setOnItemClickListener(this);
        ageFromView.setOnClickListener(this);
        ageToView.setOnClickListener(this);
        heightFromView.setOnClickListener(this);
        heightToView.setOnClickListener(this);
        maritalStatusView.setOnClickListener(this);
        physicalStatusView.setOnClickListener(this);
        eatingHabitsView.setOnClickListener(this);
        drinkingHabitsView.setOnClickListener(this);
        smokingHabitsView.setOnClickListener(this);
        casteView.setOnClickListener(this);
        motherTongueView.setOnClickListener(this);
        starView.setOnClickListener(this);
        manglikView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        annualIncomeFromView.setOnClickListener(this);
        annualIncomeToView.setOnClickListener(this);
        countryView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        citizenshipView.setOnClickListener(this);
        residentialStatusView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // onClick uses these helpers on every network path. They are ready before any tap can
        // arrive, because onClick can only run after onCreate returns.
        connectivity = new NetworkChecker(this);

        memberSession = new MatrimonyDatabase(this);

        // Loads a banner ad into the layout's AdView with a default request.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Cancels a save that is still running and closes its progress dialog, so the dialog is not
     * left attached to a window that is being destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(saveTask != null){
            saveTask.cancel(true);
            ((SavePreferenceTask) saveTask).progressDialog.dismiss();
        }
    }

    /**
     * Writes the picked row's name into pendingView and closes the dialog. It then clears the
     * search text and hides the keyboard. Dependent fields are updated last.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from whichever adapter the list shows now, full or filtered. The
        // position therefore refers to the row the member actually tapped.
        OptionItem selectedItem = (OptionItem) ((OptionAdapter) singleList.getAdapter()).getItem(position);
        // Rows with an empty name are ignored and the dialog stays open.
        if(selectedItem.getName().length() <= 0){
            return;
        }
        ((TextView)pendingView).setText("" + selectedItem.getName());
        singleDialog.dismiss();
        singleSearch.setText("");
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Changing a from value blanks the matching to value. The to list depends on from, and
        // save then asks for a new to. Heights also store the picked code. Ages need no code,
        // because their id equals their name.
        if(pendingView == ageFromView){
            ageToView.setText("");
        }
        else if(pendingView == heightFromView){
            heightFromCode = selectedItem.getId();
            heightToView.setText("");
        }
        else if(pendingView == heightToView){
            heightToCode = selectedItem.getId();
        }
    }

    /**
     * Loads castes on a background thread and merges them into casteOptions on the UI thread. The
     * raw AsyncTask overrides take Object; they cast to String[] and String and forward to the
     * typed request and onPostExecute methods.
     */
    class CasteFetchTask extends AsyncTask{
        protected String request(String... urls) {
            return httpRequester.get(urls[0]);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or blank response is ignored. The dialog stays open with whatever the list
            // already held.
            if(response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A "true" result appends an "Any" row with id "Any", then one row per caste.
                    // It then ticks each row whose id is in casteIds. For example, casteIds "4,9"
                    // ticks castes 4 and 9. With casteIds "Any", only the first row is ticked.
                    if (object.getString("result").equals("true")) {
                        JSONArray casteArray = object.getJSONArray("data");
                        String[] previousCasteIds = casteIds.split(",");
                        if(previousCasteIds.length > 0){
                            casteOptions.add(new CheckableOption("Any","","Any",false));
                        }
                        else{
                            casteOptions.add(new CheckableOption("Any","","Any",true));
                        }
                        for(int i = 0; i < casteArray.length(); i++){
                            JSONObject caste = casteArray.getJSONObject(i);
                            String casteId = caste.getString("caste_id");
                            String casteName = caste.getString("caste_name");
                            casteOptions.add(new CheckableOption(casteId,"",casteName,false));
                        }
                        // Ids are compared after trimming and ignoring case. Split parts such as "
                        // 9" still match.
                        if(previousCasteIds.length > 0) {
                            for (int i = 0; i < casteOptions.size(); i++) {
                                CheckableOption option = (CheckableOption) casteOptions.get(i);
                                String casteId = option.getId();
                                for (int j = 0; j < previousCasteIds.length; j++) {
                                    if (("" + previousCasteIds[j]).trim().equalsIgnoreCase("" + casteId)) {
                                        option.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // The adapter wraps casteOptions because onClick built it over that list
                        // before starting the task. This refresh shows the appended rows in the
                        // open dialog.
                        checkableAdapter.notifyDataSetChanged();
                    }
                    else{
                        // Any other result clears the list, closes the dialog and blanks the caste
                        // text. The religious save then stops on the empty caste field.
                        casteOptions.clear();
                        checkableDialog.dismiss();
                        casteView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs off the main thread. It returns the raw response body, which is then passed to
         * onPostExecute on the main thread.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }
    }

    /**
     * One response fills both countryOptions and citizenshipOptions with the same ids and names.
     * Each list gets its own "Any" row with id "0". Saved choices are re-ticked separately from
     * countryIds and citizenshipIds.
     */
    class CountryFetchTask extends AsyncTask{
        protected String request(String... urls) {
            return httpRequester.get(urls[0]);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("true")) {
                        JSONArray countryArray = object.getJSONArray("data");
                        String[] previousCountryIds = countryIds.split(",");
                        String[] previousCitizenshipIds = citizenshipIds.split(",");
                        // "Any" starts ticked only when no countries were saved. For example,
                        // countryIds "" ticks "Any". countryIds "98" leaves it unticked and ticks
                        // country 98 in the loop below.
                        if(countryIds.length() > 0){
                            countryOptions.add(new CheckableOption("0","","Any",false));
                        }
                        else{
                            countryOptions.add(new CheckableOption("0","","Any",true));
                        }
                        if(citizenshipIds.length() > 0){
                            citizenshipOptions.add(new CheckableOption("0","","Any",false));
                        }
                        else{
                            citizenshipOptions.add(new CheckableOption("0","","Any",true));
                        }
                        // Each country is added as two separate option objects. Ticking a country
                        // in one dialog therefore does not tick it in the other.
                        for(int i = 0; i < countryArray.length(); i++){
                            JSONObject country = countryArray.getJSONObject(i);
                            String countryId = country.getString("country_id");
                            String countryName = country.getString("country_name");
                            countryOptions.add(new CheckableOption(countryId,"",countryName,false));
                            citizenshipOptions.add(new CheckableOption(countryId,"",countryName,false));
                        }
                        for (int i = 0; i < countryOptions.size(); i++) {
                            CheckableOption option = (CheckableOption) countryOptions.get(i);
                            String countryId = option.getId();
                            if(previousCountryIds.length > 0) {
                                for (int j = 0; j < previousCountryIds.length; j++) {
                                    if (("" + previousCountryIds[j]).trim().equalsIgnoreCase("" + countryId)) {
                                        option.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < citizenshipOptions.size(); i++) {
                            CheckableOption option = (CheckableOption) citizenshipOptions.get(i);
                            String countryId = option.getId();
                            if(previousCitizenshipIds.length > 0) {
                                for (int j = 0; j < previousCitizenshipIds.length; j++) {
                                    if (("" + previousCitizenshipIds[j]).trim().equalsIgnoreCase("" + countryId)) {
                                        option.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // Refreshes whichever list the open dialog wraps. Both lists were filled,
                        // so the country and citizenship dialogs both show the new rows.
                        checkableAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }
    }

    /**
     * Loads the states for countryIds and re-ticks the saved stateIds. An empty stateIds ticks the
     * "Any" row. A failed result clears both states and cities, because cities depend on states.
     */
    class StateFetchTask extends AsyncTask{
        protected String request(String... urls) {
            return httpRequester.get(urls[0]);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("true")) {
                        JSONArray stateArray = object.getJSONArray("data");
                        String[] previousStateIds = stateIds.split(",");
                        if(stateIds.length() > 0){
                            stateOptions.add(new CheckableOption("0","","Any",false));
                        }
                        else{
                            stateOptions.add(new CheckableOption("0","","Any",true));
                        }
                        for(int i = 0; i < stateArray.length(); i++){
                            JSONObject state = stateArray.getJSONObject(i);
                            String stateId = state.getString("state_id");
                            String stateName = state.getString("state_name");
                            stateOptions.add(new CheckableOption(stateId,"",stateName,false));
                        }
                        for (int i = 0; i < stateOptions.size(); i++) {
                            CheckableOption option = (CheckableOption) stateOptions.get(i);
                            String stateId = option.getId();
                            if(previousStateIds.length > 0) {
                                for (int j = 0; j < previousStateIds.length; j++) {
                                    if (("" + previousStateIds[j]).trim().equalsIgnoreCase("" + stateId)) {
                                        option.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                        checkableAdapter.notifyDataSetChanged();
                    }
                    else{
                        // Clearing the city list and text too keeps the city field from holding
                        // names for states that are no longer listed.
                        stateOptions.clear();
                        cityOptions.clear();
                        checkableDialog.dismiss();
                        stateView.setText("");
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }
    }

    /**
     * Loads the cities for stateIds and re-ticks the saved cityIds, using the same Any-row rule as
     * the state and country tasks.
     */
    class CityFetchTask extends AsyncTask{
        protected String request(String... urls) {
            return httpRequester.get(urls[0]);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("true")) {
                        JSONArray cityArray = object.getJSONArray("data");
                        String[] previousCityIds = cityIds.split(",");
                        if(cityIds.length() > 0){
                            cityOptions.add(new CheckableOption("0","","Any",false));
                        }
                        else{
                            cityOptions.add(new CheckableOption("0","","Any",true));
                        }
                        for(int i = 0; i < cityArray.length(); i++){
                            JSONObject city = cityArray.getJSONObject(i);
                            String cityId = city.getString("city_id");
                            String cityName = city.getString("city_name");
                            cityOptions.add(new CheckableOption(cityId,"",cityName,false));
                        }
                        for (int i = 0; i < cityOptions.size(); i++) {
                            CheckableOption option = (CheckableOption) cityOptions.get(i);
                            String cityId = option.getId();
                            if(previousCityIds.length > 0) {
                                for (int j = 0; j < previousCityIds.length; j++) {
                                    if (("" + previousCityIds[j]).trim().equalsIgnoreCase("" + cityId)) {
                                        option.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                        checkableAdapter.notifyDataSetChanged();
                    }
                    else{
                        // A failed result leaves no city choice. The location save then stops on
                        // the empty city field.
                        cityOptions.clear();
                        checkableDialog.dismiss();
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }
    }

    /**
     * Sends one save request built by the save branch of onClick. onPreExecute shows a progress
     * dialog on the UI thread before the background request. Every result path of onPostExecute
     * closes it first.
     */
    class SavePreferenceTask extends AsyncTask {
        /**
         * Created in onPreExecute. onDestroy also dismisses it through the saveTask field.
         */
        Dialog progressDialog;
        protected String request(String... urls) {
            return httpRequester.get(urls[0]);
        }

        /**
         * AsyncTask does not call onPostExecute for a cancelled task, so a save cancelled from the
         * progress dialog ends without a toast.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            if(response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a "true" result finishes the screen. Any other result, or a body that
                    // fails to parse, leaves the screen open with the no-response message.
                    if (object.getString("result").equals("true")) {
                        Toast.makeText(EditPreferenceActivity.this,"Preference details successfully updated",Toast.LENGTH_SHORT).show();
                        // The empty result intent only signals success with RESULT_OK, so the
                        // calling screen can reload the preferences.
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                    else{
                        Toast.makeText(EditPreferenceActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditPreferenceActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(EditPreferenceActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(EditPreferenceActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Saving preference details");
            // Taps outside the dialog do not close it. A cancel through the back key runs the
            // listener below, which cancels the request still in flight.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    saveTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
