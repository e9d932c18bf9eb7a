/*
 * Holds one shared, mutable set of blur settings: a mode with a sub-shape, the strength values
 * (intensity, size, offset, hardness), a position, opacity and level. Callers read and change this
 * state through getInstance(). setMode derives hardness from the effective mode, setTarget picks
 * which value setValueForTarget writes, and getCurrentValue reads back the last non-offset target.
 * Nothing synchronizes access to the instance.
 */
package effect;

public class BokehParams {
  private int mode;
  private int type;
  private int level;
  private int subMode;
  private float intensity;
  private float offset;
  private float hardness;
  private float size;
  private final float[] position;
  private int target;
  /**
   * Follows target, except that choosing the offset target leaves it unchanged, so it keeps the
   * last size or intensity choice.
   */
  private int activeTarget;
  private float opacity;
  private boolean visible;

  /**
   * The only instance, built in the static block and shared by every caller.
   */
  private static final BokehParams INSTANCE;

  public static BokehParams getInstance() {
    return INSTANCE;
  }

  // returns a drawable resource id
  public static int iconForMode(int mode) {
    // Modes 2 through 8 each return their own drawable id. Any other value, including the
    // BokehTypes mode constants, returns the fallback id.
    switch (mode) {
      case 2:
        return 2131231037;
      case 3:
        return 2131231038;
      case 4:
        return 2131231039;
      case 5:
        return 2131231040;
      case 6:
        return 2131231041;
      case 7:
        return 2131231042;
      case 8:
        return 2131231043;
    }
    return 2131231036;
  }

  private BokehParams() {
    visible = false;
    position = new float[]{0f, 0f};
  }

  /**
   * Order matters: setMode first writes hardness from the mode weight (0.0 for MODE_OFF), and
   * setHardness(0.7f) then overrides it. An opacity of -1 makes hasOpacity() false.
   */
  public void reset() {
    setMode(BokehTypes.MODE_OFF);
    setType(1);
    setSubMode(BokehTypes.BOKEH_CIRCLE);
    setTarget(0);
    setIntensity(0.2f);
    setSize(0.2f);
    setOffset(0.2f);
    setHardness(0.7f);
    setOpacity(-1.0f);
    setPosition(0.0f, 0.0f);
    setLevel(0);
  }

  public boolean isDefaultHeart() {
    return level == BokehTypes.LEVEL_NONE && mode == BokehTypes.MODE_HEART;
  }

  public boolean isSpecialMode() {
    // True when the motion level is active with size as the remembered target, or for the plain
    // heart mode at level none.
    return (level == BokehTypes.LEVEL_MOTION && activeTarget == BokehTypes.TARGET_SIZE) || isDefaultHeart();
  }

  public boolean needsHeartLayout() {
    return level == BokehTypes.LEVEL_MOTION || mode == BokehTypes.MODE_HEART;
  }

  public boolean isShapeMode() {
    return mode == BokehTypes.MODE_SHAPE;
  }

  public void setSize(float size) {
    this.size = size;
  }

  public void setHardness(float hardness) {
    this.hardness = hardness;
  }

  public void setOffset(float offset) {
    this.offset = offset;
  }

  public void setIntensity(float intensity) {
    this.intensity = intensity;
  }

  /**
   * Writes to the field that matches the current target; any other target value leaves all three
   * fields unchanged.
   */
  public void setValueForTarget(float value) {
    if (this.target == BokehTypes.TARGET_INTENSITY) {
      setIntensity(value);
    } else if (this.target == BokehTypes.TARGET_SIZE) {
      setSize(value);
    } else if (this.target == BokehTypes.TARGET_OFFSET) {
      setOffset(value);
    }
  }

  /**
   * Hardness is reset from the mode weight. For MODE_BOKEH this uses the current sub-mode, so set
   * the sub-mode first: with BOKEH_HEX the weight is 0.5. setSubMode alone does not recompute
   * hardness.
   */
  public void setMode(int mode) {
    this.mode = mode;
    setHardness(BokehTypes.getModeWeight(getEffectiveMode()));
  }

  public void setPosition(float xPos, float yPos) {
    position[0] = xPos;
    position[1] = yPos;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setSubMode(int shape) {
    this.subMode = shape;
  }

  /**
   * Selecting TARGET_OFFSET changes only target; activeTarget keeps the earlier choice.
   */
  public void setTarget(int control) {
    this.target = control;
    if (control != BokehTypes.TARGET_OFFSET) {
      this.activeTarget = control;
    }
  }

  public void setOpacity(float opacity) {
    this.opacity = opacity;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getActiveTarget() {
    return activeTarget;
  }

  public int getMode() {
    return mode;
  }

  public int getSubMode() {
    return subMode;
  }

  public int getTarget() {
    return target;
  }

  public float getIntensity() {
    return intensity;
  }

  public float getOffset() {
    return offset;
  }

  public float getHardness() {
    return hardness;
  }

  public float getSize() {
    return size;
  }

  /**
   * Falls back to 0.5 when activeTarget is neither size nor intensity, for example the initial
   * value 0 before any setTarget call.
   */
  public float getCurrentValue() {
    switch (activeTarget) {
      case BokehTypes.TARGET_INTENSITY:
        return getIntensity();
      case BokehTypes.TARGET_SIZE:
        return getSize();
      default:
        return 0.5f;
    }
  }

  /**
   * MODE_BOKEH is replaced by its sub-mode (for example BOKEH_HEART); every other mode is returned
   * unchanged.
   */
  public int getEffectiveMode() {
    int mode = getMode();
    if (mode == BokehTypes.MODE_BOKEH) {
      mode = getSubMode();
    }
    return mode;
  }
  /**
   * Returns the internal array itself, so writes by the caller change the stored position.
   */
  public float[] getPosition() {
    return position;
  }
  public float getOpacity() {
    return opacity;
  }
  public int getType() {
    return type;
  }
  public int getLevel() {
    return level;
  }

  /**
   * Both shape mode and off count as inactive.
   */
  public boolean isActive() {
    return getMode() != BokehTypes.MODE_SHAPE && getMode() != BokehTypes.MODE_OFF;
  }
  public boolean hasOpacity() {
    return opacity > 0.0f;
  }

  static {
    INSTANCE = new BokehParams();
  }
}
