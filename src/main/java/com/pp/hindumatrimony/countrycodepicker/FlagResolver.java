package com.pp.hindumatrimony.countrycodepicker;

import com.pp.hindumatrimony.R;

/**
 * Every country shows the same plain placeholder flag.
 */
class FlagResolver {

    static int getFlagResId(CountryCode countryCode) {
        return R.drawable.flag_placeholder;
    }
}
