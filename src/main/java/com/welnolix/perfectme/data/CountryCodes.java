package com.welnolix.perfectme.data;

import java.util.Arrays;
import java.util.List;

/**
 * Abstract only to prevent instances. It holds nothing but static lists of two-letter country
 * codes.
 */
public abstract class CountryCodes {
    /**
     * Arrays.asList gives a fixed-size list. set() works, but add() and remove() throw
     * UnsupportedOperationException. The field is public and not final, so it can be reassigned
     * from anywhere.
     */
    public static List<String> developedCountryCodes = java.util.Arrays.asList(
            "CA",
            "AU",
            "GB",
            "FR",
            "IT",
            "JP",
            "DE",
            "US",
            "KR"
    );
    /**
     * Same fixed-size behavior as developedCountryCodes. Matching is exact string comparison
     * through List methods, so an entry matches only a code with identical characters, including
     * case and any spaces.
     */
    public static List<String> africanCountryCodes = java.util.Arrays.asList(
            "NG",    // Nigeria
            "ZA",    // South Africa
            "EG",    // Egypt
            "SD",    // Sudan
            "SS",    // South Sudan
            "LY",    // Libya
            "TN",    // Tunisia
            "DZ",    // Algeria
            "MA",    // Morocco
            "ET",    // Ethiopia
            "ER",    // Eritrea
            "SO",    // Somalia
            "DJ",    // Djibouti
            "KE",    // Kenya
            "TZ",    // Tanzania
            "UG ",    // Uganda
            "RW",    // Rwanda
            "BI",    // Burundi
            "SC",    // Seychelles
            "MR",    // Mauritania
            "EH",    // Western Sahara
            "SN",    // Senegal
            "GM",    // Gambia
            "ML",    // Mali
            "BF",    // Burkina Faso
            "GN",    // Guinea
            "GW",    // Guinea-Bissau
            "CV",    // Cabo Verde
            "SL",    // Sierra Leone
            "LR",    // Liberia
            "CI",    // Côte d'Ivoire
            "GH",    // Ghana
            "TG",    // Togo
            "BJ",    // Benin
            "NE",    // Niger
            "TD",    // Chad
            "CF",    // Central African Republic
            "CM",    // Cameroon
            "GQ",    // Equatorial Guinea
            "GA",    // Gabon
            "CG",    // Republic of the Congo
            "CD",    // Democratic Republic of the Congo
            "ST",    // São Tomé and Príncipe
            "ZM",    // Zambia
            "ZW",    // Zimbabwe
            "MW",    // Malawi
            "AO",    // Angola
            "MZ",    // Mozambique
            "BW",    // Botswana
            "NA",    // Namibia
            "SZ",    // Eswatini (Swaziland)
            "LS",    // Lesotho
            "MG",    // Madagascar
            "KM",    // Comoros
            "MU"     // Mauritius
    );
}
