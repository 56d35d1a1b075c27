/*
 * Runs a three-step member sign-up form in which one activity handles every tap. onCreate binds
 * the views, fills the fixed option lists and wires the listeners. onClick either opens a shared
 * searchable option dialog for the tapped field, or, for the continue button, validates the fields
 * up to the current step and then advances or submits. onItemClick writes the chosen option into
 * the field held in pendingClickTarget; for caste, country and state it at once reopens the dialog
 * on the dependent list. Caste, subcaste, country, state and city lists are fetched on demand by
 * AsyncTask subclasses that read a JSON reply with a "result" flag and a "data" array. The chosen
 * server ids are kept in fields and go into the final registration request, with the password in a
 * POST body instead of the URL.
 */
package com.pp.hindumatrimony;

import api.AppUtils;
import api.HttpClient;
import api.NetworkChecker;

import adapter.CheckableOptionAdapter;
import adapter.OptionAdapter;

import model.CheckableOption;
import model.OptionItem;


import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.hindumatrimony.countrycodepicker.CountryCodePicker;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and list-item listener. onClick and onItemClick tell the
 * fields apart by comparing the view with the fields below, so a new picker field needs a branch
 * in both methods, and it must be registered in onCreate.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Section and row containers. The three info layouts are switched by showStep. The others are
     * shown or hidden by selection listeners and fetch results, and the step validation reads
     * their visibility to decide whether a field is required.
     */
    LinearLayout basicInfoLayout, backgroundInfoLayout, otherInfoLayout, subcasteLayout, cityLayout;
    LinearLayout childrenLayout, childrenLivingWithLayout, residentialStatusLayout, stateLayout, citizenshipLayout, educationDetailsLayout, occupationDetailsLayout, ancestralOriginLayout;
    TextView profileForText, dateOfBirthText, religionText, motherTongueText, casteText, subcasteText, doshamText;
    EditText nameEdit, mobileEdit, emailEdit, passwordEdit, annualIncomeEdit, ancestralOriginEdit, subcasteEdit, educationDetailsEdit, aboutEdit;
    CountryCodePicker countryCodePicker;
    TextView countryText, stateText, cityText, citizenshipText, heightText, educationText, occupationText, employedInText, ancestralOriginText;
    RadioButton maleRadio, femaleRadio, childrenLivingWithYesRadio, childrenLivingWithNoRadio, interCasteNoRadio, interCasteYesRadio, jointRadio, nuclearRadio;
    Spinner maritalStatusSpinner, childrenCountSpinner, doshamSpinner, residentialStatusSpinner, physicalStatusSpinner, familyStatusSpinner, familyValuesSpinner;
    CheckBox termsCheckBox;
    Button continueButton;
    TextView termsText;
    /**
     * Holds the date picked in the dialog. Its millisecond value, not the shown text, becomes
     * member_dob. It starts at the current instant, which is where the picker first opens, but the
     * picker's max date keeps any pick at least 18 or 21 years back.
     */
    Calendar dateOfBirth = Calendar.getInstance();
    /**
     * Server ids of the current picks. These are sent in place of the shown names for caste,
     * country, state, city, citizenship and height. They start empty and are reset when an
     * upstream pick changes; for example, a new country empties stateId and cityId. heightId
     * starts at "0", the id given to the first height option.
     */
    String casteId = "", countryId = "", stateId = "", cityId = "", citizenshipId = "", heightId = "0";
    /**
     * Index of the visible form section: 0 basic, 1 background, 2 other. onBackPressed lowers it,
     * onClick raises it after a step validates, and showStep ignores any other value.
     */
    int currentStep = 0;
    /**
     * Both dialogs are built once in onCreate and reused. optionsDialog serves every single-choice
     * picker, and checkableOptionsDialog serves the multi-select dosham list.
     */
    Dialog optionsDialog, checkableOptionsDialog;
    ListView optionsList, checkableOptionsList;
    /**
     * The TextView that the next pick from optionsDialog is written into. It is set each time a
     * picker opens and moved to the dependent field during the caste, country and state cascades.
     * onItemClick casts it to TextView, so only text views may be stored here.
     */
    View pendingClickTarget;
    HttpClient httpClient = new HttpClient();
    NetworkChecker networkChecker;
    /**
     * Backing lists for the pickers. Fixed lists are filled once in onCreate. Castes, subcastes,
     * countries, states and cities start empty and are filled by the AsyncTasks, and finding one
     * of them empty is what makes a click handler start a fetch.
     */
    ArrayList profileForOptions = new ArrayList(), religionOptions = new ArrayList(), motherTongueOptions = new ArrayList(), castesList = new ArrayList();
    ArrayList subcastesList = new ArrayList(), doshamOptions = new ArrayList(), countriesList = new ArrayList(), statesList = new ArrayList();
    ArrayList citiesList = new ArrayList(), heightOptions = new ArrayList(), educationOptions = new ArrayList(), occupationOptions = new ArrayList();
    /**
     * optionSearchResults and doshamSearchResults back the filtered adapters. The search boxes
     * swap these adapters in while a query is typed and rebuild them on every keystroke.
     */
    ArrayList employedInOptions = new ArrayList(), ancestralOriginOptions = new ArrayList(), optionSearchResults = new ArrayList(), doshamSearchResults = new ArrayList();
    EditText optionSearchEdit, doshamSearchEdit;
    /**
     * Kept as fields so that each progress dialog's cancel listener can reach and cancel its
     * running task. A new task object replaces the old one on every fetch, because an AsyncTask
     * instance can be executed only once.
     */
    AsyncTask castesTask, registerTask, subcastesTask, countriesTask, statesTask, citiesTask;
    /**
     * currentAdapter holds the full list of the open picker; filteredAdapter holds the matches for
     * the search box. The fetch tasks notify currentAdapter, so it must be the adapter built over
     * the list being fetched when the task finishes.
     */
    OptionAdapter currentAdapter, filteredAdapter;
    /**
     * Same split for the dosham dialog. doshamAdapter is rebuilt over doshamOptions every time the
     * dosham field is tapped, and the done button reads check marks from it.
     */
    CheckableOptionAdapter doshamAdapter, filteredDoshamAdapter;
    ImageView doneButton;
    int unusedLimit = 1000;
    boolean unusedFlag = false;

    // Shows the form section for the current step and updates the button label.
    public void showStep() {
        String text;
        Button button;
        // Exactly one of the three section layouts is made visible. The button label turns into
        // "Complete Registration" on the last step, where the next successful press sends the
        // request.
        switch (currentStep) {
            case 0:
                basicInfoLayout.setVisibility(View.VISIBLE);
                backgroundInfoLayout.setVisibility(View.GONE);
                otherInfoLayout.setVisibility(View.GONE);
                button = continueButton;
                text = "Continue";
                break;
            case 1:
                basicInfoLayout.setVisibility(View.GONE);
                backgroundInfoLayout.setVisibility(View.VISIBLE);
                otherInfoLayout.setVisibility(View.GONE);
                button = continueButton;
                text = "Continue";
                break;
            case 2:
                basicInfoLayout.setVisibility(View.GONE);
                backgroundInfoLayout.setVisibility(View.GONE);
                otherInfoLayout.setVisibility(View.VISIBLE);
                button = continueButton;
                text = "Complete Registration";
                break;

            // A step outside 0 to 2 leaves the layouts and the label as they were.
            default:
                return;
        }

        button.setText(text);
    }

    @Override
    public void onBackPressed() {
        // Back walks one section backwards instead of leaving, and values already entered stay in
        // the hidden layouts. The activity closes only from step 0.
        if (currentStep > 0) {
            currentStep--;
            showStep();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        // Stays null in the branches that return early. Branches that only choose a fixed list set
        // it and fall through to the shared dialog code at the end of this method.
        OptionAdapter optionAdapter = null;

        if (view == profileForText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, profileForOptions);
        } else if (view == maleRadio || view == femaleRadio) {
            // Changing gender clears the date of birth because the earliest allowed birth year
            // depends on gender (18 years back for female, 21 otherwise). A date that is valid for
            // one gender may not be valid for the other.
            dateOfBirthText.setText("");
            return;
        } else if (view == dateOfBirthText) {
            DatePickerDialog dobDatePickerDialog = new DatePickerDialog(SignUpActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar today = Calendar.getInstance();
                    // Counts whole years: the year difference, minus one if this year's birthday
                    // has not come yet. Month and day are packed as month*100+day so that one
                    // comparison orders them. For example, today's month index 2 and day 10 give
                    // 210, and a picked month index 5 with day 3 gives 503. Since 210 < 503, a
                    // year difference of 25 becomes 24.
                    int age = today.get(Calendar.YEAR) - year;
                    if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < month * 100 + day) {
                        age--;
                    }
                    dateOfBirth.set(Calendar.YEAR, year);
                    dateOfBirth.set(Calendar.MONTH, month);
                    dateOfBirth.set(Calendar.DAY_OF_MONTH, day);
                    // Calendar months are zero-based, so one is added for display; a month index
                    // of 4 shows as 5. The text begins with the computed age, followed by
                    // day-month-year.
                    dateOfBirthText.setText("" + age + " Years" + " / " + day + "-" + (month + 1) + "-" + year);
                }
            }, dateOfBirth.get(Calendar.YEAR), dateOfBirth.get(Calendar.MONTH), dateOfBirth.get(Calendar.DATE));
            Calendar maxDate = Calendar.getInstance();
            // If neither radio is checked, the 21-year limit applies, because only a checked
            // female radio selects 18.
            int minAge = femaleRadio.isChecked() ? 18 : 21;
            // Only the year is shifted, so the latest day that can be picked is today's month and
            // day, minAge years earlier.
            maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - minAge);
            dobDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
            dobDatePickerDialog.show();
            return;
        } else if (view == religionText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, religionOptions);
        } else if (view == motherTongueText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, motherTongueOptions);
        } else if (view == casteText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, castesList);
            // The caste branch attaches its adapter and shows the dialog itself because it returns
            // before the shared tail. The dialog opens before any fetch so that CastesTask can
            // fill it in place.
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = view;
            optionsDialog.show();
            // A list loaded earlier is shown as it is, with no new request.
            if (castesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            // Castes are always requested for the Hindu religion, whatever the religion field
            // holds.
            String url = AppUtils.actsUrlVersioned + "action=get_all_castes&caste_religion=" + "Hindu";
            castesTask = new CastesTask();
            castesTask.execute(new String[]{url});
            // A new castes fetch drops any cached subcastes, so they are reloaded for whichever
            // caste is chosen next.
            subcastesList.clear();
            return;
        } else if (view == subcasteText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, subcastesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = view;
            optionsDialog.show();
            if (subcastesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            // The request uses casteId as it stands. Before any caste is picked, that is the empty
            // initial value.
            String url = AppUtils.actsUrlVersioned + "action=get_all_subcastes&caste_id=" + casteId;
            subcastesTask = new SubcastesTask();
            subcastesTask.execute(new String[]{url});
            return;
        } else if (view == doshamText) {
            // Builds a new adapter over doshamOptions each time the dialog opens, so the full list
            // replaces any filtered view left from an earlier search.
            checkableOptionsDialog.show();
            doshamAdapter = new CheckableOptionAdapter(SignUpActivity.this, doshamOptions);
            checkableOptionsList.setAdapter(doshamAdapter);
            return;
        } else if (view == doneButton) {
            String doshamNames = "";
            int checkedCount = 0;
            // Reads check marks from doshamAdapter, the full list, instead of what the search
            // shows. The filtered adapter holds the same CheckableOption objects taken from
            // doshamAdapter, so checks made while searching count here if the adapter keeps them
            // on those items.
            for (int i = 0; i < doshamAdapter.getCount(); i++) {
                CheckableOption doshamItem = (CheckableOption) doshamAdapter.getItem(i);
                boolean isChecked = doshamItem.isChecked();
                if (isChecked) {
                    doshamNames += doshamItem.getName() + ", ";
                    checkedCount++;
                }
            }
            if (checkedCount > 0) {
                // Removes the trailing ", " added after the last name. For example, with Manglik
                // and Rahu Dosh checked the text is "Manglik, Rahu Dosh, " and becomes "Manglik,
                // Rahu Dosh". With nothing checked the text stays empty, which step 1 rejects when
                // dosham position 1 is selected.
                doshamNames = doshamNames.substring(0, doshamNames.length() - 2);
            }
            doshamText.setText("" + doshamNames);
            checkableOptionsDialog.dismiss();
            return;
        } else if (view == countryText) {
            // countriesList is shared with the citizenship picker, so whichever of the two is
            // opened first loads it for both.
            optionAdapter = new OptionAdapter(SignUpActivity.this, countriesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = view;
            optionsDialog.show();
            if (countriesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            String url = AppUtils.actsUrlVersioned + "action=get_all_countries";
            countriesTask = new CountriesTask();
            countriesTask.execute(new String[]{url});
            return;
        } else if (view == stateText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, statesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = view;
            optionsDialog.show();
            if (statesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            // States are requested for the current countryId. Cascaded opens go through
            // onItemClick, which clears statesList first so a new country always refetches.
            String url = AppUtils.actsUrlVersioned + "action=get_all_states&country_id=" + countryId;
            statesTask = new StatesTask();
            statesTask.execute(new String[]{url});
            return;
        } else if (view == cityText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, citiesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = view;
            optionsDialog.show();
            if (citiesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            // Cities are requested for the current stateId. A tap here reuses a cached list even
            // if it belongs to an earlier state, unless onItemClick cleared it when a new state
            // was picked.
            String url = AppUtils.actsUrlVersioned + "action=get_all_cities&state_id=" + stateId;
            citiesTask = new CitiesTask();
            citiesTask.execute(new String[]{url});
            return;
        } else if (view == citizenshipText) {
            // Citizenship reuses the countries list and its ids. The pick is stored in
            // citizenshipId, not countryId.
            optionAdapter = new OptionAdapter(SignUpActivity.this, countriesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = view;
            optionsDialog.show();
            if (countriesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            String url = AppUtils.actsUrlVersioned + "action=get_all_countries";
            countriesTask = new CountriesTask();
            countriesTask.execute(new String[]{url});
            return;
        } else if (view == heightText) {
            // Fixed lists need no fetch: the branch only chooses the adapter and falls through to
            // the shared tail.
            optionAdapter = new OptionAdapter(SignUpActivity.this, heightOptions);
        } else if (view == educationText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, educationOptions);
        } else if (view == occupationText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, occupationOptions);
        } else if (view == employedInText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, employedInOptions);
        } else if (view == ancestralOriginText) {
            optionAdapter = new OptionAdapter(SignUpActivity.this, ancestralOriginOptions);
        } else if (view == continueButton) {
            // Every press re-checks the step-0 fields first, in screen order. It stops at the
            // first failure with an error and focus on that field. Checks for later sections run
            // only once currentStep has moved past the sections before them, so a later section
            // can never submit with an earlier field left empty.
            String profileFor = profileForText.getText().toString(), name = nameEdit.getText().toString();
            String gender = maleRadio.isChecked() ? "Male" : "Female";
            String dateOfBirth = dateOfBirthText.getText().toString(), religion = religionText.getText().toString(), motherTongue = motherTongueText.getText().toString();
            String countryCode = countryCodePicker.getSelectedCountryCode(), mobile = mobileEdit.getText().toString(), email = emailEdit.getText().toString(), password = passwordEdit.getText().toString();
            String maritalStatus, children, childrenOption, caste, subcaste, dosham, doshamDetails, interCasteMarriage, country, state, city, citizenship, residentialStatus;

            if (profileFor.trim().length() <= 0) {
                profileForText.setError("Select profile for");
                profileForText.requestFocus();
                return;
            } else {
                profileForText.setError(null);
            }

            if (name.trim().length() <= 0) {
                nameEdit.setError("Enter name");
                nameEdit.requestFocus();
                return;
            } else {
                nameEdit.setError(null);
            }

            // Both radios get the error, and the female radio ends up with focus because it is
            // focused last.
            if (!(maleRadio.isChecked() || femaleRadio.isChecked())) {
                maleRadio.setError("Select gender");
                maleRadio.requestFocus();
                femaleRadio.setError("Select gender");
                femaleRadio.requestFocus();
                return;
            } else {
                maleRadio.setError(null);
                femaleRadio.setError(null);
            }

            if (dateOfBirth.trim().length() <= 0) {
                dateOfBirthText.setError("Select date of birth");
                dateOfBirthText.requestFocus();
                return;
            } else {
                dateOfBirthText.setError(null);
            }

            // The picked Calendar's millisecond value is what gets submitted. The local
            // dateOfBirth string hides the field of the same name, so the field is reached through
            // this.
            String dobMillis = "" + this.dateOfBirth.getTimeInMillis();

            if (religion.trim().length() <= 0) {
                religionText.setError("Select religion");
                religionText.requestFocus();
                return;
            } else {
                religionText.setError(null);
            }

            if (motherTongue.trim().length() <= 0) {
                motherTongueText.setError("Select mother tongue");
                motherTongueText.requestFocus();
                return;
            } else {
                motherTongueText.setError(null);
            }

            if (mobile.trim().length() <= 0) {
                mobileEdit.setError("Enter mobile number");
                mobileEdit.requestFocus();
                return;
            } else {
                mobileEdit.setError(null);
            }

            // Formats the number in E.164 for the selected country before validating it.
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(SignUpActivity.this);
            PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
            String newNumber = "";
            try {
                // The typed number is parsed against the region reported by the country picker and
                // formatted as E.164, a plus sign followed by country code and number. If parsing
                // throws, the trace is printed and newNumber stays empty, and that empty value is
                // what the next check receives.
                newNumber = phoneNumberUtil.format(phoneNumberUtil.parse("" + mobile, "" + countryCodePicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            Log.e("new_no", "new no" + newNumber);
            // Two tests must pass. The formatted number must satisfy Android's SMS-address check,
            // and the raw input must have at least 5 characters after trimming. For example,
            // "1234" is rejected by the second test even if it formats.
            if (!phoneNumberUtils.isWellFormedSmsAddress("" + newNumber)) {
                mobileEdit.setError("Enter valid mobile number");
                mobileEdit.requestFocus();
                return;
            } else {
                if (mobile.trim().length() < 5) {
                    mobileEdit.setError("Enter valid mobile number");
                    mobileEdit.requestFocus();
                    return;
                } else
                    mobileEdit.setError(null);
            }

            if (email.trim().length() <= 0) {
                emailEdit.setError("Enter email address");
                emailEdit.requestFocus();
                return;
            } else {
                emailEdit.setError(null);
            }

            if (!email.contains("@") || !email.contains(".")) {
                emailEdit.setError("Incorrect email");
                emailEdit.requestFocus();
                return;
            } else {
                emailEdit.setError(null);
            }

            if (password.trim().length() <= 0) {
                passwordEdit.setError("Enter password");
                passwordEdit.requestFocus();
                return;
            } else {
                passwordEdit.setError(null);
            }

            // Length is counted after trimming, so "  abcd  " counts as 4 and is rejected. The
            // untrimmed password is the value that gets sent.
            if (password.trim().length() < 5) {
                passwordEdit.setError("Enter min 5 characters");
                passwordEdit.requestFocus();
                return;
            } else {
                passwordEdit.setError(null);
            }

            // The terms box is part of step 0's checks, so it is checked again on every later
            // press too.
            if (!termsCheckBox.isChecked()) {
                termsCheckBox.setError("Agree to Terms and Conditions to proceed");
                termsCheckBox.requestFocus();
                return;
            } else {
                termsCheckBox.setError(null);
            }

            // Passing all step-0 checks while on step 0 only reveals the next section; nothing is
            // sent yet.
            if (currentStep == 0) {
                currentStep++;
                showStep();
                return;
            }

            // Values are read before they are validated. This is harmless because every failing
            // check returns before anything is sent.
            maritalStatus = (String) maritalStatusSpinner.getSelectedItem();

            children = (String) childrenCountSpinner.getSelectedItem();

            // Defaults to "Yes" unless the No radio is checked. When the living-with row is hidden
            // and neither radio is checked, "Yes" is what gets sent.
            childrenOption = "Yes";
            if (childrenLivingWithNoRadio.isChecked()) {
                childrenOption = "No";
            }

            caste = casteText.getText().toString();

            subcaste = "";
            // The free-text subcaste field is visible only after SubcastesTask got a non-"true"
            // result. Otherwise the picked subcaste text is used.
            if (subcasteEdit.getVisibility() == View.VISIBLE) {
                subcaste = subcasteEdit.getText().toString();
            } else {
                subcaste = subcasteText.getText().toString();
            }

            dosham = (String) doshamSpinner.getSelectedItem();

            doshamDetails = doshamText.getText().toString();

            interCasteMarriage = "Yes";
            if (interCasteNoRadio.isChecked()) {
                interCasteMarriage = "No";
            }

            country = countryText.getText().toString();
            state = stateText.getText().toString();
            city = cityText.getText().toString();
            citizenship = citizenshipText.getText().toString();
            residentialStatus = (String) residentialStatusSpinner.getSelectedItem();

            // Position 0 of each spinner counts as nothing chosen. The error is set on the
            // spinner's selected row view, which is cast to TextView.
            if (maritalStatusSpinner.getSelectedItemPosition() == 0) {
                maritalStatusSpinner.requestFocus();
                TextView errorText = (TextView) maritalStatusSpinner.getSelectedView();
                errorText.setError("Select marital status");
                return;
            }

            // Children count is required only when marital status is past position 1. This matches
            // the listener in onCreate that shows the children row for those positions.
            if (childrenCountSpinner.getSelectedItemPosition() == 0 && maritalStatusSpinner.getSelectedItemPosition() > 1) {
                childrenCountSpinner.requestFocus();
                TextView errorText = (TextView) childrenCountSpinner.getSelectedView();
                errorText.setError("Select number of children");
                return;
            }

            // The living-with answer is required only when both marital status and children count
            // are past position 1, the same rule that shows its row. For example, marital status 2
            // with children count 1 skips this check.
            if (!(childrenLivingWithNoRadio.isChecked() || childrenLivingWithYesRadio.isChecked()) && childrenCountSpinner.getSelectedItemPosition() > 1 && maritalStatusSpinner.getSelectedItemPosition() > 1) {
                childrenLivingWithNoRadio.requestFocus();
                Toast.makeText(SignUpActivity.this, "Select Yes/No", Toast.LENGTH_SHORT).show();
                return;
            }

            if (caste.trim().length() <= 0) {
                casteText.setError("Select caste");
                casteText.requestFocus();
                return;
            } else {
                casteText.setError(null);
            }

            // Only one of the subcaste picker and the free-text field is visible at a time. Each
            // of these two checks applies only to the visible one, and both read the same subcaste
            // value chosen above.
            if (subcasteText.getVisibility() == View.VISIBLE && subcaste.trim().length() <= 0) {
                subcasteText.setError("Select subcaste");
                subcasteText.requestFocus();
                return;
            } else {
                subcasteText.setError(null);
            }

            if (subcasteEdit.getVisibility() == View.VISIBLE && subcaste.trim().length() <= 0) {
                subcasteEdit.setError("Enter subcaste");
                subcasteEdit.requestFocus();
                return;
            } else {
                subcasteEdit.setError(null);
            }

            if (doshamSpinner.getSelectedItemPosition() == 0) {
                doshamSpinner.requestFocus();
                TextView errorText = (TextView) doshamSpinner.getSelectedView();
                errorText.setError("Select dosham");
                return;
            }

            // Details are required only for dosham position 1, the one choice for which the
            // spinner listener shows doshamText.
            if (doshamSpinner.getSelectedItemPosition() == 1 && doshamDetails.trim().length() <= 0) {
                doshamText.setError("Select dosham");
                doshamText.requestFocus();
                return;
            } else {
                doshamText.setError(null);
            }

            if (country.trim().length() <= 0) {
                countryText.setError("Select country");
                countryText.requestFocus();
                return;
            } else {
                countryText.setError(null);
            }

            // State, city and citizenship are required only while their rows are visible.
            // StatesTask and CitiesTask hide the rows when the server has nothing for the chosen
            // parent, and picking India hides citizenship, so those fields are skipped then.
            if (stateLayout.getVisibility() == View.VISIBLE && state.trim().length() <= 0) {
                stateText.setError("Select state");
                stateText.requestFocus();
                return;
            } else {
                stateText.setError(null);
            }

            if (cityLayout.getVisibility() == View.VISIBLE && city.trim().length() <= 0) {
                cityText.setError("Select city");
                cityText.requestFocus();
                return;
            } else {
                cityText.setError(null);
            }

            if (citizenshipLayout.getVisibility() == View.VISIBLE && citizenship.trim().length() <= 0) {
                citizenshipText.setError("Select citizenship");
                citizenshipText.requestFocus();
                return;
            } else {
                citizenshipText.setError(null);
            }

            // The residential status row is shown only after a citizenship pick and hidden again
            // when India is chosen. Only while it shows must a non-zero position be selected.
            if (residentialStatusLayout.getVisibility() == View.VISIBLE) {
                if (residentialStatusSpinner.getSelectedItemPosition() == 0) {
                    residentialStatusSpinner.requestFocus();
                    TextView errorText = (TextView) residentialStatusSpinner.getSelectedView();
                    errorText.setError("Select residential status");
                    return;
                }
            }

            // Finishing step 1 fills the about text from profileFor, city and state, then moves to
            // the last step. Going back and forward again rebuilds the text and overwrites any
            // edits made to it.
            if (currentStep == 1) {
                currentStep++;
                String aboutMember = "Hi, this profile is for " + profileFor + ", who is from " + city + ", " + state + ", habits are reading book and news paper.";
                aboutEdit.setText("" + aboutMember);
                showStep();
                return;
            }

            String height = heightText.getText().toString();
            String physicalStatus = (String) physicalStatusSpinner.getSelectedItem();

            String education = educationText.getText().toString();
            String educationDetails = educationDetailsEdit.getText().toString();

            String occupation = occupationText.getText().toString();
            String employedIn = employedInText.getText().toString();

            String annualIncome = annualIncomeEdit.getText().toString();
            String familyStatus = (String) familyStatusSpinner.getSelectedItem();

            String familyType = "Joint";
            if (nuclearRadio.isChecked()) {
                familyType = "Nuclear";
            }

            String familyValues = (String) familyValuesSpinner.getSelectedItem();
            String ancestralOrigin = ancestralOriginText.getText().toString();

            // When "Others" was picked, the origin row is visible and the typed text replaces the
            // picked name.
            if (ancestralOriginLayout.getVisibility() == View.VISIBLE) {
                ancestralOrigin = ancestralOriginEdit.getText().toString();
            }

            String about = aboutEdit.getText().toString();

            if (height.trim().length() <= 0) {
                heightText.setError("Select height");
                heightText.requestFocus();
                return;
            } else {
                heightText.setError(null);
            }

            if (education.trim().length() <= 0) {
                educationText.setError("Select education");
                educationText.requestFocus();
                return;
            } else {
                educationText.setError(null);
            }

            // Details are required only for an education whose name contains "other" in any case,
            // and only while the details field is visible. onItemClick shows the details row using
            // the same name test.
            if (education.toLowerCase().contains("other") && educationDetailsEdit.getVisibility() == View.VISIBLE && educationDetails.trim().length() <= 0) {
                educationDetailsEdit.setError("Enter educational details");
                educationDetailsEdit.requestFocus();
                return;
            } else {
                educationDetailsEdit.setError(null);
            }

            if (occupation.trim().length() <= 0) {
                occupationText.setError("Select occupation");
                occupationText.requestFocus();
                return;
            } else {
                occupationText.setError(null);
            }

            // Employed-in and annual income are required only while the occupation details row
            // shows. Picking "Not Working" or "Student" hides that row, sets the income to "0" and
            // clears employed-in.
            if (employedIn.trim().length() <= 0 && occupationDetailsLayout.getVisibility() == View.VISIBLE) {
                employedInText.setError("Select member employed in");
                employedInText.requestFocus();
                return;
            } else {
                employedInText.setError(null);
            }

            if (annualIncome.trim().length() <= 0 && occupationDetailsLayout.getVisibility() == View.VISIBLE) {
                annualIncomeEdit.requestFocus();
                annualIncomeEdit.setError("Enter annual income");
                return;
            } else {
                annualIncomeEdit.setError(null);
            }

            if (familyStatusSpinner.getSelectedItemPosition() == 0) {
                familyStatusSpinner.requestFocus();
                TextView errorText = (TextView) familyStatusSpinner.getSelectedView();
                errorText.setError("Select family status");
                return;
            }

            // Family type sends "Nuclear" only when that radio is checked; in every other case,
            // including neither checked, the default is "Joint".
            if (!(jointRadio.isChecked() || nuclearRadio.isChecked())) {
                jointRadio.requestFocus();
                nuclearRadio.setError("");
                return;
            } else {
                jointRadio.setError(null);
            }

            if (familyValuesSpinner.getSelectedItemPosition() == 0) {
                familyValuesSpinner.requestFocus();
                TextView errorText = (TextView) familyValuesSpinner.getSelectedView();
                errorText.setError("Select family values");
                return;
            }

            // Trace: with the origin row hidden, an empty picked name is reported on the picker.
            // With the row visible, the value is the typed text, and if it is empty the error goes
            // to the text field. Any non-empty value passes.
            if (ancestralOriginLayout.getVisibility() == View.GONE && ancestralOrigin.trim().length() <= 0) {
                ancestralOriginText.setError("Select ancestral origin");
                ancestralOriginText.requestFocus();
                return;
            } else if (ancestralOrigin.trim().length() <= 0) {
                ancestralOriginEdit.setError("Enter ancestral origin");
                ancestralOriginEdit.requestFocus();
                return;
            } else {
                ancestralOriginText.setError(null);
            }

            if (about.trim().length() <= 0) {
                aboutEdit.setError("Enter about member");
                aboutEdit.requestFocus();
                return;
            } else {
                aboutEdit.setError(null);
            }

            // At least 50 characters after trimming. Even with empty inserted values, the fixed
            // wording of the step-1 prefill is longer than 50 characters, so the prefill passes
            // unless it is edited down.
            if (about.trim().length() < 50) {
                aboutEdit.setError("Enter min 50 characters about member");
                aboutEdit.requestFocus();
                return;
            } else {
                aboutEdit.setError(null);
            }

            try {
                // Every value is URL-encoded as UTF-8. Caste, country, state, city, citizenship
                // and height are sent as the ids stored from the picks; the other fields are sent
                // as the text shown or selected. The password is kept out of this query string.
                String url = AppUtils.actsUrlVersioned + "action=member_registration_with_country_code&" +
                        "member_profile_for=" + URLEncoder.encode(profileFor, "utf-8") +
                        "&member_name=" + URLEncoder.encode(name, "utf-8") + "&member_gender=" + URLEncoder.encode(gender, "utf-8") +
                        "&member_dob=" + URLEncoder.encode(dobMillis, "utf-8") + "&member_religion=" + URLEncoder.encode(religion, "utf-8") +
                        "&member_mother_tongue=" + URLEncoder.encode(motherTongue, "utf-8") + "&member_country_code=" + URLEncoder.encode(countryCode, "utf-8") +
                        "&member_mobile=" + URLEncoder.encode(mobile, "utf-8") + "&member_email=" + URLEncoder.encode(email, "utf-8") +
                        "&member_marital_status=" + URLEncoder.encode(maritalStatus, "utf-8") +
                        "&member_children=" + URLEncoder.encode(children, "utf-8") + "&member_children_livingwith=" + URLEncoder.encode(childrenOption, "utf-8") +
                        "&member_caste=" + URLEncoder.encode(casteId, "utf-8") + "&member_subcaste=" + URLEncoder.encode(subcaste, "utf-8") +
                        "&member_dosham=" + URLEncoder.encode(dosham, "utf-8") + "&member_dosham_details=" + URLEncoder.encode(doshamDetails, "utf-8") +
                        "&member_allow_intercaste=" + URLEncoder.encode(interCasteMarriage, "utf-8") + "&member_country=" + URLEncoder.encode(countryId, "utf-8") +
                        "&member_state=" + URLEncoder.encode(stateId, "utf-8") + "&member_city=" + URLEncoder.encode(cityId, "utf-8") +
                        "&member_citizenship=" + URLEncoder.encode(citizenshipId, "utf-8") + "&member_residential_status=" + URLEncoder.encode(residentialStatus, "utf-8") +
                        "&member_height=" + URLEncoder.encode(heightId, "utf-8") + "&member_physical_status=" + URLEncoder.encode(physicalStatus, "utf-8") +
                        "&member_education=" + URLEncoder.encode(education, "utf-8") + "&member_education_details=" + URLEncoder.encode(educationDetails, "utf-8") +
                        "&member_occupation=" + URLEncoder.encode(occupation, "utf-8") + "&member_employed_in=" + URLEncoder.encode(employedIn, "utf-8") +
                        "&member_annual_income=" + URLEncoder.encode(annualIncome, "utf-8") + "&member_family_status=" + URLEncoder.encode(familyStatus, "utf-8") +
                        "&member_family_type=" + URLEncoder.encode(familyType, "utf-8") + "&member_family_values=" + URLEncoder.encode(familyValues, "utf-8") +
                        "&member_ancestral_origin=" + URLEncoder.encode(ancestralOrigin, "utf-8") + "&member_about=" + URLEncoder.encode(about, "utf-8");

                // The network check comes after building the URL. Going offline at this point only
                // shows a toast, and the form stays as filled.
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(SignUpActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                registerTask = new RegisterTask();
                // Task arguments: index 0 is the URL and index 1 is the password, which
                // RegisterTask posts under member_password.
                registerTask.execute(new String[]{url, password});

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return;
        }

        // Shared tail for the fixed lists. The new adapter becomes currentAdapter so the search
        // box filters it, and the tapped view becomes the field onItemClick writes into.
        currentAdapter = optionAdapter;
        optionsList.setAdapter(optionAdapter);
        pendingClickTarget = view;
        optionsDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first. The views inside the
        // two dialogs are looked up in each dialog's own view tree, because they live there and
        // not in the activity layout.
        setContentView(R.layout.activity_sign_up);
        basicInfoLayout = findViewById(R.id.llBasicInfo);
        backgroundInfoLayout = findViewById(R.id.llBackgroundInfo);
        otherInfoLayout = findViewById(R.id.llOtherInfo);
        childrenLayout = findViewById(R.id.llChildren);
        childrenLivingWithLayout = findViewById(R.id.llChildrenLivingWith);
        profileForText = findViewById(R.id.tvProfileFor);
        nameEdit = findViewById(R.id.etName);
        maleRadio = findViewById(R.id.rbMale);
        femaleRadio = findViewById(R.id.rbFemale);
        dateOfBirthText = findViewById(R.id.tvDateofBirth);
        religionText = findViewById(R.id.tvReligion);
        motherTongueText = findViewById(R.id.tvMotherTongue);
        countryCodePicker = findViewById(R.id.spCountryCode);
        mobileEdit = findViewById(R.id.etMobileNumber);
        emailEdit = findViewById(R.id.etEmail);
        passwordEdit = findViewById(R.id.etPassword);
        termsCheckBox = findViewById(R.id.cbTerms);
        termsText = findViewById(R.id.tvTerms);
        maritalStatusSpinner = findViewById(R.id.spMaritalStatus);
        childrenCountSpinner = findViewById(R.id.spNumberofChildren);
        childrenLivingWithYesRadio = findViewById(R.id.rbYes);
        childrenLivingWithNoRadio = findViewById(R.id.rbNo);
        casteText = findViewById(R.id.tvCaste);
        subcasteLayout = findViewById(R.id.llSubcaste);
        subcasteText = findViewById(R.id.tvSubCaste);
        subcasteEdit = findViewById(R.id.etSubcaste);
        doshamSpinner = findViewById(R.id.spDosham);
        doshamText = findViewById(R.id.tvDosham);
        interCasteNoRadio = findViewById(R.id.rbNo1);
        interCasteYesRadio = findViewById(R.id.rbYes1);
        countryText = findViewById(R.id.tvCountry);
        stateLayout = findViewById(R.id.llState);
        stateText = findViewById(R.id.tvState);
        cityLayout = findViewById(R.id.llCity);
        cityText = findViewById(R.id.tvCity);
        citizenshipLayout = findViewById(R.id.llCitizenship);
        citizenshipText = findViewById(R.id.tvCitizenship);
        residentialStatusLayout = findViewById(R.id.llResidentialStatus);
        residentialStatusSpinner = findViewById(R.id.spResidentialStatus);
        heightText = findViewById(R.id.tvHeight);
        physicalStatusSpinner = findViewById(R.id.spPhysicalStatus);
        educationText = findViewById(R.id.tvEducation);
        educationDetailsLayout = findViewById(R.id.llEducationDetails);
        educationDetailsEdit = findViewById(R.id.etEducationalDetails);
        occupationText = findViewById(R.id.tvOccupation);
        occupationDetailsLayout = findViewById(R.id.llOccupationDetails);
        employedInText = findViewById(R.id.tvEmployedIn);
        annualIncomeEdit = findViewById(R.id.etAnnualIncome);
        familyStatusSpinner = findViewById(R.id.spFamilyStatus);
        jointRadio = findViewById(R.id.rbJoint);
        nuclearRadio = findViewById(R.id.rbNuclear);
        familyValuesSpinner = findViewById(R.id.spFamilyValues);
        ancestralOriginText = findViewById(R.id.tvAncestralOrigin);
        ancestralOriginEdit = findViewById(R.id.etAncestralOrigin);
        ancestralOriginLayout = findViewById(R.id.llAncestralOrigin);
        aboutEdit = findViewById(R.id.etAboutYou);
        continueButton = findViewById(R.id.btnContinue);
        // optionsDialog is built once and reused by every single-choice picker. Its title bar is
        // removed before setContentView, which the platform requires.
        optionsDialog = new Dialog(SignUpActivity.this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.dialog_spinner_options);
        optionSearchEdit = optionsDialog.findViewById(R.id.etOptionSearch);
        optionsList = optionsDialog.findViewById(R.id.lvOptions);
        // The starting adapters only fill the list until a field is tapped, because each picker
        // tap replaces currentAdapter.
        currentAdapter = new OptionAdapter(SignUpActivity.this, profileForOptions);
        filteredAdapter = new OptionAdapter(SignUpActivity.this, optionSearchResults);
        checkableOptionsDialog = new Dialog(SignUpActivity.this);
        checkableOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableOptionsDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        doshamSearchEdit = checkableOptionsDialog.findViewById(R.id.etOptionSearch);
        checkableOptionsList = checkableOptionsDialog.findViewById(R.id.lvOptions);
        doneButton = checkableOptionsDialog.findViewById(R.id.ivDone);
        doshamAdapter = new CheckableOptionAdapter(SignUpActivity.this, doshamOptions);
        filteredDoshamAdapter = new CheckableOptionAdapter(SignUpActivity.this, doshamSearchResults);
        optionsList.setAdapter(currentAdapter);
        checkableOptionsList.setAdapter(doshamAdapter);
        optionSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilds filteredAdapter on each keystroke from currentAdapter's items whose
                // name contains the query, ignoring case, and skips null names. For example,
                // typing "ta" in the mother-tongue picker keeps only Tamil. An empty query
                // reattaches currentAdapter.
                String search = charSequence.toString();
                if (search.length() > 0) {
                    filteredAdapter.clear();
                    for (int e = 0; e < currentAdapter.getCount(); e++) {
                        OptionItem item = (OptionItem) currentAdapter.getItem(e);
                        if (item.getName() != null && item.getName().toLowerCase().contains(search.toLowerCase())) {
                            filteredAdapter.add(item);
                        }
                    }

                    optionsList.setAdapter(filteredAdapter);

                } else {
                    optionsList.setAdapter(currentAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        doshamSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same filtering for the dosham list. The matching CheckableOption objects are
                // added to filteredDoshamAdapter themselves, not copies.
                String search = charSequence.toString();
                if (search.length() > 0) {
                    filteredDoshamAdapter.clear();
                    for (int e = 0; e < doshamAdapter.getCount(); e++) {
                        CheckableOption item = (CheckableOption) doshamAdapter.getItem(e);
                        if (item.getName() != null && item.getName().toLowerCase().contains(search.toLowerCase())) {
                            filteredDoshamAdapter.add(item);
                        }
                    }
                    checkableOptionsList.setAdapter(filteredDoshamAdapter);

                } else {
                    checkableOptionsList.setAdapter(doshamAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Son, Brother, Daughter and Sister are matched by exact name in onItemClick to force the
        // gender radios, so renaming them changes that behaviour.
        profileForOptions.add(new OptionItem("", "", "Myself"));

        profileForOptions.add(new OptionItem("", "", "Son"));
        profileForOptions.add(new OptionItem("", "", "Daughter"));
        profileForOptions.add(new OptionItem("", "", "Brother"));
        profileForOptions.add(new OptionItem("", "", "Sister"));
        profileForOptions.add(new OptionItem("", "", "Relative"));
        profileForOptions.add(new OptionItem("", "", "Friend"));

        religionOptions.add(new OptionItem("", "", "Hindu"));
        religionOptions.add(new OptionItem("", "", "Muslim - Shia"));
        religionOptions.add(new OptionItem("", "", "Muslim - Sunni"));
        religionOptions.add(new OptionItem("", "", "Muslim - Others"));
        religionOptions.add(new OptionItem("", "", "Christian"));
        religionOptions.add(new OptionItem("", "", "Sikh"));
        religionOptions.add(new OptionItem("", "", "Jain - Digambar"));
        religionOptions.add(new OptionItem("", "", "Jain - Shwetambar"));
        religionOptions.add(new OptionItem("", "", "Jain - Others"));
        religionOptions.add(new OptionItem("", "", "Parsi"));
        religionOptions.add(new OptionItem("", "", "Buddhist"));
        religionOptions.add(new OptionItem("", "", "Jewish"));
        religionOptions.add(new OptionItem("", "", "Inter-Religion"));

        // Here and in the education and occupation lists, some entries carry text only in the
        // middle argument and an empty last one. onItemClick ignores a tap on any item whose name
        // is empty.
        motherTongueOptions.add(new OptionItem("", "FREQUENTLY SELECTED OPTIONS", ""));
        motherTongueOptions.add(new OptionItem("", "", "Bengali"));
        motherTongueOptions.add(new OptionItem("", "", "Gujrati"));
        motherTongueOptions.add(new OptionItem("", "", "Hindi"));
        motherTongueOptions.add(new OptionItem("", "", "Kannada"));
        motherTongueOptions.add(new OptionItem("", "", "Malayalam"));
        motherTongueOptions.add(new OptionItem("", "", "Marathi"));
        motherTongueOptions.add(new OptionItem("", "", "Marwari"));
        motherTongueOptions.add(new OptionItem("", "", "Oriya"));
        motherTongueOptions.add(new OptionItem("", "", "Punjabi"));
        motherTongueOptions.add(new OptionItem("", "", "Sindhi"));
        motherTongueOptions.add(new OptionItem("", "", "Tamil"));
        motherTongueOptions.add(new OptionItem("", "", "Telugu"));
        motherTongueOptions.add(new OptionItem("", "", "Urdu"));

        // Every dosham option starts unchecked. The done button joins the names of the checked
        // ones into doshamText.
        doshamOptions.add(new CheckableOption("", "", "Manglik", false));
        doshamOptions.add(new CheckableOption("", "", "Sarp Dosh", false));
        doshamOptions.add(new CheckableOption("", "", "Kala Sarpa Dosh", false));
        doshamOptions.add(new CheckableOption("", "", "Rahu Dosh", false));
        doshamOptions.add(new CheckableOption("", "", "Kethu Dosh", false));
        doshamOptions.add(new CheckableOption("", "", "Kalathra Dosh", false));

        // Height ids count inches above 4 ft, and the picked id is sent as member_height. For
        // example, id "14" is 48 + 14 = 62 inches, listed as 5 ft 2 in.
        heightOptions.add(new OptionItem("0", "", "4 ft"));
        heightOptions.add(new OptionItem("1", "", "4 ft 1 in"));
        heightOptions.add(new OptionItem("2", "", "4 ft 2 in"));
        heightOptions.add(new OptionItem("3", "", "4 ft 3 in"));
        heightOptions.add(new OptionItem("4", "", "4 ft 4 in"));
        heightOptions.add(new OptionItem("5", "", "4 ft 5 in"));
        heightOptions.add(new OptionItem("6", "", "4 ft 6 in"));
        heightOptions.add(new OptionItem("7", "", "4 ft 7 in"));
        heightOptions.add(new OptionItem("8", "", "4 ft 8 in"));
        heightOptions.add(new OptionItem("9", "", "4 ft 9 in"));
        heightOptions.add(new OptionItem("10", "", "4 ft 10 in"));
        heightOptions.add(new OptionItem("11", "", "4 ft 11 in"));
        heightOptions.add(new OptionItem("12", "", "5 ft"));
        heightOptions.add(new OptionItem("13", "", "5 ft 1 in"));
        heightOptions.add(new OptionItem("14", "", "5 ft 2 in"));
        heightOptions.add(new OptionItem("15", "", "5 ft 3 in"));
        heightOptions.add(new OptionItem("16", "", "5 ft 4 in"));
        heightOptions.add(new OptionItem("17", "", "5 ft 5 in"));
        heightOptions.add(new OptionItem("18", "", "5 ft 6 in"));
        heightOptions.add(new OptionItem("19", "", "5 ft 7 in"));
        heightOptions.add(new OptionItem("20", "", "5 ft 8 in"));
        heightOptions.add(new OptionItem("21", "", "5 ft 9 in"));
        heightOptions.add(new OptionItem("22", "", "5 ft 10 in"));
        heightOptions.add(new OptionItem("23", "", "5 ft 11 in"));
        heightOptions.add(new OptionItem("24", "", "6 ft"));
        heightOptions.add(new OptionItem("25", "", "6 ft 1 in"));
        heightOptions.add(new OptionItem("26", "", "6 ft 2 in"));
        heightOptions.add(new OptionItem("27", "", "6 ft 3 in"));
        heightOptions.add(new OptionItem("28", "", "6 ft 4 in"));
        heightOptions.add(new OptionItem("29", "", "6 ft 5 in"));
        heightOptions.add(new OptionItem("30", "", "6 ft 6 in"));
        heightOptions.add(new OptionItem("31", "", "6 ft 7 in"));
        heightOptions.add(new OptionItem("32", "", "6 ft 8 in"));
        heightOptions.add(new OptionItem("33", "", "6 ft 9 in"));
        heightOptions.add(new OptionItem("34", "", "6 ft 10 in"));
        heightOptions.add(new OptionItem("35", "", "6 ft 11 in"));
        heightOptions.add(new OptionItem("36", "", "7 ft"));

        // Any education whose name contains "other", such as "Other in Diploma", makes onItemClick
        // show the details row.
        educationOptions.add(new OptionItem("", "BACHELORS - ENGINEERING / COMPUTERS / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "Aeronautical Engineering"));
        educationOptions.add(new OptionItem("", "", "B.Arch"));
        educationOptions.add(new OptionItem("", "", "BCA"));
        educationOptions.add(new OptionItem("", "", "BE"));
        educationOptions.add(new OptionItem("", "", "B.Plan"));
        educationOptions.add(new OptionItem("", "", "B.Sc IT/ Computer Science"));
        educationOptions.add(new OptionItem("", "", "B.Tech"));
        educationOptions.add(new OptionItem("", "", "Other Bachelor Degree in Engineering / Computers"));
        educationOptions.add(new OptionItem("", "", "B.S.(Engineering)"));
        educationOptions.add(new OptionItem("", "MASTERS - ENGINEERING / COMPUTERS / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "M.Arch"));
        educationOptions.add(new OptionItem("", "", "MCA"));
        educationOptions.add(new OptionItem("", "", "ME"));
        educationOptions.add(new OptionItem("", "", "M.Sc. IT / Computer Science"));
        educationOptions.add(new OptionItem("", "", "M.S.(Engg.)"));
        educationOptions.add(new OptionItem("", "", "M.Tech"));
        educationOptions.add(new OptionItem("", "", "BCA"));
        educationOptions.add(new OptionItem("", "", "PGDCA"));
        educationOptions.add(new OptionItem("", "", "Other Masters Degree in Engineering / Computers"));
        educationOptions.add(new OptionItem("", "BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "Aviation Degree"));
        educationOptions.add(new OptionItem("", "", "B.A."));
        educationOptions.add(new OptionItem("", "", "B.Com"));
        educationOptions.add(new OptionItem("", "", "B.Ed"));
        educationOptions.add(new OptionItem("", "", "BFA"));
        educationOptions.add(new OptionItem("", "", "BFT"));
        educationOptions.add(new OptionItem("", "", "BLIS"));
        educationOptions.add(new OptionItem("", "", "B.M.M"));
        educationOptions.add(new OptionItem("", "", "B.Sc"));
        educationOptions.add(new OptionItem("", "", "B.S.W"));
        educationOptions.add(new OptionItem("", "", "B.Phil"));
        educationOptions.add(new OptionItem("", "", "Other Bachelor Degree in Arts / Science / Commerce"));
        educationOptions.add(new OptionItem("", "MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "M.A."));
        educationOptions.add(new OptionItem("", "", "M.Com"));
        educationOptions.add(new OptionItem("", "", "M.Ed"));
        educationOptions.add(new OptionItem("", "", "MFA"));
        educationOptions.add(new OptionItem("", "", "MFT"));
        educationOptions.add(new OptionItem("", "", "MLIS"));
        educationOptions.add(new OptionItem("", "", "M.Sc"));
        educationOptions.add(new OptionItem("", "", "M.S.W"));
        educationOptions.add(new OptionItem("", "", "M.Phil"));
        educationOptions.add(new OptionItem("", "", "Other Master Degree in Arts / Science / Commerce"));
        educationOptions.add(new OptionItem("", "BACHELORS - MANAGEMENT / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "BBA"));
        educationOptions.add(new OptionItem("", "", "BFM (Financial Management)"));
        educationOptions.add(new OptionItem("", "", "BHM (Hotel Management)"));
        educationOptions.add(new OptionItem("", "", "Other Bachelor Degree in Management"));
        educationOptions.add(new OptionItem("", "MASTERS - MANAGEMENT / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "MBA"));
        educationOptions.add(new OptionItem("", "", "MFM (Financial Management"));
        educationOptions.add(new OptionItem("", "", "MHRM (Human Resource Management)"));
        educationOptions.add(new OptionItem("", "", "PGDM"));
        educationOptions.add(new OptionItem("", "", "Other Master Degree in Management"));
        educationOptions.add(new OptionItem("", "BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "B.A.M.S"));
        educationOptions.add(new OptionItem("", "", "BDS"));
        educationOptions.add(new OptionItem("", "", "BHMS"));
        educationOptions.add(new OptionItem("", "", "BPharm"));
        educationOptions.add(new OptionItem("", "", "BPT"));
        educationOptions.add(new OptionItem("", "", "BUMS"));
        educationOptions.add(new OptionItem("", "", "BVSc"));
        educationOptions.add(new OptionItem("", "", "MBBS"));
        educationOptions.add(new OptionItem("", "", "B.Sc. Nursing"));
        educationOptions.add(new OptionItem("", "", "Other Bachelor Degree in Medicine"));
        educationOptions.add(new OptionItem("", "MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "MDS"));
        educationOptions.add(new OptionItem("", "", "MD / MS (Medical)"));
        educationOptions.add(new OptionItem("", "", "M.Pharm"));
        educationOptions.add(new OptionItem("", "", "MPT"));
        educationOptions.add(new OptionItem("", "", "MVSc"));
        educationOptions.add(new OptionItem("", "", "Other Master Degree in Medicine"));
        educationOptions.add(new OptionItem("", "BACHELORS - LEGAL / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "BGL"));
        educationOptions.add(new OptionItem("", "", "B.L"));
        educationOptions.add(new OptionItem("", "", "LL.B"));
        educationOptions.add(new OptionItem("", "", "Other Bachelor Degree in Legal"));
        educationOptions.add(new OptionItem("", "MASTERS - LEGAL / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "LL.M"));
        educationOptions.add(new OptionItem("", "", "M.L"));
        educationOptions.add(new OptionItem("", "", "Other Master Degree in Legal"));
        educationOptions.add(new OptionItem("", "FINANCE - ICWAI / CA/ CS / CFA / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "CA"));
        educationOptions.add(new OptionItem("", "", "CFA (Chartered Finance Analyst)"));
        educationOptions.add(new OptionItem("", "", "CS"));
        educationOptions.add(new OptionItem("", "", "ICWA"));
        educationOptions.add(new OptionItem("", "", "Other Degree in Finance"));
        educationOptions.add(new OptionItem("", "SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "IAS"));
        educationOptions.add(new OptionItem("", "", "IES"));
        educationOptions.add(new OptionItem("", "", "IFS"));
        educationOptions.add(new OptionItem("", "", "IRS"));
        educationOptions.add(new OptionItem("", "", "IPS"));
        educationOptions.add(new OptionItem("", "", "Other Degree in Service"));
        educationOptions.add(new OptionItem("", "PHD", ""));
        educationOptions.add(new OptionItem("", "", "Ph.D"));
        educationOptions.add(new OptionItem("", "DIPLOMA / OTHERS", ""));
        educationOptions.add(new OptionItem("", "", "Diploma"));
        educationOptions.add(new OptionItem("", "", "Polytechnic"));
        educationOptions.add(new OptionItem("", "", "Trade School"));
        educationOptions.add(new OptionItem("", "", "Other in Diploma"));
        educationOptions.add(new OptionItem("", "HIGHER SECONDARY / SECONDARY", ""));
        educationOptions.add(new OptionItem("", "", "Higher Secondary School / High School"));

        // "Not Working" and "Student" are matched by lower-case name in onItemClick to hide the
        // employed-in and income row.
        occupationOptions.add(new OptionItem("", "ADMIN", ""));
        occupationOptions.add(new OptionItem("", "", "Manager"));
        occupationOptions.add(new OptionItem("", "", "Supervisor"));
        occupationOptions.add(new OptionItem("", "", "Officer"));
        occupationOptions.add(new OptionItem("", "", "Administrative Professional"));
        occupationOptions.add(new OptionItem("", "", "Executive"));
        occupationOptions.add(new OptionItem("", "", "Executive"));
        occupationOptions.add(new OptionItem("", "", "Clerk"));
        occupationOptions.add(new OptionItem("", "", "Human Resources Professional"));
        occupationOptions.add(new OptionItem("", "AGRICULTURE", ""));
        occupationOptions.add(new OptionItem("", "", "Agriculture & Farming Professional"));
        occupationOptions.add(new OptionItem("", "AIRLINE", ""));
        occupationOptions.add(new OptionItem("", "", "Pilot"));
        occupationOptions.add(new OptionItem("", "", "Air Hostess"));
        occupationOptions.add(new OptionItem("", "", "Airline Professional"));
        occupationOptions.add(new OptionItem("", "ARCHITECT & DESIGN", ""));
        occupationOptions.add(new OptionItem("", "", "Architect"));
        occupationOptions.add(new OptionItem("", "", "Interior Designer"));
        occupationOptions.add(new OptionItem("", "BANKING & FINANCE", ""));
        occupationOptions.add(new OptionItem("", "", "Chartered Accountant"));
        occupationOptions.add(new OptionItem("", "", "Company Secretary"));
        occupationOptions.add(new OptionItem("", "", "Accounts/Finance Professional"));
        occupationOptions.add(new OptionItem("", "", "Banking Service Professional"));
        occupationOptions.add(new OptionItem("", "", "Auditor"));
        occupationOptions.add(new OptionItem("", "", "Financial Accountant"));
        occupationOptions.add(new OptionItem("", "", "Financial Analyst / Planning"));
        occupationOptions.add(new OptionItem("", "BEAUTY & FASHION", ""));
        occupationOptions.add(new OptionItem("", "", "Fashion Designer"));
        occupationOptions.add(new OptionItem("", "", "Beautician"));
        occupationOptions.add(new OptionItem("", "CIVIL SERVICES", ""));
        occupationOptions.add(new OptionItem("", "", "Civil Services (IAS/IPS/IRS/IES/IFS)"));
        occupationOptions.add(new OptionItem("", "DEFENCE", ""));
        occupationOptions.add(new OptionItem("", "", "Army"));
        occupationOptions.add(new OptionItem("", "", "Navy"));
        occupationOptions.add(new OptionItem("", "", "Airforce"));
        occupationOptions.add(new OptionItem("", "EDUCATION", ""));
        occupationOptions.add(new OptionItem("", "", "Professor / Lecturer"));
        occupationOptions.add(new OptionItem("", "", "Teaching / Academician"));
        occupationOptions.add(new OptionItem("", "", "Education Professional"));
        occupationOptions.add(new OptionItem("", "HOSPITALITY", ""));
        occupationOptions.add(new OptionItem("", "", "Hotel / Hospitality Professional"));
        occupationOptions.add(new OptionItem("", "IT & ENGINEERING", ""));
        occupationOptions.add(new OptionItem("", "", "Software Professional"));
        occupationOptions.add(new OptionItem("", "", "Hardware Professional"));
        occupationOptions.add(new OptionItem("", "", "Engineer - Non IT"));
        occupationOptions.add(new OptionItem("", "", "Designer"));
        occupationOptions.add(new OptionItem("", "LEGAL", ""));
        occupationOptions.add(new OptionItem("", "", "Lawyer & Legal Professional"));
        occupationOptions.add(new OptionItem("", "LAW ENFORCEMENT", ""));
        occupationOptions.add(new OptionItem("", "", "Law Enforcement Officer"));
        occupationOptions.add(new OptionItem("", "MEDICAL", ""));
        occupationOptions.add(new OptionItem("", "", "Doctor"));
        occupationOptions.add(new OptionItem("", "", "Health Care Professional"));
        occupationOptions.add(new OptionItem("", "", "Paramedical Professional"));
        occupationOptions.add(new OptionItem("", "", "Nurse"));
        occupationOptions.add(new OptionItem("", "MEDIA & ENTERTAINMENT", ""));
        occupationOptions.add(new OptionItem("", "", "Journalist"));
        occupationOptions.add(new OptionItem("", "", "Media Professional"));
        occupationOptions.add(new OptionItem("", "", "Entertainment Professional"));
        occupationOptions.add(new OptionItem("", "", "Advertising / PR Professional"));
        occupationOptions.add(new OptionItem("", "", "Designer"));
        occupationOptions.add(new OptionItem("", "MERCHANT NAVY", ""));
        occupationOptions.add(new OptionItem("", "", "Mariner / Merchant Navy"));
        occupationOptions.add(new OptionItem("", "SCIENTIST", ""));
        occupationOptions.add(new OptionItem("", "", "Scientist / Researcher"));
        occupationOptions.add(new OptionItem("", "TOP MANAGEMENT", ""));
        occupationOptions.add(new OptionItem("", "", "CXO / President, Director, Chairman"));
        occupationOptions.add(new OptionItem("", "", "Business Analyst"));
        occupationOptions.add(new OptionItem("", "OTHERS", ""));
        occupationOptions.add(new OptionItem("", "", "Consultant"));
        occupationOptions.add(new OptionItem("", "", "Customer Care Professional"));
        occupationOptions.add(new OptionItem("", "", "Social Worker"));
        occupationOptions.add(new OptionItem("", "", "Sportsman"));
        occupationOptions.add(new OptionItem("", "", "Technician"));
        occupationOptions.add(new OptionItem("", "", "Arts & Craftsman"));
        occupationOptions.add(new OptionItem("", "", "Student"));
        occupationOptions.add(new OptionItem("", "", "Librarian"));
        occupationOptions.add(new OptionItem("", "", "Business Owner / Entrepreneur"));
        occupationOptions.add(new OptionItem("", "", "Not Working"));

        employedInOptions.add(new OptionItem("", "", "Government"));
        employedInOptions.add(new OptionItem("", "", "Defense"));
        employedInOptions.add(new OptionItem("", "", "Private"));
        employedInOptions.add(new OptionItem("", "", "Business"));
        employedInOptions.add(new OptionItem("", "", "Self Employed"));

        // "Others" is matched by lower-case name in onItemClick to show the free-text origin
        // field.
        ancestralOriginOptions.add(new OptionItem("", "", "Bihar"));
        ancestralOriginOptions.add(new OptionItem("", "", "Chhatisgarh"));
        ancestralOriginOptions.add(new OptionItem("", "", "Delhi/NCR"));
        ancestralOriginOptions.add(new OptionItem("", "", "Haryana"));
        ancestralOriginOptions.add(new OptionItem("", "", "Himachal Pradesh"));
        ancestralOriginOptions.add(new OptionItem("", "", "Jammu &amp; Kashmir"));
        ancestralOriginOptions.add(new OptionItem("", "", "Jharkhand"));
        ancestralOriginOptions.add(new OptionItem("", "", "Madhya Pradesh"));
        ancestralOriginOptions.add(new OptionItem("", "", "Punjab"));
        ancestralOriginOptions.add(new OptionItem("", "", "Rajasthan"));
        ancestralOriginOptions.add(new OptionItem("", "", "Uttar Pradesh"));
        ancestralOriginOptions.add(new OptionItem("", "", "Uttarakhand"));
        ancestralOriginOptions.add(new OptionItem("", "", "Others"));

        // Prefills the e-mail field with the last device account name that looks like an e-mail address.
        String possibleEmail = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Scans every device account and keeps the last name that matches the e-mail pattern. With
        // no match the field is set to the empty starting value.
        Account[] accounts = AccountManager.get(SignUpActivity.this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        emailEdit.setText(possibleEmail);

        // The spans cover fixed character ranges of this exact sentence. "Terms & Conditions" runs
        // from index 31 to 48 and "Privacy Policy" from 54 to 67, end-exclusive 49 and 68. Any
        // change to the wording needs new offsets.
        SpannableString spannableString = new SpannableString("By proceeding you agree to the Terms & Conditions and Privacy Policy");
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, WebViewActivity.class);
                intent.putExtra("title", "Terms & Conditions");
                intent.putExtra("url", "https://portal.example/app/termsandconditions.php");
                startActivity(intent);
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, WebViewActivity.class);
                intent.putExtra("title", "Privacy Policy");
                intent.putExtra("url", "https://www.portal.example/app/privacypolicy.php");
                startActivity(intent);
            }
        };

        spannableString.setSpan(termsClick, 31, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClick, 54, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spannableString);
        // LinkMovementMethod is what delivers taps on the ClickableSpans; without it the text
        // would not react.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // One item listener serves every single-choice picker because optionsDialog is shared.
        // onItemClick relies on pendingClickTarget to know which field is being filled.
        optionsList.setOnItemClickListener(SignUpActivity.this);
        profileForText.setOnClickListener(SignUpActivity.this);
        maleRadio.setOnClickListener(SignUpActivity.this);
        femaleRadio.setOnClickListener(SignUpActivity.this);
        dateOfBirthText.setOnClickListener(SignUpActivity.this);
        motherTongueText.setOnClickListener(SignUpActivity.this);
        casteText.setOnClickListener(SignUpActivity.this);
        subcasteText.setOnClickListener(SignUpActivity.this);
        doshamText.setOnClickListener(SignUpActivity.this);
        doneButton.setOnClickListener(this);
        countryText.setOnClickListener(SignUpActivity.this);
        stateText.setOnClickListener(SignUpActivity.this);
        cityText.setOnClickListener(SignUpActivity.this);
        citizenshipText.setOnClickListener(SignUpActivity.this);
        heightText.setOnClickListener(SignUpActivity.this);
        educationText.setOnClickListener(SignUpActivity.this);
        occupationText.setOnClickListener(SignUpActivity.this);
        employedInText.setOnClickListener(SignUpActivity.this);
        ancestralOriginText.setOnClickListener(SignUpActivity.this);
        continueButton.setOnClickListener(SignUpActivity.this);

        maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and 1 hide the children row, and later positions show it. onClick's
                // validation uses the same "past position 1" rule.
                if (i == 0 || i == 1) {
                    childrenLayout.setVisibility(View.GONE);
                } else {
                    childrenLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        childrenCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The same 0-or-1 rule hides the living-with row for low children counts.
                if (i == 0 || i == 1) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        doshamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The dosham details field appears only for position 1, and onClick requires
                // details only for that position.
                if (i == 1) {
                    doshamText.setVisibility(View.VISIBLE);
                } else {
                    doshamText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Created last in onCreate. Taps are delivered only after onCreate returns, so it exists
        // before any handler reads it.
        networkChecker = new NetworkChecker(SignUpActivity.this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the adapter now attached to the list, which is filteredAdapter during a search.
        // Position i therefore indexes the filtered rows, not the full list.
        OptionAdapter optionAdapter = (OptionAdapter) optionsList.getAdapter();
        OptionItem selectedItem = (OptionItem) optionAdapter.getItem(i);
        String itemName = selectedItem.getName();
        // A tap on an item with an empty name does nothing and leaves the dialog open.
        if (itemName.length() <= 0) {
            return;
        }

        TextView editText = (TextView) pendingClickTarget;
        editText.setText("" + itemName);
        optionsDialog.dismiss();
        // Clearing the search fires the watcher, which reattaches currentAdapter, so the next open
        // starts on the full list.
        optionSearchEdit.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        if (pendingClickTarget == profileForText) {
            // Son or Brother checks male and locks out female. Daughter or Sister does the
            // reverse. Any other choice unlocks both radios without changing the checked one.
            if (selectedItem.getName().equals("Son") || selectedItem.getName().equals("Brother")) {
                maleRadio.setChecked(true);
                maleRadio.setEnabled(true);
                femaleRadio.setEnabled(false);
            } else if (selectedItem.getName().equals("Daughter") || selectedItem.getName().equals("Sister")) {
                femaleRadio.setChecked(true);
                femaleRadio.setEnabled(true);
                maleRadio.setEnabled(false);
            } else {
                maleRadio.setEnabled(true);
                femaleRadio.setEnabled(true);
            }
        } else if (pendingClickTarget == casteText) {
            // Chaining: picking a caste opens the subcaste list right away.
            casteId = selectedItem.getId();
            // Clearing first means the check below always finds the list empty. The request for
            // the new casteId is then made whenever the network is available; offline, the dialog
            // stays open on an empty list with no toast.
            subcastesList.clear();
            optionAdapter = new OptionAdapter(SignUpActivity.this, subcastesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = subcasteText;
            optionsDialog.show();
            subcasteText.setText("");
            if (subcastesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                return;
            }

            String url = AppUtils.actsUrlVersioned + "action=get_all_subcastes&caste_id=" + casteId;
            subcastesTask = new SubcastesTask();
            subcastesTask.execute(new String[]{url});
        } else if (pendingClickTarget == countryText) {
            // A new country invalidates the state and city picks, so both ids and both texts are
            // emptied and the dialog reopens on the states list.
            countryId = selectedItem.getId();
            stateId = "";
            cityId = "";
            statesList.clear();
            optionAdapter = new OptionAdapter(SignUpActivity.this, statesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = stateText;
            optionsDialog.show();
            stateText.setText("");
            cityText.setText("");
            if (statesList.size() <= 0 && networkChecker.isNetworkAvailable()) {
                String url = AppUtils.actsUrlVersioned + "action=get_all_states&country_id=" + countryId;
                statesTask = new StatesTask();
                statesTask.execute(new String[]{url});
            }

            // India hides citizenship and residential status and clears their values so they are
            // neither validated nor sent. Any other country shows citizenship; residential status
            // appears only after citizenship is picked.
            if (selectedItem.getName().trim().toLowerCase().equals("india")) {
                citizenshipLayout.setVisibility(View.GONE);
                residentialStatusLayout.setVisibility(View.GONE);
                citizenshipText.setText("");
                citizenshipId = "";
                residentialStatusSpinner.setSelection(0);
            } else {
                citizenshipLayout.setVisibility(View.VISIBLE);
            }
        } else if (pendingClickTarget == stateText) {
            // A new state clears the city pick and reopens the dialog on a freshly cleared cities
            // list, so cities are always fetched for the new stateId when online.
            stateId = selectedItem.getId();
            cityId = "";
            citiesList.clear();
            optionAdapter = new OptionAdapter(SignUpActivity.this, citiesList);
            optionsList.setAdapter(optionAdapter);
            currentAdapter = optionAdapter;
            pendingClickTarget = cityText;
            optionsDialog.show();
            cityText.setText("");
            if (citiesList.size() > 0) {
                return;
            }

            if (!networkChecker.isNetworkAvailable()) {
                return;
            }

            String url = AppUtils.actsUrlVersioned + "action=get_all_cities&state_id=" + stateId;
            citiesTask = new CitiesTask();
            citiesTask.execute(new String[]{url});
        } else if (pendingClickTarget == cityText) {
            cityId = selectedItem.getId();
        } else if (pendingClickTarget == citizenshipText) {
            citizenshipId = selectedItem.getId();

            residentialStatusLayout.setVisibility(View.VISIBLE);
        } else if (pendingClickTarget == heightText) {
            // The height id, not its label, is what gets submitted.
            heightId = "" + selectedItem.getId();
        } else if (pendingClickTarget == educationText) {
            if (selectedItem.getName().toLowerCase().contains("other")) {
                educationDetailsLayout.setVisibility(View.VISIBLE);
            } else {
                educationDetailsLayout.setVisibility(View.GONE);
            }
            // The details text is emptied on every education pick, so details typed for an earlier
            // "other" choice do not carry over.
            educationDetailsEdit.setText("");
        } else if (pendingClickTarget == occupationText) {
            if (selectedItem.getName().toLowerCase().equals("not working") || selectedItem.getName().toLowerCase().equals("student")) {
                occupationDetailsLayout.setVisibility(View.GONE);
                annualIncomeEdit.setText("0");
                employedInText.setText("");
            } else {
                occupationDetailsLayout.setVisibility(View.VISIBLE);
            }
        } else if (pendingClickTarget == ancestralOriginText) {
            if (selectedItem.getName().toLowerCase().equals("others")) {
                ancestralOriginLayout.setVisibility(View.VISIBLE);
            } else {
                ancestralOriginLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches castes. On result "true" it replaces castesList with the data entries and refreshes
     * the open picker. An empty reply, another result or a parse error leaves the list as it was
     * and shows no message.
     */
    class CastesTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected String doInBackground(Object[] urls) {
            String[] url = (String[]) urls;
            // The String[] given to execute arrives as Object[] because the task is declared
            // without type arguments, and the request runs off the main thread.
            String response = httpClient.get(url[0]);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String) o;
            super.onPostExecute(response);
            // The progress dialog is dismissed before parsing, so it closes even when the reply is
            // empty or malformed.
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        JSONArray castesArray = responseObject.getJSONArray("data");
                        castesList.clear();
                        for (int i = 0; i < castesArray.length(); i++) {
                            JSONObject castesObject = castesArray.getJSONObject(i);
                            String id = castesObject.getString("caste_id"), name = castesObject.getString("caste_name");
                            castesList.add(new OptionItem(id, "", name));
                        }
                        // currentAdapter was set to the castes adapter when the caste picker
                        // opened, so this shows the new rows in the open dialog.
                        currentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Loading castes");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Backing out of the progress dialog cancels the task. AsyncTask then skips
                    // onPostExecute, so the list stays empty and the next tap fetches again.
                    castesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    class SubcastesTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected String doInBackground(Object[] urls) {
            String[] url = (String[]) urls;
            String response = httpClient.get(url[0]);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String) o;
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // The subcaste row becomes visible once any reply parses, as either the picker
                    // or the free-text field.
                    subcasteLayout.setVisibility(View.VISIBLE);
                    if (responseObject.getString("result").equals("true")) {
                        JSONArray subcastesArray = responseObject.getJSONArray("data");
                        // Appends without clearing. Every path that starts this task finds
                        // subcastesList empty or has just cleared it.
                        for (int i = 0; i < subcastesArray.length(); i++) {
                            JSONObject subcastesObject = subcastesArray.getJSONObject(i);
                            String id = subcastesObject.getString("subcaste_id"), name = subcastesObject.getString("subcaste_name");
                            subcastesList.add(new OptionItem(id, "", name));
                        }
                        currentAdapter.notifyDataSetChanged();
                        subcasteEdit.setVisibility(View.GONE);
                        subcasteText.setVisibility(View.VISIBLE);
                    } else {
                        // No known subcastes: let the user type one instead.
                        subcastesList.clear();
                        // With no subcaste list, the picker closes and the free-text field takes
                        // its place; step-1 validation then checks that field.
                        optionsDialog.dismiss();
                        subcasteText.setText("");
                        subcasteEdit.setVisibility(View.VISIBLE);
                        subcasteText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Loading subcastes");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    subcastesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    class CountriesTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected String doInBackground(Object[] urls) {
            String[] url = (String[]) urls;
            String response = httpClient.get(url[0]);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String) o;
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        JSONArray countriesArray = responseObject.getJSONArray("data");
                        // Appends without clearing. The task starts only when countriesList is
                        // empty, and this one list serves both country and citizenship.
                        for (int i = 0; i < countriesArray.length(); i++) {
                            JSONObject countryObject = countriesArray.getJSONObject(i);
                            String id = countryObject.getString("country_id"), name = countryObject.getString("country_name");
                            countriesList.add(new OptionItem(id, "", name));
                        }
                        currentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Loading countries");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    countriesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    class StatesTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected String doInBackground(Object[] urls) {
            String[] url = (String[]) urls;
            String response = httpClient.get(url[0]);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String) o;
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        // The state row is shown only once the country has states.
                        stateLayout.setVisibility(View.VISIBLE);
                        JSONArray statesArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < statesArray.length(); i++) {
                            JSONObject stateObject = statesArray.getJSONObject(i);
                            String id = stateObject.getString("state_id"), name = stateObject.getString("state_name");
                            statesList.add(new OptionItem(id, "", name));
                        }
                        currentAdapter.notifyDataSetChanged();
                    } else {
                        // A country without states clears and hides both state and city, so step 1
                        // skips them and stateId and cityId stay empty in the request.
                        statesList.clear();
                        citiesList.clear();
                        stateLayout.setVisibility(View.GONE);
                        cityLayout.setVisibility(View.GONE);
                        optionsDialog.dismiss();
                        stateText.setText("");
                        cityText.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Loading states");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    statesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    class CitiesTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected String doInBackground(Object[] urls) {
            String[] url = (String[]) urls;
            String response = httpClient.get(url[0]);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String) o;
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        cityLayout.setVisibility(View.VISIBLE);
                        JSONArray citiesArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < citiesArray.length(); i++) {
                            JSONObject cityObject = citiesArray.getJSONObject(i);
                            String id = cityObject.getString("city_id"), name = cityObject.getString("city_name");
                            citiesList.add(new OptionItem(id, "", name));
                        }
                        currentAdapter.notifyDataSetChanged();
                        // An empty data array hides the city row as well. For example, a state
                        // with no cities lets step 1 pass with cityId still empty.
                        if (citiesArray.length() <= 0) {
                            cityLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-"true" result clears any cities, hides the row and closes the
                        // picker, so the form can go on without a city.
                        citiesList.clear();
                        cityLayout.setVisibility(View.GONE);
                        optionsDialog.dismiss();
                        cityText.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Loading cities");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    citiesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    class RegisterTask extends AsyncTask {

        Dialog progressDialog;

        @Override
        protected String doInBackground(Object[] urls) {
            String[] url = (String[]) urls;
            // The password travels in the POST body under member_password, while every other field
            // is in the URL query.
            String response = httpClient.post(url[0], Collections.singletonMap("member_password", url[1]));
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String) o;
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // On success the activity returns RESULT_OK with an empty intent and closes,
                    // so the caller decides what happens next.
                    if (responseObject.getString("result").equals("true")) {
                        Toast.makeText(SignUpActivity.this, "Registration successful", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Any result other than "true" leaves the form filled in so it can be
                        // corrected and sent again.
                        Toast.makeText(SignUpActivity.this, "Failed to register, Please check entered data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON gets the same message as no reply at all.
                    Toast.makeText(SignUpActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SignUpActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Registering");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling from the progress dialog stops onPostExecute from running, so
                    // neither a success nor a failure toast appears.
                    registerTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
