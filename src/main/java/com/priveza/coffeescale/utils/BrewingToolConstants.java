/*
 * Names each brewing method by a fixed string key and gives two parallel tables of drawable ids, a
 * colored and a black icon per method, so one index picks both versions of the same method's icon.
 */
package com.priveza.coffeescale.utils;

import com.priveza.coffeescale.R;

/**
 * The brewing method keys, equal to the items of R.array._brewing_tool_method, and the method
 * icons in the same order as that array.
 */
public class BrewingToolConstants {
    /**
     * The eighteen keys other than WOODNECT are listed in the same order as the icon tables, from
     * V60 at index 0 to ESPRESSO at index 17.
     */
    public static final String V60 = "V60";
    public static final String CHEMEX = "Chemex";
    public static final String KALITA_WAVE = "KalitaWave";
    public static final String CLEVER = "Clever";
    public static final String BEE_HOUSE = "BeeHouse";
    public static final String BONMAC = "Bonmac";
    public static final String WALKURE = "Walkure";
    public static final String WOODNECK = "Woodneck";
    /** The key older versions stored for Woodneck; it is rewritten to WOODNECK when read. */
    public static final String WOODNECT = "Woodnect";
    /**
     * WOODNECT has no slot in the tables, so FRENCHPRESS takes index 8 right after WOODNECK at 7.
     */
    public static final String FRENCHPRESS = "FrenchPress";
    public static final String AEROPRESS = "AeroPress";
    public static final String EVA_SOLO = "EvaSolo";
    public static final String SIPHON = "Siphon";
    public static final String MOKA_POT = "MokaPot";
    public static final String CUSTOM_1 = "Custom1";
    public static final String CUSTOM_2 = "Custom2";
    public static final String CUSTOM_3 = "Custom3";
    public static final String SOFTBREW = "Softbrew";
    public static final String ESPRESSO = "Espresso";

    /**
     * Eighteen entries; a new method needs an entry here and in BrewingToolBlackIconArry at the
     * same index, or the tables stop lining up with each other and with the resource array.
     */
    public static final int[] BrewingToolIconArry = {
            R.drawable.icon_v60, R.drawable.icon_chemex, R.drawable.icon_kalitawave,
            R.drawable.icon_clever, R.drawable.icon_beehouse, R.drawable.icon_bonmac,
            R.drawable.icon_walkure, R.drawable.icon_woodneck, R.drawable.icon_frenchpress,
            R.drawable.icon_aeropress, R.drawable.icon_evasolo, R.drawable.icon_siphon,
            R.drawable.icon_mokapot, R.drawable.icon_custom1, R.drawable.icon_custom2,
            R.drawable.icon_custom3, R.drawable.icon_softbrew, R.drawable.icon_espresso};

    /**
     * Index i is the black version of BrewingToolIconArry[i]; index 11 is Siphon in both.
     */
    public static final int[] BrewingToolBlackIconArry = {
            R.drawable.icon_black_v60, R.drawable.icon_black_chemex, R.drawable.icon_black_kalitawave,
            R.drawable.icon_black_clever, R.drawable.icon_black_beehouse, R.drawable.icon_black_bonmac,
            R.drawable.icon_black_walkure, R.drawable.icon_black_woodneck, R.drawable.icon_black_frenchpress,
            R.drawable.icon_black_aeropress, R.drawable.icon_black_evasolo, R.drawable.icon_black_siphon,
            R.drawable.icon_black_mokapot, R.drawable.icon_black_custom1, R.drawable.icon_black_custom2,
            R.drawable.icon_black_custom3, R.drawable.icon_black_softbrew, R.drawable.icon_black_espresso};
}
