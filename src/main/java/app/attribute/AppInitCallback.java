/*
 * Single-method callback that receives the MyApplication instance through onInit.
 */
package app.attribute;

import com.welnolix.perfectme.MyApplication;

public interface AppInitCallback {
    void onInit(MyApplication mapp);
}
