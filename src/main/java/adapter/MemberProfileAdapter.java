/*
 * Renders search-result member profiles and handles the row actions: shortlist, chat and opening
 * photos. getView fills name, age, details, photo and status icons from a MemberProfile. The
 * shortlist tap sends a GET request on a background AsyncTask, parses the JSON reply on the main
 * thread, and stores the new status back on the profile object. The chat tap opens a ChatFragment
 * through the hosting FragmentNavigator. The session store supplies the logged-in member id for
 * the shortlist request.
 */
package adapter;

import api.AppUtils;
import api.FragmentNavigator;
import api.HttpClient;
import api.ImageLoader;
import api.MatrimonyDatabase;
import api.NetworkChecker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.fragments.ChatFragment;

import com.pp.hindumatrimony.fragments.MemberProfilePhotosFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import model.MemberProfile;
import com.pp.hindumatrimony.R;

public class MemberProfileAdapter extends ArrayAdapter {

    Context context;
    MatrimonyDatabase session;
    ImageLoader imageLoader;
    NetworkChecker networkChecker;
    FragmentNavigator navigator;
    /**
     * One client instance serves every shortlist request made from any row.
     */
    HttpClient http = new HttpClient();

    public MemberProfileAdapter(Context context, List list) {
        super(context, 0, list);
        this.context = context;
        // The context must be the hosting component that implements FragmentNavigator, or this
        // cast throws ClassCastException when the adapter is built.
        navigator = (FragmentNavigator) context;
        imageLoader = new ImageLoader(context);
        networkChecker = new NetworkChecker(context);
        session = new MatrimonyDatabase(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final MemberProfile member = (MemberProfile) getItem(position);
        MemberViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.member_profile_item_layout, parent, false);
            holder = new MemberViewHolder();
            holder.photo=convertView.findViewById(R.id.ivMemberProfile);
            holder.name=convertView.findViewById(R.id.tvMemberName);
            holder.details=convertView.findViewById(R.id.tvMemberDetails);
            holder.shortlistIcon=convertView.findViewById(R.id.ivShortlist);
            holder.chatIcon=convertView.findViewById(R.id.ivChatNow);
            holder.notLikedIcon=convertView.findViewById(R.id.ivNotLiked);
            holder.likedIcon=convertView.findViewById(R.id.ivLiked);
            holder.shortlistLayout = convertView.findViewById(R.id.llShortlist);
            holder.chatLayout = convertView.findViewById(R.id.llChatNow);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        holder.name.setText("" + member.getMemberName());
        // Date of birth arrives as a string of epoch milliseconds; non-numeric text makes
        // parseLong throw NumberFormatException and the row fails to bind.
        long time = Long.parseLong(member.getMemberDob());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Age in whole years, followed by the profile details
        int[] age = AppUtils.differenceYmd(new Date(c.getTimeInMillis()));
        // Three text lines: age and height; education, occupation and religion with caste and
        // subcaste; then city, state and country. For example, a 27-year-old gives "27 Yrs,
        // <height>," on the first line.
        holder.details.setText("" + age[0] + " Yrs, " + member.getMemberHeight() +
                ",\n"+member.getMemberEducation() + ", " + member.getMemberOccupation() + ", " + member.getMemberReligion() +
                ": " + member.getMemberCaste() + ", " + member.getMemberSubcaste() + "\n" + member.getCityName() + ", " + member.getStateName() + ", " + member.getCountryName());
        imageLoader.displayImage(AppUtils.imagesUrl + member.getMemberProfilePhoto(), holder.photo);

        // Status values are strings compared case-insensitively against "true"; any other value
        // shows the unshortlisted icon.
        if(member.getShortlistStatus().equalsIgnoreCase("true")){
            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlisted);
        }else{
            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlist);
        }

        if(member.getChatStatus().equalsIgnoreCase("true")) {
            holder.chatIcon.setImageResource(R.drawable.ic_chat);
        }else{
            holder.chatIcon.setImageResource(R.drawable.ic_chat_blocked);
        }

        // The anonymous listener below needs a final reference to reach the holder's icon after
        // the request completes.
        final MemberViewHolder viewHolder=holder;
        holder.shortlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(networkChecker.isNetworkAvailable()) {
                    // The request names both the target member and the logged-in member so the
                    // server can toggle the shortlist for that pair.
                    String url = AppUtils.actsUrlVersioned+"action=update_shortlist_status&member_id=" +
                            member.getMemberId() + "&my_id=" + session.getMemberId();
                    // doInBackground runs the blocking HTTP call off the main thread;
                    // onPostExecute runs on the main thread, where toasts and icon changes are
                    // allowed.
                    AsyncTask<String, Void, String> shortlistTask = new AsyncTask<String, Void, String>() {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            if(s!=null && s.trim().length()>0){
                                try{
                                    JSONObject object=new JSONObject(s);
                                    // Only an exact "true" result changes anything. The new status
                                    // is saved on the model, so later binds of this profile draw
                                    // the matching icon.
                                    if(object.getString("result").equals("true")){
                                        member.setShortlistStatus(object.getString("member_shortlist_status"));
                                        if(object.getString("member_shortlist_status").equalsIgnoreCase("true")){
                                            Toast.makeText(context,"You shortlisted member",Toast.LENGTH_SHORT).show();
                                            viewHolder.shortlistIcon.setImageResource(R.drawable.ic_shortlisted);
                                        }else{
                                            Toast.makeText(context,"You unlisted member",Toast.LENGTH_SHORT).show();
                                            viewHolder.shortlistIcon.setImageResource(R.drawable.ic_shortlist);
                                        }
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                    Toast.makeText(context,"No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(context,"No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            return http.get(params[0]);
                        }
                    };
                    shortlistTask.execute(url);
                }else{
                    Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(networkChecker.isNetworkAvailable()) {
                    // With chat not allowed, the tap does nothing and gives no feedback.
                    if(member.getChatStatus().equalsIgnoreCase("true")) {
                        Fragment f = new ChatFragment();
                        Bundle b = new Bundle();
                        // The chat screen gets the other member's id and name through its
                        // arguments bundle under these two keys.
                        b.putString("member_id", member.getMemberId());
                        b.putString("member_name", "" + member.getMemberName());
                        f.setArguments(b);
                        navigator.showFragment(f, true, "");
                    }
                }else{
                    Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.notLikedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.likedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MemberProfilePhotosFragment.class);
                // The member id and name travel as intent extras under the same keys the chat
                // screen uses.
                intent.putExtra("member_id", member.getMemberId());
                intent.putExtra("member_name", member.getMemberName());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class MemberViewHolder {
        ImageView photo;
        ImageView shortlistIcon;
        ImageView chatIcon;
        ImageView notLikedIcon;
        ImageView likedIcon;
        TextView name;
        TextView details;
        LinearLayout shortlistLayout;
        LinearLayout chatLayout;
    }
}
