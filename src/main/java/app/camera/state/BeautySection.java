/*
 * Holds the beauty and face-shape parameters as the section with type 3. It converts them to and
 * from the saved info: the saved beauty map uses string keys, while BeautyParam uses integer keys.
 * restore also notifies listeners, so the store re-applies this section.
 */
package app.camera.state;

import app.util2.DeviceTier;

import com.welnolix.perfectme.camera.data.BeautyParam;
import com.welnolix.perfectme.camera.data.CameraSaveInfo;
import com.welnolix.perfectme.camera.data.FaceParam;
import com.welnolix.perfectme.data.ProManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 美型参数
 */
public class BeautySection extends ParamSection {

    private final BeautyParam beauty;
    private final FaceParam face;

    public BeautySection() {
        super(3);
        beauty = new BeautyParam();
        face = new FaceParam();
    }

    /**
     * Keys that are not decimal integers are dropped, so "7" becomes 7 while "abc" is skipped; a
     * null map changes nothing.
     */
    private void applyBeautyParams(Map<String, Float> params) {
        if (params == null) return;

        Map<Integer, Float> beautyParams = new HashMap<>();
        for (String key : params.keySet()) {
            try {
                int type = Integer.parseInt(key);
                Float value = params.get(key);
                beautyParams.put(type, value);
            } catch (Exception ignore) {
                // ignore
            }
        }
        beauty.applyParams(beautyParams);
    }

    private void applyFaceParam(FaceParam param) {
        if (param == null) return;
        face.apply(param);
    }

    @Override
    public void refresh() {
        // Flag 4 is always set, so this section claims visibility bit 4 every time it is applied.
        setFlags(4);
    }

    public BeautyParam getBeauty() {
        return beauty;
    }

    public FaceParam getFace() {
        return face;
    }

    /**
     * True only when both the face and the beauty parameters differ from their defaults.
     */
    public boolean isNonDefault() {
        boolean isDefaultFace = face.compareWithDefault();
        boolean isDefaultBeauty = beauty.compareWithDefaultParam();
        return !isDefaultFace && !isDefaultBeauty;
    }

    public boolean hasAnyParam() {
        boolean isNoneFace = face.compareWithNone();
        boolean isNoneBeauty = beauty.compareWithNoneParam();
        return !isNoneFace && !isNoneBeauty;
    }

    public void restore(CameraSaveInfo info) {
        // When DeviceTier.hasAtLeast6GbRam() is false, nothing is restored and no listener runs.
        boolean isOldDevice = !DeviceTier.hasAtLeast6GbRam();
        if (isOldDevice) return;
        applyBeautyParams(info.beautyParam);
        applyFaceParam(info.faceParam);
        notifyListeners();
    }

    public void save(CameraSaveInfo info) {
        // Integer ids become string keys, the inverse of applyBeautyParams.
        Map<Integer, Float> map = beauty.record();
        Map<String, Float> beautyParams = new HashMap<>();
        for (Integer id : map.keySet()) {
            beautyParams.put(String.valueOf(id), map.get(id));
        }
        info.beautyParam = beautyParams;
        info.faceParam = face.copy();
    }

    public boolean hasProFeature() {
        boolean isPro = false;
        if (beauty.usedPro()) isPro = true;
        if (face.usingSku()) isPro = true;
        // True only when some pro parameter is in use and the user is not a pro user.
        boolean isVipUser = ProManager.isPro();
        return isPro && !isVipUser;
    }

}
