package com.welnolix.perfectme;

/**
 * The attribute arrays the app's custom views read with obtainStyledAttributes. Each view reads
 * its array by index, so the order of every array is fixed by its reader.
 */
public final class StyleableIds {

    /** 0 bidirectional, 1 drawable, 2 global hint, 3 hint view. */
    public static final int[] BidirectionalSeekBar = {
            R.attr.bsb_bidirectional, R.attr.bsb_drawable, R.attr.bsb_globalHint, R.attr.bsb_hintView
    };

    /** 0 placeholder. */
    public static final int[] NetImageView = {R.attr.niv_placeholder};

    /** 7 icon, 8 text, 9 show pro, 10 text offset; 0 to 6 are the menu's other attributes. */
    public static final int[] MenuView = {
            R.attr.mv_background, R.attr.mv_iconSize, R.attr.mv_iconTint, R.attr.mv_selectedBackground,
            R.attr.mv_selectedIcon, R.attr.mv_textColor, R.attr.mv_textSize, R.attr.mv_icon,
            R.attr.mv_text, R.attr.mv_showPro, R.attr.mv_textOffset
    };

    /** 0 front drawable. */
    public static final int[] StateLoadingView = {R.attr.slv_frontImage};

    /** 0 blend source drawable. */
    public static final int[] BlendImageView = {R.attr.biv_blendSource};

    /** 0 circle color, 1 radius, 2 ring background color, 3 ring color, 4 ring radius,
     *  5 show text, 6 text color, 7 stroke width. */
    public static final int[] TasksCompletedView = {
            R.attr.tcv_circleColor, R.attr.tcv_radius, R.attr.tcv_ringBgColor, R.attr.tcv_ringColor,
            R.attr.tcv_ringRadius, R.attr.tcv_showText, R.attr.tcv_textColor, R.attr.tcv_strokeWidth
    };

    /**
     * Only constants; nothing creates an instance. Inserting an attribute shifts the index of
     * every entry after it in that array, and each reader uses fixed indexes, so change the array
     * and its reader together. The same attribute can sit at different indexes in different
     * arrays: miv_rbRound is 3 in matrixImageViewAttrs but 2 in roundCornerAttrs.
     */
    private StyleableIds() {
    }

    /** 0 normal size, 1 pro size. */
    public static final int[] funcStateTagViewAttrs = {R.attr.ftv_normalSize, R.attr.ftv_proSize};

    /** 0 left-bottom, 1 left-top corner radius, 2 matrix type, 3 right-bottom, 4 all corners, 5 right-top. */
    public static final int[] matrixImageViewAttrs = {
            R.attr.miv_lbRound, R.attr.miv_ltRound, R.attr.miv_matrixType, R.attr.miv_rbRound,
            R.attr.miv_round, R.attr.miv_rtRound
    };
    /** The same corner radii for app.ui2.RoundCornerView: 0 left-bottom, 1 left-top, 2 right-bottom, 3 all corners, 4 right-top. */
    public static final int[] roundCornerAttrs = {
            R.attr.miv_lbRound, R.attr.miv_ltRound, R.attr.miv_rbRound, R.attr.miv_round, R.attr.miv_rtRound
    };
    /** 0 end colour, 1 progress, 2 background colour, 3 corner radius, 4 start colour. */
    public static final int[] linearGradientProgressBar = {
            R.attr.lgpb_endColor, R.attr.lgpb_progress, R.attr.lgpb_progressBgColor, R.attr.lgpb_round,
            R.attr.lgpb_startColor
    };

    /** 0 image source. */
    public static final int[] themedImageViewAttrs = {R.attr.skinSrc};
    /** 0 background. */
    public static final int[] themedViewAttrs = {R.attr.skinBackground};
    /** 0 background, 1 text colour. */
    public static final int[] themedTextViewAttrs = {R.attr.skinBackground, R.attr.skinTextColor};
}
