package com.welnolix.perfectme.bean;

import java.util.List;

/**
 * One entry of the remote "pro_rate_list": the lucky rate given to devices in the listed
 * countries.
 */
public class ProRateBean {
    public List<String> countries;
    public int rate;

    /**
     * Country codes compare case-insensitively; a null code or list matches nothing.
     */
    public boolean containsCountry(String countryCode) {
        if (countries == null || countryCode == null) {
            return false;
        }
        for (String country : countries) {
            // Called on countryCode, so null entries in the list simply do not match instead of
            // throwing.
            if (countryCode.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }
}
