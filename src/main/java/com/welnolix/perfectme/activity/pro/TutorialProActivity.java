package com.welnolix.perfectme.activity.pro;

/**
 * The pro page opened when a save or a preset needs a locked tutorial feature. It reads the same
 * extras as ProActivity ("type", "fromVideo", "enterLogs", ...), so it is that page.
 */
public class TutorialProActivity extends ProActivity {
}
