/*
 * Lists image albums in the picker's drop-down and loads the photos of the album the user taps.
 * selectAlbum takes one of three paths: an entry with no directory reloads the whole library
 * through ChoosePhotoActivity.loadGalleryPhotos, an entry with cached photos uses them directly,
 * and any other entry loads through ImageFolder.loadFolderPhotos. Unless the activity is
 * finishing, each path ends by storing the album's name, photos and title in AppConfigManager,
 * redrawing the list and calling the listener that refreshes the activity's grid.
 * reselectCurrentAlbum repeats this for the album whose directory matches the stored title.
 */
package com.welnolix.perfectme.activity.alximageloader.choose.photo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.alximageloader.ImageFolder;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoEntity;
import com.welnolix.perfectme.util.AppConfigManager;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.ImageRequest;
import com.welnolix.perfectme.util.StorageUtils;
import com.bumptech.glide.Glide;
import com.weltetec.moledetect.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    /**
     * Shown when a selection starts and dismissed just before the selection is stored.
     */
    private KProgressHUD progressHud;

    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbView;
        private final TextView nameView;
        private final ImageView checkView;
        private final RelativeLayout itemLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.cover);
            nameView = itemView.findViewById(R.id.name);
            checkView = itemView.findViewById(R.id.check);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }

    public interface AlbumSelectionListener {
        void onAlbumSelected();
    }

    public List<ImageFolder> albums;
    /**
     * Compared with each row's folderName to show the check mark; ChoosePhotoActivity.setPhotoList
     * also sets it to the all-photos label.
     */
    public String selectedAlbumName;
    private ChoosePhotoActivity activity;
    private AlbumSelectionListener listener;

    public GalleryAdapter(Activity activity, AlbumSelectionListener albumSelectionListener) {
        // The cast requires a ChoosePhotoActivity, whose loadGalleryPhotos and onSelectionChanged
        // are called later.
        this.activity = (ChoosePhotoActivity) activity;
        albums = new ArrayList();
        listener = albumSelectionListener;
        progressHud = new KProgressHUD(activity);
    }

    /**
     * position is read again inside the callbacks, so it must still index the same entry in albums
     * when loading finishes.
     */
    private void selectAlbum(final int position) {
        progressHud.show();

        if (albums.get(position).directory == null) {
            activity.loadGalleryPhotos(activity, list -> {
                if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                progressHud.dismiss();
                selectedAlbumName = albums.get(position).folderName;
                AppConfigManager.getInstance().setFlag(true);
                AppConfigManager.getInstance().setPhotos(list);
                // The directory-less entry stores the app directory as its title, so
                // reselectCurrentAlbum never matches it.
                AppConfigManager.getInstance().setTitle(BitmapUtils.appDir);
                AppConfigManager.getInstance().setFolder(albums.get(position).folderName);
                activity.onSelectionChanged(true);
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onAlbumSelected();
                }
            });
            return;
        }

        if (albums.get(position).photos != null) {
            if(activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            progressHud.dismiss();
            selectedAlbumName = albums.get(position).folderName;
            AppConfigManager.getInstance().setFlag(true);
            AppConfigManager.getInstance().setPhotos(albums.get(position).photos);
            // This absolute path is what reselectCurrentAlbum later compares against directory
            // paths.
            AppConfigManager.getInstance().setTitle(albums.get(position).directory.getAbsolutePath());
            AppConfigManager.getInstance().setFolder(albums.get(position).folderName);
            activity.onSelectionChanged(true);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onAlbumSelected();
            }
            return;
        }
        // No cached photos: load this folder and apply the result through runOnUiThread, so the
        // HUD, the singleton and the adapter are updated on the main thread.
        ImageFolder.loadFolderPhotos(activity, albums.get(position), new ImageFolder.OnImagesLoadedListener() {
            @Override
            public void onImagesLoaded(ArrayList<SelectPhotoEntity> list) {
                activity.runOnUiThread(() -> {
                    if(activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    progressHud.dismiss();
                    selectedAlbumName = albums.get(position).folderName;
                    AppConfigManager.getInstance().setFlag(true);
                    AppConfigManager.getInstance().setPhotos(list);
                    AppConfigManager.getInstance().setTitle(albums.get(position).directory.getAbsolutePath());
                    AppConfigManager.getInstance().setFolder(albums.get(position).folderName);
                    activity.onSelectionChanged(true);
                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onAlbumSelected();
                    }
                });
            }
        });
    }

    public void setAlbums(List<ImageFolder> list) {
        albums = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Below Android 11 the cover loads from its file path; on newer versions Glide loads it from
     * its content URI. The label reads like "Camera (42)", and the check mark's visibility is set
     * only when both names are non-empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) viewHolder;
        if (StorageUtils.isBelowAndroid11()) {
            ImageRequest.fromUrl(albums.get(position).coverPhoto.url).loadInto(albumViewHolder.thumbView);
        } else {
            Glide.with(activity).load(albums.get(position).coverPhoto.buildUri()).into(albumViewHolder.thumbView);
        }
        albumViewHolder.nameView.setText(albums.get(position).folderName + " (" + albums.get(position).imageCount + ")");
        if (!TextUtils.isEmpty(selectedAlbumName) && !TextUtils.isEmpty(albums.get(position).folderName)) {
            albumViewHolder.checkView.setVisibility(selectedAlbumName.equals(albums.get(position).folderName) ? View.VISIBLE : View.GONE);
        }
        // The listener keeps the position it was bound with, which stays correct because the list
        // is redrawn in full with notifyDataSetChanged.
        albumViewHolder.itemLayout.setOnClickListener(v -> {
            selectAlbum(position);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_gallery_item, null);

        return new AlbumViewHolder(itemView);
    }

    /**
     * Entries without a directory, such as all photos, are skipped, and the first path match is
     * reselected. Nothing happens when no title is stored.
     */
    public void reselectCurrentAlbum() {
        if (TextUtils.isEmpty(AppConfigManager.getInstance().getTitle()) || albums == null)
            return;

        for (int index = 0; index < albums.size(); index++) {
            if (albums.get(index) == null || albums.get(index).directory == null)
                continue;
            if (AppConfigManager.getInstance().getTitle().equals(albums.get(index).directory.getAbsolutePath())) {
                selectAlbum(index);
                return;
            }
        }
    }
}
