/*
 * Binds chat messages to rows of a list so each one reads as a bubble on the left or right side of
 * the conversation. getView reuses recycled rows through a holder stored in the row's tag. It
 * compares the logged-in member id from the local session store with each message's sender id to
 * choose the side. That choice sets the gravity, the background drawable and the margins.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import model.ChatMessage;
import api.ImageLoader;
import api.MatrimonyDatabase;
import com.pp.hindumatrimony.R;

public class ChatAdapter extends ArrayAdapter {

    Context context;
    ImageLoader imageLoader;
    /**
     * Read on every getView call to find out which messages the current member sent.
     */
    MatrimonyDatabase session;

    public ChatAdapter(Context context, List list) {
        super(context, 0, list);
        this.context=context;
        imageLoader=new ImageLoader(context);
        session=new MatrimonyDatabase(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ChatMessage m = (ChatMessage) getItem(position);
        final ChatViewHolder holder;

        // A new row is inflated and its views looked up only once; recycled rows get their cached
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_layout, parent, false);
            holder = new ChatViewHolder();
            holder.box=convertView.findViewById(R.id.llChatBox);
            holder.container=convertView.findViewById(R.id.llChatContainer);
            holder.message=convertView.findViewById(R.id.tvChatMessage);
            holder.date=convertView.findViewById(R.id.tvChatDate);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        // Own messages sit on the right, the other member's on the left
        LinearLayout.LayoutParams params;
        // Only an exact string match of the two ids counts as the member's own message, so a
        // message whose ids differ only in case lands on the left.
        if(session.getMemberId().equals(m.getSenderId())){
            holder.box.setGravity(Gravity.RIGHT);
            holder.container.setBackgroundResource(R.drawable.chat_box_background_right);
            params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels (left, top, right, bottom); the wide 100 px left margin pushes
            // the bubble toward the right edge.
            params.setMargins(100, 0, 5, 0);
        }else{
            holder.box.setGravity(Gravity.LEFT);
            holder.container.setBackgroundResource(R.drawable.chat_box_background_left);
            params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 100, 0);
        }
        // The params are replaced on every bind because a recycled row may still hold the other
        // side's margins.
        holder.container.setLayoutParams(params);
        holder.container.setPadding(10, 10, 10, 10);
        // String concatenation turns any value into text, and a null message shows as "null".
        holder.message.setText(""+m.getMessage());
        holder.date.setText(""+m.getDate());

        return convertView;
    }

    class ChatViewHolder {
        LinearLayout container;
        LinearLayout box;
        TextView message;
        TextView date;
    }
}
