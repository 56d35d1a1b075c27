package com.pp.hindumatrimony.countrycodepicker;

/**
 * A country as the picker lists it: ISO 3166 code, calling code (digits, no "+") and name.
 */
public class CountryCode {

    private String iso;
    private String phoneCode;
    private String name;

    public CountryCode(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
