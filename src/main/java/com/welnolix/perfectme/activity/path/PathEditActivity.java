/*
 * Lets the user browse directories and pick or create the folder used as the save path. The field
 * currentPath holds the directory being listed: setup starts it at the parent of the stored save
 * path, choosing a folder descends into it, and back climbs to its parent until the storage root,
 * where the screen closes. loadFolders refreshes the list, the empty tip and the save bar for a
 * path. The set-path button and the new-folder dialog both store the chosen directory through
 * SavePathManager with a trailing separator, then finish.
 */
package com.welnolix.perfectme.activity.path;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.adapter.FolderAdapter;
import com.welnolix.perfectme.data.SavePathManager;
import com.welnolix.perfectme.dialog.EditFolderDialog;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.video.activity.BasicsActivity;
import com.weltetec.moledetect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathEditActivity extends BasicsActivity {
    @BindView(R.id.rv_folder)
    RecyclerView mRvFolder;
    @BindView(R.id.tv_path)
    TextView mTvPath;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_new_folder)
    TextView mTvNewFolder;
    @BindView(R.id.tv_empty_tip)
    TextView mTvEmptyTip;
    @BindView(R.id.ll_save)
    LinearLayout mLlSave;

    private FolderAdapter folderAdapter;

    /**
     * Directory being listed; it is changed in place when descending, ascending or gaining a
     * separator, so every join below starts from its latest value.
     */
    public String currentPath;
    private EditFolderDialog editFolderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_edit);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        mTvPath.setText(SavePathManager.getInstance().getParentPath(SavePathManager.getInstance().getSavePath()));
        mRvFolder.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter(this, new FolderAdapter.FolderListener() {
            @Override
            public void onFolderChosen(String name) {
                // Joins without doubling the slash: "/storage/emulated/0/" plus "DCIM" gives
                // "/storage/emulated/0/DCIM", and that plus "Camera" gives
                // "/storage/emulated/0/DCIM/Camera".
                if (currentPath.endsWith("/")) {
                    currentPath += name;
                } else {
                    currentPath += "/" + name;
                }
                mTvPath.setText(currentPath);
                loadFolders(currentPath);
                mTvTitle.setText(SavePathManager.getInstance().getPathSegment(currentPath, 1));
            }

            @Override
            public void onFolderToggled(boolean hasSelected) {
                mLlSave.setVisibility(hasSelected ? View.VISIBLE : View.GONE);
            }
        });
        currentPath = SavePathManager.getInstance().getParentPath(SavePathManager.getInstance().getSavePath());
        mRvFolder.setAdapter(folderAdapter);

        // The title takes segment 2 of the save path only when it is non-empty; otherwise the
        // layout's text stays.
        if (!TextUtils.isEmpty(SavePathManager.getInstance().getPathSegment(SavePathManager.getInstance().getSavePath(), 2))) {
            mTvTitle.setText(SavePathManager.getInstance().getPathSegment(SavePathManager.getInstance().getSavePath(), 2));
        }
        mTvPath.setText(SavePathManager.getInstance().getParentPath(SavePathManager.getInstance().getSavePath()));
        // Preselects segment 1 of the save path within the listing of its parent, so the save bar
        // can show from the start.
        folderAdapter.setSelectedFolder(SavePathManager.getInstance().getPathSegment(SavePathManager.getInstance().getSavePath(), 1));
        loadFolders(SavePathManager.getInstance().getParentPath(SavePathManager.getInstance().getSavePath()));
    }

    public void loadFolders(String currentPath) {
        File savePath = new File(currentPath);
        List<String> folders = new ArrayList<>();
        // A null result, as for a path that is not a readable directory, is treated as an empty
        // listing and shows the empty tip.
        File[] files = savePath.listFiles();
        if (files != null) {
            for (File file : savePath.listFiles()) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        mTvEmptyTip.setVisibility(folders.size() == 0 ? View.VISIBLE : View.GONE);
        folderAdapter.setData(folders);
        // The save bar shows only when there is at least one folder and the adapter still reports
        // a selection.
        mLlSave.setVisibility(folders.size() == 0 || !folderAdapter.hasSelectedFolder() ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.tv_back)
    public void clickBack() {
        // Back from an empty path, or from the storage root written with a trailing slash, closes
        // the screen instead of climbing further.
        if (TextUtils.isEmpty(currentPath) || currentPath.equals(Environment.getExternalStorageDirectory().getPath() + "/")) {
            finish();
            return;
        }
        // The title comes from segment 2 of the path before it moves up, matching how setup titles
        // the listing of the save path's parent.
        mTvTitle.setText(SavePathManager.getInstance().getPathSegment(currentPath, 2));
        currentPath = SavePathManager.getInstance().getParentPath(currentPath);
        loadFolders(currentPath);
        mTvPath.setText(currentPath);
    }

    @OnClick(R.id.tv_new_folder)
    public void clickNewFolder() {
        editFolderDialog = new EditFolderDialog(this, name -> {
            // The separator is added to currentPath itself, so it stays there even if the folder
            // is not created.
            if (!currentPath.endsWith(File.separator)) {
                currentPath += File.separator;
            }
            File newFolder = new File(currentPath + name + File.separator);
            // An existing directory of that name shows a toast and leaves the dialog open; a
            // failed mkdir also leaves it open, with no message.
            if (newFolder.exists() && newFolder.isDirectory()) {
                ToastHelper.instance.showText(getString(R.string.folder_name_duplicate));
                return;
            }
            boolean success = newFolder.mkdir();
            // If the activity is already finishing, the folder stays created but the save path is
            // left unchanged.
            if (success && !isFinishing()) {
                editFolderDialog.dismiss();
                SavePathManager.getInstance().setSavePath(currentPath + name + File.separator);
                finish();
            }
        });
        editFolderDialog.show();
    }

    @OnClick(R.id.tv_set_path)
    public void clickSetPath() {
        // With no selected folder the button does nothing and no event is logged.
        if (TextUtils.isEmpty(folderAdapter.selectedFolder)) {
            return;
        }
        EventLogger.logResourceUse("settings_save_change_success");
        if (!currentPath.endsWith("/")) {
            currentPath += "/";
        }
        SavePathManager.getInstance().setSavePath(currentPath + folderAdapter.selectedFolder + File.separator);
        finish();
    }
}
