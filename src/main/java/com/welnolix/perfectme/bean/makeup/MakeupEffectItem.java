/*
 * Mutable data bean for one effect entry: a mode string, up to two images, a texture, a blend name
 * and intensities. These are exposed both as public fields and as getter/setter pairs.
 */
package com.welnolix.perfectme.bean.makeup;

public class MakeupEffectItem {
    public String mode;
    public String image;
    public String image2;
    public String tex;
    public String blend;
    public float intensity;

    /**
     * Only warpIntensity has no getter or setter; it is reached through the public field alone.
     */
    public float warpIntensity;


    public String getBlend() {
        return this.blend;
    }

    public String getImage() {
        return this.image;
    }

    public String getImage2() {
        return this.image2;
    }

    public float getIntensity() {
        return this.intensity;
    }

    public String getMode() {
        return this.mode;
    }

    public String getTex() {
        return this.tex;
    }

    public void setBlend(String blend) {
        this.blend = blend;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTex(String tex) {
        this.tex = tex;
    }

}
