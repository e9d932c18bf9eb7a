package com.welnolix.perfectme.promo;

import java.util.Calendar;

import com.welnolix.perfectme.data.ProManager;

/**
 * Festival promotions. Promo 4 is the Thanksgiving sale: it runs from Thanksgiving (fourth
 * Thursday of November) through the following Monday, and is offered to users without Pro.
 */
public class PromoManager {

    public static final int THANKSGIVING = 4;

    public static boolean isThanksgivingDay(int promoId) {
        if (promoId != THANKSGIVING) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(now.get(Calendar.YEAR), Calendar.NOVEMBER, 1);
        // Days from Nov 1 to the first Thursday, then three weeks more.
        int toThursday = (Calendar.THURSDAY - start.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        start.add(Calendar.DAY_OF_MONTH, toThursday + 21);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 5);
        return !now.before(start) && now.before(end);
    }

    public static boolean shouldShowThanksgivingDialog() {
        return isThanksgivingDay(THANKSGIVING) && !ProManager.isPro();
    }
}
