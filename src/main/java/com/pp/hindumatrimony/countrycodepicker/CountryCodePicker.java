/*
 * Renders a country code selector: the view shows the selected calling code, and tapping it opens
 * a dialog listing countries from a process-wide list built once from libphonenumber. Selection
 * goes through setSelectedCountry, used by the constructor for the India default, by the dialog's
 * item click and by setCountryForPhoneCode; only the dialog path also tells the change listener.
 * Lookups by ISO code go through findByNameCode, which scans the same shared list.
 */
package com.pp.hindumatrimony.countrycodepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import com.pp.hindumatrimony.R;

/**
 * Shows the selected country's calling code; a tap opens a dialog listing every country
 * libphonenumber supports. India is selected until another country is chosen or set.
 */
public class CountryCodePicker extends RelativeLayout {

    public interface CountryChangeListener {
        void onCountrySelected(CountryCode selectedCountry);
    }

    private static final String DEFAULT_NAME_CODE = "IN";
    private static List<CountryCode> countries;

    private TextView selectedCountryText;
    private CountryCode selectedCountry;
    private CountryChangeListener countryChangeListener;
    private boolean hideNameCode = false;
    private boolean hidePhoneCode = false;
    private Typeface typeFace;
    private int defaultContentColor;
    private int dialogTextColor;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.country_code_picker_layout, this);
        selectedCountryText = findViewById(R.id.selected_country_tv);
        // The text colour the inflated layout gives is kept as the default content colour and
        // reused for the dialog text.
        defaultContentColor = selectedCountryText.getCurrentTextColor();
        dialogTextColor = defaultContentColor;
        // If IN is not in the list, findByNameCode gives null and no country is selected.
        setSelectedCountry(findByNameCode(DEFAULT_NAME_CODE));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
    }

    /**
     * Loaded once from libphonenumber's supported regions and their calling codes (read from its
     * calling-code table, which needs no per-region metadata), sorted by country name.
     */
    private List<CountryCode> getCountries() {
        // Locking on the class guards the static list, which every picker in the process shares
        // and which is built only on first use.
        synchronized (CountryCodePicker.class) {
            if (countries == null) {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(getContext());
                List<CountryCode> list = new ArrayList<>();
                for (int phoneCode : phoneNumberUtil.getSupportedCallingCodes()) {
                    // One calling code can map to several regions and each gets its own entry;
                    // code 1, for example, yields entries such as US and CA.
                    for (String iso : phoneNumberUtil.getRegionCodesForCountryCode(phoneCode)) {
                        // The check drops non-geographic entities such as 001, which are not
                        // supported regions.
                        if (phoneNumberUtil.getSupportedRegions().contains(iso))
                            list.add(new CountryCode(iso, "" + phoneCode, new Locale("", iso).getDisplayCountry()));
                    }
                }
                Collections.sort(list, new Comparator<CountryCode>() {
                    @Override
                    public int compare(CountryCode a, CountryCode b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                countries = list;
            }
            return countries;
        }
    }

    private CountryCode findByNameCode(String nameCode) {
        for (CountryCode country : getCountries()) {
            // Case-insensitive, so in and IN match; a null or unknown code matches nothing and the
            // method returns null.
            if (country.getIso().equalsIgnoreCase(nameCode))
                return country;
        }
        return null;
    }

    private void setSelectedCountry(CountryCode country) {
        // Ignoring null keeps the previous selection when a lookup fails.
        if (country == null)
            return;
        selectedCountry = country;
        selectedCountryText.setText(getContext().getString(R.string.phone_code, country.getPhoneCode()));
    }

    private void showCountryDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("Select country");
        ListView countryList = new ListView(getContext());
        // Each tap builds a new dialog and adapter over the shared list.
        final CountryCodeAdapter adapter = new CountryCodeAdapter(getContext(), getCountries(), this);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryCode country = adapter.getItem(position);
                if (country == null)
                    return;
                // The selection is updated before the listener runs, so the listener sees the new
                // country through the getters.
                setSelectedCountry(country);
                dialog.dismiss();
                if (countryChangeListener != null)
                    countryChangeListener.onCountrySelected(country);
            }
        });
        dialog.setContentView(countryList);
        dialog.show();
    }

    /**
     * Digits of the selected calling code, without "+".
     */
    public String getSelectedCountryCode() {
        return selectedCountry.getPhoneCode();
    }

    /**
     * ISO 3166 code of the selected country, in upper case.
     */
    public String getSelectedCountryNameCode() {
        return selectedCountry.getIso().toUpperCase();
    }

    /**
     * Selects the main country of a calling code; an unknown code keeps the current selection.
     */
    public void setCountryForPhoneCode(int phoneCode) {
        // getRegionCodeForCountryCode returns the main region, for example US for 1; an unknown
        // code gives ZZ, which is not in the list, so findByNameCode returns null and
        // setSelectedCountry keeps the current country.
        setSelectedCountry(findByNameCode(PhoneNumberUtil.createInstance(getContext()).getRegionCodeForCountryCode(phoneCode)));
    }

    public void setOnCountryChangeListener(CountryChangeListener countryChangeListener) {
        this.countryChangeListener = countryChangeListener;
    }

    public boolean isHideNameCode() {
        return hideNameCode;
    }

    public boolean isHidePhoneCode() {
        return hidePhoneCode;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }

    public int getDialogTextColor() {
        return dialogTextColor;
    }

    public int getDefaultContentColor() {
        return defaultContentColor;
    }
}
