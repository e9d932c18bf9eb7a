package com.welnolix.perfectme.activity;

import com.welnolix.video.activity.BasicsActivity;

/**
 * Halloween theme page opened by the home "Halloween" item. Plain form: no layout of its own
 * exists yet, so the page is empty.
 */
public class HalloweenThemeActivity extends BasicsActivity {
}
