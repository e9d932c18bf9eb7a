/*
 * Backs a list of photo folders in which each row shows the folder's cover thumbnail, its name
 * with its image count, and a check mark on the row whose index equals selectedPosition. Rows are
 * recycled through a view holder kept in the row's tag, so the child views are looked up only once
 * for each inflated row. The list is read directly on every call and is not copied.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import app.util6.ImageRequestBuilder;
import com.welnolix.perfectme.util.UriPathUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class FolderAdapter2 extends BaseAdapter {
    private List<ImageFolder> folders;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Index of the row that shows the check mark. It starts at 0 as an int field, so the first
     * folder is marked until a caller sets another index. It is read only in getView, so a new
     * value shows only after the list is redrawn.
     */
    public int selectedPosition;

    public FolderAdapter2(SelectPhotoActivity activity, List<ImageFolder> folders) {
        this.folders = folders;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.item_folder, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.iv_chosen);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        holder.checkMark.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        // Content and file URIs go to Glide as a parsed Uri. Anything else goes to
        // ImageRequestBuilder by the photo's url, which ImageFolder.loadFolders fills with the
        // file path.
        if (UriPathUtils.isContentOrFileUri(folders.get(position).coverPhoto.uri)) {
            Glide.with(activity).load(Uri.parse(folders.get(position).coverPhoto.uri)).into(holder.coverImage);
        } else {
            ImageRequestBuilder.ofUrl(folders.get(position).coverPhoto.url)
                    .loadInto(holder.coverImage);
        }
        // For example, a folder named Camera with 12 images is labelled "Camera (12)".
        holder.nameText.setText(folders.get(position).folderName + " (" +  folders.get(position).imageCount + ")");
        return convertView;
    }

    public static class FolderViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public ImageView checkMark;
    }
}
