/*
 * Builds fixed parameter sets for image-generation requests. Three methods return fresh ordered
 * maps of control-unit settings: module, model, source image name, mode and weight. Two methods
 * build SubmitParam objects filled with preset generation values. Each call creates a new map or
 * SubmitParam, so callers can change the result without affecting later calls. The hairstyle
 * builder takes its ratio from ResolutionPicker's default index rather than from an image size.
 */
package ai.request;

import com.welnolix.perfectme.ai.submit.SubmitParam;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AiRequestPresets {
    public static final AiRequestPresets instance = new AiRequestPresets();
    /**
     * Starts at -1 and is only read, by getLastTaskId, in the code here.
     */
    private static long lastTaskId = -1L;

    private AiRequestPresets() { }

    public final long getLastTaskId() {
        return lastTaskId;
    }

    /**
     * LinkedHashMap keeps the keys in insertion order when the map is iterated or serialized.
     */
    public final Map<String, Object> getInpaintLamaParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("module", "inpaint_only+lama");
        params.put("model", "control_v11p_sd15_inpaint [ebff9138]");
        // image and mask hold file names, not image data.
        params.put("image", "dict_src.jpg");
        params.put("mask", "dict_mask.jpg");
        params.put("control_mode", "Balanced");
        params.put("resize_mode", "Resize and Fill");
        params.put("weight", 1);
        return params;
    }

    public final Map<String, Object> getDepthParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("module", "depth_midas");
        params.put("model", "control_v11f1p_sd15_depth [cfd03158]");
        params.put("image", "dict_src.jpg");
        params.put("control_mode", "Balanced");
        params.put("resize_mode", "Resize and Fill");
        params.put("weight", 1);
        params.put("processor_res", 512);
        return params;
    }

    public final Map<String, Object> getDensePoseParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("model", "controlnetFor_v10 [32b069f5]");
        params.put("module", "densepose_parula (black bg & blue torso)");
        params.put("control_mode", "Balanced");
        params.put("resize_mode", "Resize and Fill");
        params.put("weight", 1);
        params.put("image", "dict_src.jpg");
        return params;
    }

    /**
     * returnDefault chooses between the two style keys. ratio is the sentinel from
     * ResolutionPicker.getDefaultIndex, not a result of getClosestIndex, so no image dimensions
     * are needed.
     */
    public final SubmitParam buildHairstyleSubmit(boolean returnDefault) {
        SubmitParam params = new SubmitParam();
        params.getParams().put("ratio", ResolutionPicker.instance.getDefaultIndex());
        params.getParams().put("np", "naked");
        // The %pic2text_prompt% token is stored literally; nothing here substitutes it.
        params.getParams().put("prompt", "%pic2text_prompt%");
        if (returnDefault) {
            params.getParams().put("style", "change_hairstyle");
        } else {
            params.getParams().put("style", "change_hairstyle2");
        }

        // Goes into the separate extra-args map, not the main params.
        params.getExtraArgs().put("inpaint_full_res", 1);
        return params;
    }

    public final SubmitParam buildDefaultSubmit() {
        SubmitParam params = new SubmitParam();
        params.getParams().put("mode", 2);
        params.getParams().put("pattern", 2);
        params.getParams().put("clipSkip", 2);
        params.getParams().put("cfgScale", 7);
        params.getParams().put("ef", 4);
        // The float literal means the map stores a Float rather than a Double.
        params.getParams().put("denoising", 0.2069F);
        params.getParams().put("sampler", 1);
        params.getParams().put("adetailerUse", -1);
        return params;
    }

}
