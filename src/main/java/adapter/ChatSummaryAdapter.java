/*
 * Fills list rows that each summarise one conversation: the other member's name, a message, a date
 * and a profile photo. getView reuses recycled rows through a holder kept in the row tag. It asks
 * the shared ImageLoader to put the photo into the row's ImageView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import model.ChatSummary;
import api.AppUtils;
import api.ImageLoader;
import com.pp.hindumatrimony.R;

public class ChatSummaryAdapter extends ArrayAdapter {

    Context context;
    /**
     * One loader per adapter serves every row, so all rows share whatever it keeps between calls.
     */
    ImageLoader imageLoader;

    public ChatSummaryAdapter(Context context, List list) {
        super(context, 0, list);
        this.context=context;
        imageLoader=new ImageLoader(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ChatSummary cs=(ChatSummary)getItem(position);
        SummaryViewHolder holder;

        // Inflation and view lookups happen only for a new row; a reused row returns its holder
        // from the tag, and every field below is rewritten, so stale text never remains.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.chat_summery_item_layout,parent,false);
            holder=new SummaryViewHolder();
            holder.photo=convertView.findViewById(R.id.ivMemberProfile);
            holder.name=convertView.findViewById(R.id.tvMemberName);
            holder.message=convertView.findViewById(R.id.tvChatMessage);
            holder.date=convertView.findViewById(R.id.tvChatDate);
            convertView.setTag(holder);
        }else{
            holder=(SummaryViewHolder)convertView.getTag();
        }

        holder.name.setText(""+cs.getMemberName());
        holder.message.setText(""+cs.getMessage());
        holder.date.setText(""+cs.getDate());
        // The full image address is AppUtils.imagesUrl with the summary's photo value appended.
        // The loader is handed the target view, so the image lands in whichever row currently owns
        // that view.
        imageLoader.displayImage(AppUtils.imagesUrl+cs.getProfilePhoto(),holder.photo);

        return convertView;
    }

    class SummaryViewHolder{
        ImageView photo;
        TextView name;
        TextView message;
        TextView date;
    }
}
