/*
 * Finds the current process's name and caches it in a static field for later calls.
 */
package app.util3;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import validation.Checks;

/**
 * A collection of process-related utilities
 */
public abstract class ProcessNameUtils {
  private static int pid;
  private static String processName;

  /**
   * Gets the name of the current process
   */
  public static String getProcessName() {
    if (processName == null) {
      // From API 28 the platform supplies the name; older versions read the first line of
      // /proc/<pid>/cmdline.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        processName = Application.getProcessName();
      } else {
        if (pid == 0) {
          pid = android.os.Process.myPid();
        }
        if (pid > 0) {
          // Read the process name from /proc/<pid>/cmdline
          String filename = "/proc/" + pid + "/cmdline";
          BufferedReader cmdlineReader = null;
          String name = null;
          try {
            // Disk reads are allowed on this thread only while the file is opened; finally
            // restores the previous policy even if opening fails.
            StrictMode.ThreadPolicy original = StrictMode.allowThreadDiskReads();
            try {
              cmdlineReader = new BufferedReader(new FileReader(filename));
            } finally {
              StrictMode.setThreadPolicy(original);
            }
            String line = cmdlineReader.readLine();
            Checks.checkNotNull(line);
            name = line.trim();
          } catch (IOException ignored) {
          } finally {
            IoUtils.closeQuietly(cmdlineReader);
          }
          // After an IOException, name is still null, so nothing is cached and the next call tries
          // again.
          processName = name;
        }
      }
    }
    return processName;
  }
}
