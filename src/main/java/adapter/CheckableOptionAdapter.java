/*
 * Shows a list of options, each as a plain heading or as a checkbox. A tick is written back into
 * the option object. Because rows are recycled, getView sets the checked state from the model on
 * each bind and attaches a new click listener bound to the current option. Reading the selections
 * back from the list items therefore gives the user's choices.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import model.CheckableOption;
import com.pp.hindumatrimony.R;

public class CheckableOptionAdapter extends ArrayAdapter {

    Context context;

    public CheckableOptionAdapter(Context context,List list) {
        super(context,0,list);
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final CheckableOption option=(CheckableOption)getItem(position);
        CheckableViewHolder holder;

        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.dialog_option_checkable_item_layout,parent,false);
            holder=new CheckableViewHolder();
            holder.title=convertView.findViewById(R.id.tvOptionTitle);
            holder.subtitle=convertView.findViewById(R.id.cbOptionSubtitle);
            convertView.setTag(holder);
        }else{
            holder=(CheckableViewHolder)convertView.getTag();
        }

        holder.title.setText(""+option.getTitle());
        holder.subtitle.setText(""+option.getName());
        // When both title and name are non-blank the second block runs last and the checkbox wins.
        // When both are blank neither block runs, and the row keeps the visibility left by its
        // previous use.
        if(option.getTitle()!=null && option.getTitle().trim().length()>0){
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.GONE);
        }
        if(option.getName()!=null && option.getName().trim().length()>0){
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
        }
        // The model is the source of truth here: a recycled checkbox would otherwise show the tick
        // of the option it displayed before.
        holder.subtitle.setChecked(option.isChecked());
        final CheckableViewHolder viewHolder=holder;
        // Each bind replaces the previous listener, so the click always updates the option now
        // shown in this row.
        holder.subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // reports the new state, which is stored on the model.
                option.setChecked(viewHolder.subtitle.isChecked());
            }
        });

        return convertView;
    }

    class CheckableViewHolder{
        TextView title;
        CheckBox subtitle;
    }

}
