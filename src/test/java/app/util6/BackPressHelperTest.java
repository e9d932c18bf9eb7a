/*
 * Checks the double-back exit under Robolectric: a first exitOnDoubleBack call leaves the activity
 * running and shows a toast, the second finishes it, and checkInterval then tells a repeat press
 * from an accepted one by the window it is given.
 */
package app.util6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackPressHelperTest {

    @Test
    public void backTwiceWithinTwoSecondsClosesAndRepeatsAreTimedFromTheLastAcceptedPress() {
        // setup() takes the activity through create, start and resume, so isFinishing reports on a
        // live screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackPressHelper.exitOnDoubleBack(activity);
        assertFalse("the first press only shows the hint", activity.isFinishing());
        assertEquals(activity.getString(2131887351), ShadowToast.getTextOfLatestToast());
        BackPressHelper.exitOnDoubleBack(activity);
        assertTrue(activity.isFinishing());

        // The second press was accepted just now, so a 60000 ms window still covers it, while a 0
        // ms window has already passed.
        assertTrue("a press inside the window is a repeat", BackPressHelper.checkInterval(60_000));
        assertFalse("outside the window it is accepted", BackPressHelper.checkInterval(0));
    }
}
