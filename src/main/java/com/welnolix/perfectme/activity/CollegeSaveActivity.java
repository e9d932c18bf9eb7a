package com.welnolix.perfectme.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.photo.model.MediaType;
import com.welnolix.video.activity.AllPhotoActivity;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Save page of a tutorial ("collegeType" extra), opened for result by an edit screen: shows the
 * edited picture; "Save" leaves with result 100, "Try my photo" opens the album and leaves with
 * result 200. Both codes close the chain of edit screens that opened it.
 */
public class CollegeSaveActivity extends BasicsActivity {

    /** Set when the user left through "Save"; the tutorial screen resets its state on it. */
    public static boolean fromSave;
    /** Set while the album was opened from here; the album's pick then posts event 5000. */
    public static boolean fromCollageSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = PageCache.getInstance().getBitmap();
        // A recycled bitmap throws when drawn, so the preview is left empty instead.
        if (bitmap != null && !bitmap.isRecycled()) {
            preview.setImageBitmap(bitmap);
        }
        // Height 0 with weight 1 lets the preview fill whatever the two buttons leave.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> {
            // Set before finishing, so the tutorial screen sees it when it returns.
            fromSave = true;
            // The result must be set before finish to reach the opening screen.
            setResult(100);
            finish();
        });
        root.addView(save);

        Button tryPhoto = new Button(this);
        tryPhoto.setText("Try my photo");
        tryPhoto.setOnClickListener(v -> {
            // Set before launching, so the album's pick knows to post event 5000.
            fromCollageSave = true;
            // The album is started before finishing, so it opens from this screen while 200 closes
            // the edit chain behind it.
            AllPhotoActivity.launch(this, false, 0, MediaType.IMAGE);
            setResult(200);
            finish();
        });
        root.addView(tryPhoto);
        setContentView(root);
    }
}
