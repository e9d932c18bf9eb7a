package app.video.decode;

import com.welnolix.perfectme.MyApplication;

import java.io.File;

/**
 * Edit-session logs. The acne and mole check images of the last session are deleted at start-up.
 */
public class EditLogger {

    public static void deleteAcneMoleImages() {
        File dir = new File(MyApplication.appContext.getFilesDir(), "acne_mole");
        // Null when the folder doesn't exist yet, so a first start deletes nothing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
