/*
 * Maps the eight roast-level names to swatch colours and returns each as a Flavor holding the name
 * and its colour. Unknown or null names get colour 0.
 */
package com.garravio.beanstash;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class RoastingFactory {

    /*Roasting*/
    public static final String roasting_light = "Light";
    public static final String roasting_cinnamon = "Cinnamon";
    public static final String roasting_medium = "Medium";
    public static final String roasting_high = "High";
    public static final String roasting_city = "City";
    public static final String roasting_full_city = "Full-city";
    public static final String roasting_french = "French";
    public static final String roasting_italian = "Italian";




    /**
     * Filled by the static block when the class is first used; the constant strings above are its
     * only keys, matched exactly and case-sensitively.
     */
    public static final Map<String, Integer> roasting_color_map = new HashMap<String, Integer>();
    static
    {
        roasting_color_map.put(roasting_light, Color.rgb(181,108,63));
        roasting_color_map.put(roasting_cinnamon, Color.rgb(169,91,52));
        roasting_color_map.put(roasting_medium,Color.rgb(141,81,59));
        roasting_color_map.put(roasting_high,Color.rgb(116,66,46));
        roasting_color_map.put(roasting_city,Color.rgb(148,94,76));
        roasting_color_map.put(roasting_full_city,Color.rgb(107,70,57));
        roasting_color_map.put(roasting_french,Color.rgb(97,81,81));
        roasting_color_map.put(roasting_italian,Color.rgb(66,53,46));
    }

    /**
     * Returns a new Flavor on each call, with only mFlavor and mColor set.
     */
    public static Flavor getRoasting(String name) {
        Flavor flavor = new Flavor();
        flavor.mFlavor = name;
        flavor.mColor = constructColorByRoasting(name);

        return flavor;
    }

    private static int constructColorByRoasting(String name) {

        // containsKey guards the unboxing of get, which would throw on the null returned for a
        // missing key.
        if(roasting_color_map.containsKey(name)) {
            return roasting_color_map.get(name);
        }
        return 0;
    }

}
