/*
 * Shows a list of options where each row displays one of two texts: a heading-style title or a
 * selectable name. getView reuses rows through a holder in the tag. It sets both texts and then
 * uses visibility to show one of them.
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

import model.OptionItem;
import com.pp.hindumatrimony.R;

public class OptionAdapter extends ArrayAdapter {

    Context context;

    public OptionAdapter(Context context, List list) {
        super(context, 0, list);
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OptionItem option=(OptionItem)getItem(position);
        OptionViewHolder holder;

        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.dialog_option_item_layout,parent,false);
            holder=new OptionViewHolder();
            holder.title=convertView.findViewById(R.id.tvOptionTitle);
            holder.subtitle=convertView.findViewById(R.id.tvOptionSubtitle);
            convertView.setTag(holder);
        }else{
            holder=(OptionViewHolder)convertView.getTag();
        }

        // Both views receive text even though only one stays visible, so whichever is shown
        // already carries current data.
        holder.title.setText(""+option.getTitle());
        holder.subtitle.setText(""+option.getName());
        // If the title and the name are both non-blank, the name block runs second and wins. If
        // both are blank, visibility stays as the recycled row left it, which may be either view.
        if(option.getTitle()!=null && option.getTitle().trim().length()>0){
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.GONE);
        }
        if(option.getName()!=null && option.getName().trim().length()>0){
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
        }

        return convertView;
    }

    class OptionViewHolder{
        TextView title;
        TextView subtitle;
    }
}
