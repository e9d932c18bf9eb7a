/*
 * Shows the current save path and opens PathEditActivity to change it, logging the change request.
 */
package com.welnolix.perfectme.activity.path;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.data.SavePathManager;
import com.welnolix.video.activity.BasicsActivity;
import com.weltetec.moledetect.R;

public class SavePathActivity extends BasicsActivity {
    @BindView(R.id.tv_path)
    TextView mTvPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_path);
        ButterKnife.bind(this);
        showCurrentPath();
    }

    /**
     * The save path is reread on every resume, so a folder chosen in PathEditActivity is shown as
     * soon as the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTvPath.setText(SavePathManager.getInstance().getSavePath());
    }

    /**
     * Same read as in onResume, which also runs right after onCreate.
     */
    private void showCurrentPath() {
        mTvPath.setText(SavePathManager.getInstance().getSavePath());
    }

    @OnClick(R.id.btn_back)
    public void clickBack() {
        finish();
    }

    @OnClick(R.id.tv_set_path)
    public void clickSetPath() {
        EventLogger.logResourceUse("settings_save_change");
        startActivity(new Intent(this, PathEditActivity.class));
    }
}
