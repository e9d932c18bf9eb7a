/*
 * ConditionChecker that returns true for "smallScreen" when smallScreen is set, and for "normal"
 * when it is not; params are ignored.
 */
package com.welnolix.perfectme.bean

import android.text.TextUtils
import app.util6.ConditionChecker

class PositionInfoChecker(var smallScreen:Boolean): ConditionChecker {
    override fun check(condition: String?, params: Array<String>?): Boolean? {
        if (smallScreen && TextUtils.equals(condition, "smallScreen")) {
            return true;
        }
        if (!smallScreen && TextUtils.equals(condition, "normal")) {
            return true;
        }
        // Any other condition or mismatch gets null rather than false.
        return null;
    }
}
