/*
 * Chooses gender-specific body presets. fromProfile stores mode 33 for a "male" profile, and both
 * getConfig and applyItems branch on that value through isMale.
 */
package body.shape;

import com.welnolix.perfectme.bean.beauty.BeautyConfig;
import com.welnolix.perfectme.manager.AutoBeautyManager;

import tabs.TabListBuilder;

import java.util.List;

public class BodyConfigProvider {
    
    private int mode;
    
    /**
     * Leaves mode at its default of 0, which isMale reads as not male.
     */
    public BodyConfigProvider() {
    }
    
    public BodyConfigProvider(int mode) {
        this.mode = mode;
    }
    
    public static BodyConfigProvider fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
                return new BodyConfigProvider(33);
            }
        }
        return new BodyConfigProvider();
    }
    
    public BeautyConfig getConfig() {
        if (isMale()) {
            return AutoBeautyManager.getInstance().getMalePresetConfig();
        }
        return AutoBeautyManager.getInstance().getPresetConfig();
    }
    
    public void applyItems(List items) {
        // Only the male flag is passed on; TabListBuilder decides what gets added.
        TabListBuilder.addTabs(items, isMale());
    }
    
    // 33 marks the male mode
    public boolean isMale() {
        return mode == 33;
    }
}
