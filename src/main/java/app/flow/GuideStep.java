/*
 * A single step of the guide flow, run against the given activity.
 */
package app.flow;

import android.app.Activity;

public interface GuideStep {

    void run(Activity MainActivity);
}
