/*
 * Picks the root for stored media: the base files directory under the old layout, or the cache_dir
 * subfolder once use_new_path is set. The flag is kept in SharedPreferences and turned on at init
 * when AppVersionHelper.isInstalledAtLeast(3) holds, or by migrateToNewPath. Size calculation and
 * migration run on DirThread and report back on the main thread. init, reached through
 * AppDirs.init, must come first, because prefs is null until then.
 */
package app.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.video.download.DownloadManager;
import com.bumptech.glide.Glide;

import java.io.File;

import app.util6.FileUtils;
import app.util6.ThreadUtil;

import version.AppVersionHelper;

public abstract class DirectoryManager {

   private static SharedPreferences prefs;
   private static boolean useNewPath;

   static void init(Context context) {
      prefs = context.getSharedPreferences("dir_sp", Context.MODE_PRIVATE);
      useNewPath = prefs.getBoolean("use_new_path", false);
      if (!useNewPath && AppVersionHelper.isInstalledAtLeast(3)) {
         useNewPath = true;
         prefs.edit().putBoolean("use_new_path", true).apply();
      }
   }

   public static File getRootDir() {
      return useNewPath ? AppDirs.getCacheDir() : AppDirs.getBaseDir();
   }

   public static File getChildFile(String name) {
      return new File(getRootDir(), name);
   }

   public static void computeSize(Consumer<Long> consumer) {
      // Read on the calling thread, so the size reflects the layout in effect when the call was
      // made even if a migration flips the flag meanwhile.
      final boolean useNewPath = DirectoryManager.useNewPath;
      DirThread.runInBackground(() -> {
         long size = 0;
         try {
            size = useNewPath
                    ? FileUtils.calculateSize(AppDirs.getCacheDir())
                    : FileUtils.calculateSize(AppDirs.getBaseDir());
         } catch (Exception ignore) {
         }

         // Any failure while measuring reports 0.
         final long finalSize = size;
         ThreadUtil.runOnMain(() -> consumer.accept(finalSize));
      });
   }

   private static void clearMediaFiles(String dataPath) {
      // Old-layout cleanup removes the listed subdirectories and then the loose image files at the
      // top level only.
      for (String name : subDirNames) {
         FileUtils.deleteRecursively(new File(dataPath, name));
      }

      File[] files = new File(dataPath).listFiles();
      if (files != null) {
         for (File f : files) {
            if (!f.exists() || !f.isFile()) {
               continue;
            }
            // The whole name must end in jpg, png or webp, case-sensitively and without needing a
            // dot: "a.png" and "xpng" match, "a.PNG" does not.
            if (f.getName().matches(".*((jpg)|(png)|(webp))")) {
               try {
                  f.delete();
               } catch (Exception ignore) {
               }
            }
         }
      }
   }

   public static void migrateToNewPath(Runnable runnable) {
      boolean wasUsingNewPath = useNewPath;
      // Flipped before the background work, so getRootDir points at the new location at once while
      // old files are still being deleted.
      useNewPath = true;
      prefs.edit().putBoolean("use_new_path", true).apply();

      DirThread.runInBackground(() -> {
         // Already on the new layout, the whole cache directory is wiped; otherwise only
         // old-layout media is removed.
         if (wasUsingNewPath) {
            deleteFile(AppDirs.getCacheDir());
         } else {
            clearMediaFiles(AppDirs.getBaseDir().getAbsolutePath());
         }

         ProjectManager.getInstance().deleteCameraProject();

         DownloadManager.getInstance().cancelAll();
         Glide.get(MyApplication.appContext).clearDiskCache();

         // Runs on the main thread after every cleanup step has finished.
         ThreadUtil.runOnMain(runnable);
      });
   }

   private static void deleteFile(File target) {
      FileUtils.deleteRecursively(target);
   }

   private static final String[] subDirNames = {
           "detect_cache",
           "effect",
           "featured",
           "main",
           "model",
           "style",
           "video",
   };

}
