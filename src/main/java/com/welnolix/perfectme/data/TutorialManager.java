/*
 * Process-wide singleton that maps tutorial type keys to tutorial name strings and finds tutorial
 * beans by their type. The name map is built once, on the first call to getTutorialNames, and then
 * kept. The bean list is fetched again from TutorialHelper on every getTutorialBeans call.
 * findTutorial goes through that fresh list, so its answer follows whatever the helper returns at
 * that moment.
 */
package com.welnolix.perfectme.data;

import app.beauty2.TutorialType;

import com.welnolix.perfectme.bean.TutorialBean;
import com.welnolix.perfectme.helper.TutorialHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TutorialManager {
    /**
     * Created eagerly when the class loads; with the private constructor this is the only instance
     * getInstance can hand out.
     */
    private static final TutorialManager instance = new TutorialManager();
    /**
     * Overwritten by each getTutorialBeans call, so it holds the list from the latest fetch rather
     * than a long-lived cache.
     */
    private List<TutorialBean> tutorialBeans;
    /**
     * Stays null until getTutorialNames first runs; its keys are TutorialType.getType() strings.
     */
    private Map<String, String> tutorialNames;

    private TutorialManager(){
    }

    public static TutorialManager getInstance() {
        return instance;
    }

    /**
     * HashMap.put replaces an earlier entry with the same key, so if two TutorialType values
     * returned the same type string, the later line would win. A type with no line here maps to
     * null on lookup.
     */
    private void initTutorialNames(){
        tutorialNames = new HashMap<>();
        tutorialNames.put(TutorialType.SLIM.getType(),"BodyEditBodyEdit_Waist_adjust_tutorial");
        tutorialNames.put(TutorialType.SLIM_FREEZE.getType(),"BodyEditbodyedit_waist_freeze_tutorial");
        tutorialNames.put(TutorialType.LEG.getType(),"height_tutorial");
        tutorialNames.put(TutorialType.ABS.getType(),"BodyEdit_Abs_tutorial");
        tutorialNames.put(TutorialType.TATTOO.getType(),"BodyEdit_Tattoo_tutorial");
        tutorialNames.put(TutorialType.SKIN.getType(),"BodyEditpaint_tutorial");

        tutorialNames.put(TutorialType.MANUAL_SMOOTH.getType(),"FaceEditsmooth_free_tutorial");
        tutorialNames.put(TutorialType.FACE.getType(),"FaceEditFaceEdit_Face_tutorial");
        tutorialNames.put(TutorialType.TEETH.getType(),"faceedit_teeth_tutorial");

        tutorialNames.put(TutorialType.SMOOTH.getType(),"FaceEditFaceEdit_Smooth_tutorial");
        tutorialNames.put(TutorialType.CLEANSER.getType(),"FaceEditFaceEdit_Cleanser_tutorial");

        tutorialNames.put(TutorialType.CLAVICLE.getType(),"BodyEdit_clavicle_tutorial");
        tutorialNames.put(TutorialType.FIRM2.getType(),"FaceEditfaceedit_firm_tutorial");
        tutorialNames.put(TutorialType.NASOLABIAL.getType(),"Face_Editnasolabial_tutorial");
        tutorialNames.put(TutorialType.EYEBAG.getType(),"Face_Editeyebag_tutorial");
        tutorialNames.put(TutorialType.BRIGHTEN.getType(),"faceedit_brighten_tutorial");

        tutorialNames.put(TutorialType.EYE.getType(),"Face_EditFaceEdit_eye_tutorial");
        tutorialNames.put(TutorialType.EYEBREOWS.getType(),"Face_EditFaceedit_eyebrows_tutorial");
        tutorialNames.put(TutorialType.NOSE.getType(),"Face_EditFaceedit_nose_tutorial");
        tutorialNames.put(TutorialType.LIP.getType(),"Face_EditFaceedit_lip_tutorial");
        tutorialNames.put(TutorialType.HIGH_LIGHT.getType(),"FaceEditfaceedit_highlighter_tutorial");

        tutorialNames.put(TutorialType.MATTE.getType(),"FaceEditfaceedit_matte_tutorial");
        tutorialNames.put(TutorialType.BLUR_BACKGROUND.getType(),"BlurEditBlur_tutorial");
        tutorialNames.put(TutorialType.BLUR_SHAPE.getType(),"BlurEditblur_shape_tutorial");
        tutorialNames.put(TutorialType.BLUR_BOKEH.getType(),"BlurEditBlur_bokeh_tutorial");
        tutorialNames.put(TutorialType.CLEAVAGE.getType(),"BodyEdit_cleavage_tutorial");

        tutorialNames.put(TutorialType.SHRINK.getType(),"shrink_tutorial");
        tutorialNames.put(TutorialType.HAIR.getType(),"hair_tutorial");

        tutorialNames.put(TutorialType.GLITTER.getType(),"glitter1_tutorial");
        tutorialNames.put(TutorialType.GLITTER2.getType(),"glitter2_tutorial");
        tutorialNames.put(TutorialType.SEXY_FREEZE.getType(),"sexy_freeze_tutorial");
        tutorialNames.put(TutorialType.FACE_PLUMP.getType(),"face_plump_tutorial");

        tutorialNames.put(TutorialType.PATCH.getType(),"patch_tutorial");
        tutorialNames.put(TutorialType.REMOVE.getType(),"remove_tutorial");
        tutorialNames.put(TutorialType.NEW_REMOVE.getType(),"new_remove_tutorial");


        tutorialNames.put(TutorialType.FRAME.getType(),"frame_tutorial");
        tutorialNames.put(TutorialType.MAKE_UP.getType(),"skin_makeup_tutorial");

        tutorialNames.put(TutorialType.AUTO_SKIN.getType(), "auto_skin_tutorial");
    }

    /**
     * Builds the map only on the first call and returns the field itself, so a change a caller
     * makes to it is seen by every later caller.
     */
    public Map<String, String> getTutorialNames() {
        if (tutorialNames == null) {
            initTutorialNames();
        }
        return tutorialNames;
    }

    /**
     * Runs a linear scan over a freshly fetched list and returns the first bean whose tutorial
     * type equals the argument, so a duplicate later in the list is never reached. A null argument
     * matches nothing because equals(null) is false, and an absent type also returns null.
     */
    public TutorialBean findTutorial(String tutorialType){
        for (TutorialBean item : getTutorialBeans()) {
            if (item.getTutorial().getType().equals(tutorialType)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Whatever the field held before, it ends up pointing at the list TutorialHelper returns on
     * this call. That list is returned as-is.
     */
    public List<TutorialBean> getTutorialBeans() {
        if (tutorialBeans == null) {
            tutorialBeans = new ArrayList<>();
        }
        tutorialBeans = TutorialHelper.getTutorialBeans();
        return tutorialBeans;
    }


}
