package com.welnolix.perfectme.promo;

import android.app.Activity;
import android.content.Intent;

import java.util.Calendar;

import analytics.events.EventLogger;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.promo2.ThanksgivingPromo;

/**
 * Festival promotions. Promo 4 is the Thanksgiving sale: it runs from Thanksgiving (fourth
 * Thursday of November) through the following Monday, and is offered to users without Pro.
 */
public class PromoManager {

    public static final int THANKSGIVING = 4;

    /**
     * True only for id 4, and only from Thanksgiving 00:00 up to but not including the Tuesday
     * after.
     */
    public static boolean isThanksgivingDay(int promoId) {
        if (promoId != THANKSGIVING) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now >= thanksgivingStart() && now < thanksgivingEnd();
    }

    /** Thanksgiving of this year, 00:00 local time. */
    static long thanksgivingStart() {
        // clear() zeroes hour, minute, second and milliseconds, so the result is local midnight.
        // The year always follows the clock.
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(now.get(Calendar.YEAR), Calendar.NOVEMBER, 1);
        // Days from Nov 1 to the first Thursday, then three weeks more.
        int toThursday = (Calendar.THURSDAY - start.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // Nov 1 on a Saturday (7) gives (5 - 7 + 7) % 7 = 5, so the first Thursday is Nov 6.
        // Adding 21 more days gives Nov 27.
        start.add(Calendar.DAY_OF_MONTH, toThursday + 21);
        return start.getTimeInMillis();
    }

    /** The end of the sale: the Tuesday after Thanksgiving, 00:00 local time. */
    static long thanksgivingEnd() {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(thanksgivingStart());
        // Calendar rolls the month over, e.g. Nov 27 gives Dec 2. The end is exclusive, so Monday
        // is the last sale day.
        end.add(Calendar.DAY_OF_MONTH, 5);
        return end.getTimeInMillis();
    }

    public static boolean shouldShowThanksgivingDialog() {
        // Shown only during the sale and only to users without Pro.
        return isThanksgivingDay(THANKSGIVING) && !ProManager.isPro();
    }

    /** Only the Thanksgiving promo has dates; the other festivals are never on. */
    public static boolean isPromoDay(int promoId) {
        return isThanksgivingDay(promoId);
    }

    /** Logs the event of the festival running today: Christmas (0), New Year (1) or the countdown sale (4). */
    public static void logFestivalEvent(String xmasEvent, String newYearEvent, String countdownEvent) {
        // Ids 0 and 1 are never promo days here. Only the countdown event is logged, and only
        // during the sale.
        if (isPromoDay(0)) {
            EventLogger.logEvent(xmasEvent);
        } else if (isPromoDay(1)) {
            EventLogger.logEvent(newYearEvent);
        } else if (isPromoDay(THANKSGIVING)) {
            EventLogger.logEvent(countdownEvent);
        }
    }

    public static Intent getProIntent(Activity activity) {
        return new Intent(activity, ProActivity.class);
    }

    /** The pay page, with the source tag that it logs its enter and unlock events under. */
    public static Intent getPromoIntent(Activity activity, String source) {
        // The source tag goes under the extra key "data".
        return getProIntent(activity).putExtra("data", source);
    }

    /** The sale's countdown; only the Thanksgiving promo has one. */
    public static PromoCountdown getCountdown(int promoId) {
        // Returns null for any other id, so callers must check.
        return promoId == THANKSGIVING ? PromoCountdown.getInstance() : null;
    }

    public static boolean canShowPromo(ThanksgivingPromo promo) {
        return isPromoDay(promo.getPromoId()) && !ProManager.isPro();
    }
}
