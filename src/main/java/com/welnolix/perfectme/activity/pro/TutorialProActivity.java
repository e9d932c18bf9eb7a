package com.welnolix.perfectme.activity.pro;

/**
 * The tutorial pay page opened when a save or a preset needs a locked tutorial feature: the
 * tutorial pro page (its events are the "教程内购页" ones, it reads "type" and clears the tutorial's
 * pending-pay flag), so it is CollegeProActivity.
 */
public class TutorialProActivity extends CollegeProActivity {
}
