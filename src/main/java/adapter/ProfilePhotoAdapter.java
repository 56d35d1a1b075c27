/*
 * Shows a member's profile photos as list or grid cells, one image per ProfilePhoto. getView
 * recycles cells through a tagged holder and asks ImageLoader to load each photo into the cell's
 * ImageView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import model.ProfilePhoto;
import api.AppUtils;
import api.ImageLoader;
import com.pp.hindumatrimony.R;

public class ProfilePhotoAdapter extends ArrayAdapter {

    Context context;
    ImageLoader imageLoader;

    public ProfilePhotoAdapter(Context context, List list) {
        super(context, 0, list);
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ProfilePhoto photo = (ProfilePhoto) getItem(position);
        PhotoViewHolder holder;

        // Inflation and the view lookup happen only for a new cell; a recycled cell reuses its
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.profile_item_layout, parent, false);
            holder = new PhotoViewHolder();
            holder.photo = convertView.findViewById(R.id.ivMemberProfile);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // The address is AppUtils.imagesUrl plus the photo value. Handing over the recycled view
        // lets the loader target whichever photo the cell now shows.
        imageLoader.displayImage(AppUtils.imagesUrl + photo.getProfilePhoto(), holder.photo);

        return convertView;
    }

    class PhotoViewHolder {
        ImageView photo;
    }
}
