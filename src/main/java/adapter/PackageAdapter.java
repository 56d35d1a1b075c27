/*
 * Lists upgrade packages, binding each PackageItem's title, contact count, amount and details into
 * a recycled row. The holder is stored in the row tag, so views are looked up only when a row is
 * first inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import model.PackageItem;
import com.pp.hindumatrimony.R;

public class PackageAdapter extends ArrayAdapter {

    Context context;

    public PackageAdapter(Context context, List list) {
        super(context, 0, list);
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PackageItem p=(PackageItem)getItem(position);
        PackageViewHolder holder;

        // Only a fresh row is inflated; a reused row brings its cached holder from the tag, and
        // all four fields are overwritten below.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.upgrade_package_item_layout,parent,false);
            holder=new PackageViewHolder();
            holder.title=convertView.findViewById(R.id.tvPackageTitle);
            holder.contacts=convertView.findViewById(R.id.tvPackageContacts);
            holder.amount=convertView.findViewById(R.id.tvPackageAmount);
            holder.details=convertView.findViewById(R.id.tvPackageDetails);
            convertView.setTag(holder);
        }else{
            holder=(PackageViewHolder)convertView.getTag();
        }

        holder.title.setText(""+p.getPackageTitle());
        // The count is followed by a fixed label, so a package with 25 contacts reads "25
        // Contacts".
        holder.contacts.setText(""+p.getPackageContacts()+" Contacts");
        // The amount is shown as the raw value, with no currency symbol or formatting added.
        holder.amount.setText(""+p.getPackageAmount());
        holder.details.setText(""+p.getPackageDetails());

        return convertView;
    }

    class PackageViewHolder{
        TextView title;
        TextView contacts;
        TextView amount;
        TextView details;
    }
}
