/*
 * Keeps a singleton view of an external skin package's Resources and resolves app resource ids
 * against it by entry name and type. Each getter falls back to the app's own resources when no
 * skin is active, the skin lacks a matching entry, or the skin lookup throws. getDrawableOrNull is
 * the exception and returns null in those cases. loadSkinPackage fills resources and packageName,
 * reset clears them, and setEnabled switches lookups off without unloading anything.
 */
package app.media2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;

public class SkinResources {
    private static volatile SkinResources instance;
    private Resources resources;
    private String packageName;
    private String skinName;
    /**
     * Starts true, and reset sets it back to true, so disabling lasts only until the next reset.
     */
    private boolean enabled = true;

    private SkinResources() {
    }

    /**
     * All three must hold; a failed load leaves packageName and resources null, so this stays
     * false.
     */
    private boolean isSkinActive() {
        return enabled && !TextUtils.isEmpty(packageName) && resources != null;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static SkinResources getInstance() {
        if (instance == null) {
            synchronized (SkinResources.class) {
                if (instance == null) {
                    instance = new SkinResources();
                }
            }
        }
        return instance;
    }

    public Bitmap getBitmap(Context ctx, int defaultResId) {
        if (!isSkinActive()) {
            return BitmapFactory.decodeResource(ctx.getResources(), defaultResId);
        }
        int id = getSkinResourceId(ctx, defaultResId);
        // getIdentifier returns 0 when the skin has no entry with the same name and type, so 0
        // means use the app's resource.
        if (id > 0) {
            try {
                return BitmapFactory.decodeResource(resources, id);
            } catch (Exception e) {
                // ignore
            }
        }
        return BitmapFactory.decodeResource(ctx.getResources(), defaultResId);
    }

    public int getColor(Context ctx, int defaultResId) {
        if (!isSkinActive()) {
            return ResourcesCompat.getColor(ctx.getResources(), defaultResId, null);
        }
        int id = getSkinResourceId(ctx, defaultResId);
        if (id > 0) {
            try {
                return ResourcesCompat.getColor(resources, id, null);
            } catch (Exception e) {
                // ignore
            }
        }
        return ResourcesCompat.getColor(ctx.getResources(), defaultResId, null);
    }

    public ColorStateList getColorStateList(Context ctx, int defaultResId) {
        if (!isSkinActive()) {
            return ResourcesCompat.getColorStateList(ctx.getResources(), defaultResId, null);
        }
        int id = getSkinResourceId(ctx, defaultResId);
        if (id > 0) {
            try {
                return ResourcesCompat.getColorStateList(resources, id, null);
            } catch (Exception e) {
                // ignore
            }
        }
        return ResourcesCompat.getColorStateList(ctx.getResources(), defaultResId, null);
    }

    @Nullable
    public Drawable getDrawableOrNull(Context ctx, int skinResId) {
        if (!isSkinActive()) {
            return null;
        }
        int id = getSkinResourceId(ctx, skinResId);
        // Any exception from the skin lookup, including Resources.NotFoundException for a missing
        // entry, results in null rather than an app fallback.
        try {
            return ResourcesCompat.getDrawable(resources, id, null);
        } catch (Exception e) {
        }
        return null;
    }

    public Drawable getDrawable(Context ctx, int skinResId) {
        if (!isSkinActive()) {
            return ResourcesCompat.getDrawable(ctx.getResources(), skinResId, null);
        }
        int id = getSkinResourceId(ctx, skinResId);
        if (id > 0) {
            try {
                return ResourcesCompat.getDrawable(resources, id, null);
            } catch (Exception e) {
                // ignore
            }
        }
        return ResourcesCompat.getDrawable(ctx.getResources(), skinResId, null);
    }

    void loadSkinPackage(Context ctx, String skinName, String skinPath) {
        // Returning early keeps whatever skin was loaded before, including its skinName.
        if (!new File(skinPath).exists()) {
            return;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            // getPackageArchiveInfo parses the archive without installing it. sourceDir and
            // publicSourceDir must then point at the file so getResourcesForApplication can open
            // its assets.
            PackageInfo pInfo = pm.getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
            packageName = pInfo.packageName;

            ApplicationInfo appInfo = pInfo.applicationInfo;
            appInfo.sourceDir = skinPath;
            appInfo.publicSourceDir = skinPath;
            Resources resources = ctx.getPackageManager().getResourcesForApplication(pInfo.applicationInfo);

            Resources resources1 = ctx.getResources();

            // Wrapping the skin's assets with the app's display metrics and configuration makes
            // lookups follow the current density and locale.
            this.resources = new Resources(resources.getAssets(), resources1.getDisplayMetrics(),
                    resources1.getConfiguration());
        } catch (Exception ex) {
            ex.printStackTrace();
            // reset clears any fields set before the failure, but skinName is still assigned
            // below.
            reset();
        }
        this.skinName = skinName;
    }

    void reset() {
        this.resources = null;
        this.packageName = null;
        this.skinName = null;
        this.enabled = true;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    /**
     * Translates an app id into the skin package's id with the same entry name and type. For
     * example, an app drawable named "icon" is looked up as drawable "icon" in packageName. The
     * result is 0 when no skin is active, the name is empty, or the skin has no such entry.
     */
    public int getSkinResourceId(Context ctx, int defaultResId) {
        if (!isSkinActive()) {
            return 0;
        }
        String name = ctx.getResources().getResourceEntryName(defaultResId);
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String type = ctx.getResources().getResourceTypeName(defaultResId);
        return resources.getIdentifier(name, type, packageName);
    }
}
