/*
 * Defines the integer codes for blur modes, bokeh shapes, adjustable targets and levels, and maps
 * each code to a list index, a default hardness weight or a name string. BokehParams uses
 * getModeWeight to set hardness whenever the mode changes.
 */
package effect;

public abstract class BokehTypes {
  public static final int MODE_OFF = 22096;

  public static final int MODE_STRONG = 22097;
  public static final int MODE_MOTION = 22098;
  public static final int MODE_SHAPE = 22099;
  public static final int MODE_RADIAL = 22100;
  public static final int MODE_SPIN = 22101;
  public static final int MODE_BOKEH = 22102;

  public static final int MODE_HEART = 22113;

  public static final int BOKEH_CIRCLE = 22103;
  public static final int BOKEH_TRIANGLE = 22104;
  public static final int BOKEH_HEX = 22105;
  public static final int BOKEH_HEART = 22112;

  public static final int TARGET_SIZE = 342;
  public static final int TARGET_INTENSITY = 343;
  public static final int TARGET_OFFSET = 344;

  public static final int LEVEL_NONE = 0;
  public static final int LEVEL_MOTION = 1;

  /**
   * BOKEH_CIRCLE and any unrecognised code both map to index 0.
   */
  public static int getModeIndex(int mode) {
    switch (mode) {
      case BOKEH_TRIANGLE:
        return 1;
      case BOKEH_HEX:
        return 2;
      case BOKEH_HEART:
        return 3;
      default:
        return 0;
    }
  }

  /**
   * Motion and radial give 0.4, heart gives 0.6, shape, spin and every bokeh shape give 0.5, and
   * strong gives 0.3. MODE_OFF, MODE_BOKEH and unknown codes give 0.0.
   */
  public static float getModeWeight(int mode) {
    if (mode == BokehTypes.MODE_MOTION || mode == BokehTypes.MODE_RADIAL) {
      return 0.4f;
    } else {
      switch (mode) {
        case BokehTypes.MODE_HEART:
          return 0.6f;
        case BokehTypes.MODE_SHAPE:
        case BokehTypes.MODE_SPIN:
        case BokehTypes.BOKEH_HEX:
        case BokehTypes.BOKEH_TRIANGLE:
        case BokehTypes.BOKEH_CIRCLE:
        case BokehTypes.BOKEH_HEART:
          return 0.5f;
        case BokehTypes.MODE_STRONG:
          return 0.3f;
      }
    }
    return 0.0f;
  }

  /**
   * MODE_HEART and any other unlisted code return null, so callers must handle a missing name.
   */
  public static String getModeName(int mode) {
    if (mode == BokehTypes.BOKEH_HEART) {
      return "bokeh_heart";
    }  else {
      switch (mode) {
        case BokehTypes.MODE_OFF:
          return "none";
        case BokehTypes.MODE_STRONG:
          return "standard";
        case BokehTypes.MODE_RADIAL:
          return "radial";
        case BokehTypes.MODE_SPIN:
          return "spin";
        case BokehTypes.MODE_MOTION:
          return "motion";
        case BokehTypes.MODE_SHAPE:
          return "shape";
        case BokehTypes.MODE_BOKEH:
          return "bokeh";
        case BokehTypes.BOKEH_CIRCLE:
          return "bokeh_circle";
        case BokehTypes.BOKEH_HEX:
          return "bokeh_hex";
        case BokehTypes.BOKEH_TRIANGLE:
          return "bokeh_triangle";
      }

      return null;
    }
  }

  /**
   * Groups the two modes that share the 0.4 weight in getModeWeight.
   */
  public static boolean isMotionOrRadial(int mode) {
    return mode == MODE_MOTION || mode == MODE_RADIAL;
  }
}
