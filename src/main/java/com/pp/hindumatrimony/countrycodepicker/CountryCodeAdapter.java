/*
 * Supplies the rows of a CountryCodePicker's country list, turning each CountryCode into a row
 * view. getView inflates a row layout only when no recycled view is offered, caches the row's
 * child views in a ViewHolder stored as the view's tag, then hands both to bindView. bindView
 * reads the picker's display options on every bind: hide ISO code, hide phone code, typeface and
 * dialog text color. A change on the picker therefore shows in rows bound afterwards. A null item
 * renders as a bare divider line instead of a country.
 */
package com.pp.hindumatrimony.countrycodepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import com.pp.hindumatrimony.R;

public class CountryCodeAdapter extends ArrayAdapter<CountryCode> {

    /**
     * Holds one inflated row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        RelativeLayout itemLayout;
        TextView nameView;
        TextView codeView;
        ImageView flagView;
        LinearLayout flagHolder;
        View divider;
    }

    private final CountryCodePicker picker;
    /**
     * Taken from the default locale when the adapter is built, so a later locale change does not
     * reach this adapter.
     */
    private String languageCode;

    /**
     * Pairs the adapter's language with a country code, e.g. language en and ISO IN give the
     * locale en_IN.
     */
    private Locale toLocale(String countryIso) {
        return new Locale(languageCode, countryIso);
    }

    private void bindView(CountryCode countryCode, ViewHolder viewHolder) {
        // A null item is a separator: only the divider shows, and returning early keeps any
        // CountryCode field from being read.
        if (countryCode == null) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.GONE);
            viewHolder.codeView.setVisibility(View.GONE);
            viewHolder.flagHolder.setVisibility(View.GONE);
            return;
        }

        // Visibilities are reset because a recycled row may have been a divider or may have had
        // its phone code hidden.
        viewHolder.divider.setVisibility(View.GONE);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.codeView.setVisibility(View.VISIBLE);
        viewHolder.flagHolder.setVisibility(View.VISIBLE);

        Context ctx = viewHolder.nameView.getContext();
        String name = countryCode.getName();
        String nameCode = countryCode.getIso().toUpperCase();

        // The localized country name replaces the stored one; if building it throws
        // NullPointerException, the CountryCode's own name is kept.
        try {
            name = toLocale(nameCode).getDisplayCountry();
        } catch (NullPointerException npe) {
            // use default one if we fail to get locale-specific one
        }

        // Unless hidden, the ISO code is added through the country_name_and_code format string,
        // with the name and e.g. IN as its two arguments.
        if (!picker.isHideNameCode()) {
            name = ctx.getString(R.string.country_name_and_code, name, nameCode);
        }

        viewHolder.nameView.setText(name);
        // The code view was made visible above, so this branch only has to hide it again.
        if (picker.isHidePhoneCode()) {
            viewHolder.codeView.setVisibility(View.GONE);
        } else {
            viewHolder.codeView.setText(ctx.getString(R.string.phone_code, countryCode.getPhoneCode()));
        }

        Typeface typeFace = picker.getTypeFace();
        // A null typeface leaves whatever typeface the row already had.
        if (typeFace != null) {
            viewHolder.codeView.setTypeface(typeFace);
            viewHolder.nameView.setTypeface(typeFace);
        }

        viewHolder.flagView.setImageResource(FlagResolver.getFlagResId(countryCode));

        int contentColor = picker.getDialogTextColor();

        // Color is set only when the picker's dialog color differs from its default, so rows
        // otherwise keep the layout's colors.
        if (contentColor != picker.getDefaultContentColor()) {
            viewHolder.codeView.setTextColor(contentColor);
            viewHolder.nameView.setTextColor(contentColor);
        }
    }

    CountryCodeAdapter(Context context, List<CountryCode> countryCodes, CountryCodePicker picker) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default one.
        super(context, 0, countryCodes);
        this.picker = picker;
        this.languageCode = Locale.getDefault().getLanguage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryCode countryCode = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // attachToRoot is false because the list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.country_code_picker_item_country, parent, false);

            viewHolder.itemLayout = convertView.findViewById(R.id.item_country_rly);
            viewHolder.nameView = convertView.findViewById(R.id.country_name_tv);
            viewHolder.codeView = convertView.findViewById(R.id.code_tv);
            viewHolder.flagView = convertView.findViewById(R.id.flag_imv);
            viewHolder.flagHolder = convertView.findViewById(R.id.flag_holder_lly);
            viewHolder.divider = convertView.findViewById(R.id.preference_divider_view);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view comes from an earlier call here, which stored its ViewHolder as the
            // tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindView(countryCode, viewHolder);
        return convertView;
    }
}
