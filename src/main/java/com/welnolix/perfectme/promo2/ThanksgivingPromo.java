package com.welnolix.perfectme.promo2;

import com.welnolix.perfectme.promo.PromoManager;

/** The Thanksgiving sale, as PromoManager checks it. */
public class ThanksgivingPromo {
    /**
     * Always id 4, so canShowPromo uses the Thanksgiving dates.
     */
    public int getPromoId() {
        return PromoManager.THANKSGIVING;
    }
}
