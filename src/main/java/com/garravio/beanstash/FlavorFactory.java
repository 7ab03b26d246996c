/*
 * Holds the fixed flavour vocabulary: taste and aroma name constants, ordered FlavorItemObject
 * lists for display, and name-to-colour maps for lookup. getFlavor builds a Flavor from a name by
 * checking the taste map first, then the aroma map, and falls back to colour 0. Each list and its
 * map repeat the same name and colour pairs, so a change to one must be copied to the other or
 * list swatches and looked-up colours will differ. The tables are filled in static initializers
 * when the class is first used.
 */
package com.garravio.beanstash;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlavorFactory {

	/**
	 * Returns a new Flavor on each call; an unknown or null name gives colour 0, since neither
	 * HashMap holds a null key.
	 */
	public static Flavor getFlavor(String name) {
		Flavor flavor = new Flavor();
		flavor.mFlavor = name;
		flavor.mColor = constructColorByFlavor(name);
				
		return flavor;
	}

	private static int constructColorByFlavor(String name) {
		
		
		// The taste map wins for names found in both maps: "Pungent" is both a taste and an aroma,
		// so getFlavor("Pungent") returns the taste colour rgb(166,157,194), never the aroma
		// colour rgb(150,85,143).
		if(flavor_tastes_color_map.containsKey(name)) {
			return flavor_tastes_color_map.get(name);
		}
		else if(flavor_aromas_color_map.containsKey(name)) {
			return flavor_aromas_color_map.get(name);
		}
		// 0 is the colour int with every channel, alpha included, at zero, so a swatch given this
		// colour is fully transparent.
		return 0;
	}
	
    /*TASTES*/
    public static final String tastes_Winey = "Winey";
    /**
     * Each taste constant is both the displayed name and the key into flavor_tastes_color_map, so
     * matching is exact and case-sensitive.
     */
    public static final String tastes_acidy = "Acidy";
    public static final String tastes_soury = "Soury";
    public static final String tastes_mellow = "Mellow";
    public static final String tastes_Bland = "Bland";
    public static final String tastes_Harsh = "Harsh";
    public static final String tastes_Sharp = "Sharp";
    public static final String tastes_Pungent = "Pungent";
    /*AROMAS*/
    public static final String aromas_Floral = "Floral";
    /**
     * Aroma constants play the same role for flavor_aromas_color_map; "Pungent" repeats a taste
     * name with a different colour.
     */
    public static final String aromas_Fragrant = "Fragrant";
    public static final String aromas_Citrus = "Citrus";
    public static final String aromas_Berry_like = "Berry-like";
    public static final String aromas_Alliaceous = "Alliaceous";
    public static final String aromas_Leguminous = "Leguminous";
    public static final String aromas_Nut_like = "Nut-like";
    public static final String aromas_Malt_like = "Malt-like";
    public static final String aromas_Candy_like = "Candy-like";
    public static final String aromas_Syrup_like = "Syrup-like";
    public static final String aromas_Chocolate_like = "Chocolate-like";
    public static final String aromas_Vanilla_like = "Vanilla-like";
    public static final String aromas_Turpeny = "Turpeny";
    public static final String aromas_Medicinal = "Medicinal";
    public static final String aromas_Warming = "Warming";
    public static final String aromas_Pungent = "Pungent";
    public static final String aromas_Smoky = "Smoky";
    public static final String aromas_Ashy = "Ashy";
	
	
	
	/**
	 * Taste entries in display order, which differs from the constant order above, since soury
	 * comes before Winey. The list holds shared static objects, so a change to one entry's
	 * if_selected is seen by every user of the list.
	 */
	public static final ArrayList<FlavorItemObject> flavor_list = new ArrayList<FlavorItemObject>(); 
    static {
    	flavor_list.add(new FlavorItemObject(tastes_soury,Color.rgb(229,221,97)));
    	flavor_list.add(new FlavorItemObject(tastes_Winey,Color.rgb(204,208,132)));
    	flavor_list.add(new FlavorItemObject(tastes_acidy,Color.rgb(242,222,47)));
    	flavor_list.add(new FlavorItemObject(tastes_mellow,Color.rgb(244,192,108)));  
    	flavor_list.add(new FlavorItemObject(tastes_Bland,Color.rgb(240,168,109)));
    	flavor_list.add(new FlavorItemObject(tastes_Sharp,Color.rgb(231,126,123)));
    	flavor_list.add(new FlavorItemObject(tastes_Harsh,Color.rgb(232,86,133)));
    	flavor_list.add(new FlavorItemObject(tastes_Pungent,Color.rgb(166,157,194)));
    	
    }
    
    /**
     * Taste name to colour, with the same eight pairs as flavor_list; constructColorByFlavor
     * checks it first.
     */
    public static final Map<String, Integer> flavor_tastes_color_map;
    static
    {
    	flavor_tastes_color_map = new HashMap<String, Integer>();
    	flavor_tastes_color_map.put(tastes_soury, Color.rgb(229,221,97));
    	flavor_tastes_color_map.put(tastes_Winey,Color.rgb(204,208,132));
    	flavor_tastes_color_map.put(tastes_acidy,Color.rgb(242,222,47));
    	flavor_tastes_color_map.put(tastes_mellow,Color.rgb(244,192,108)); 
    	flavor_tastes_color_map.put(tastes_Bland,Color.rgb(240,168,109));
    	flavor_tastes_color_map.put(tastes_Sharp,Color.rgb(231,126,123));
    	flavor_tastes_color_map.put(tastes_Harsh,Color.rgb(232,86,133));
    	flavor_tastes_color_map.put(tastes_Pungent,Color.rgb(166,157,194));
    }
    
    /**
     * Eighteen aroma entries in display order, one for each aroma constant.
     */
    public static final ArrayList<FlavorItemObject> aroma_list = new ArrayList<FlavorItemObject>(); 
    static 
    {
    	aroma_list.add(new FlavorItemObject(aromas_Floral,Color.rgb(249,235,147)));
    	aroma_list.add(new FlavorItemObject(aromas_Fragrant,Color.rgb(242,228,140)));
    	aroma_list.add(new FlavorItemObject(aromas_Citrus,Color.rgb(245,196,59)));
    	aroma_list.add(new FlavorItemObject(aromas_Berry_like,Color.rgb(241,185,128)));
    	aroma_list.add(new FlavorItemObject(aromas_Alliaceous,Color.rgb(211,207,140)));
    	aroma_list.add(new FlavorItemObject(aromas_Leguminous,Color.rgb(162,176,159)));
    	aroma_list.add(new FlavorItemObject(aromas_Nut_like,Color.rgb(197,154,60)));
    	aroma_list.add(new FlavorItemObject(aromas_Malt_like,Color.rgb(176,134,74)));
    	aroma_list.add(new FlavorItemObject(aromas_Candy_like,Color.rgb(211,161,112)));
    	aroma_list.add(new FlavorItemObject(aromas_Syrup_like,Color.rgb(212,162,113)));
    	aroma_list.add(new FlavorItemObject(aromas_Chocolate_like,Color.rgb(193,113,90)));
    	aroma_list.add(new FlavorItemObject(aromas_Vanilla_like,Color.rgb(171,101,93)));
    	aroma_list.add(new FlavorItemObject(aromas_Turpeny,Color.rgb(120,110,162)));
    	aroma_list.add(new FlavorItemObject(aromas_Medicinal,Color.rgb(144,100,159)));
    	aroma_list.add(new FlavorItemObject(aromas_Warming,Color.rgb(168,90,132)));
    	aroma_list.add(new FlavorItemObject(aromas_Pungent,Color.rgb(150,85,143)));
    	aroma_list.add(new FlavorItemObject(aromas_Smoky,Color.rgb(58,107,147)));
    	aroma_list.add(new FlavorItemObject(aromas_Ashy,Color.rgb(93,104,136)));
    }
    
    
    /**
     * Aroma name to colour, with the same eighteen pairs as aroma_list; it is consulted only for
     * names the taste map lacks.
     */
    public static final Map<String, Integer> flavor_aromas_color_map;
    static
    {
    	flavor_aromas_color_map = new HashMap<String, Integer>();
    	flavor_aromas_color_map.put(aromas_Floral, Color.rgb(249,235,147));
    	flavor_aromas_color_map.put(aromas_Fragrant,Color.rgb(242,228,140));
    	flavor_aromas_color_map.put(aromas_Citrus,Color.rgb(245,196,59));
    	flavor_aromas_color_map.put(aromas_Berry_like,Color.rgb(241,185,128)); 
    	flavor_aromas_color_map.put(aromas_Alliaceous,Color.rgb(211,207,140));
    	flavor_aromas_color_map.put(aromas_Leguminous,Color.rgb(162,176,159));
    	flavor_aromas_color_map.put(aromas_Nut_like,Color.rgb(197,154,60));
    	flavor_aromas_color_map.put(aromas_Malt_like,Color.rgb(176,134,74));
    	flavor_aromas_color_map.put(aromas_Candy_like,Color.rgb(211,161,112));
    	flavor_aromas_color_map.put(aromas_Syrup_like,Color.rgb(212,162,113));
    	flavor_aromas_color_map.put(aromas_Chocolate_like, Color.rgb(193,113,90));
    	flavor_aromas_color_map.put(aromas_Vanilla_like, Color.rgb(171,101,93));
    	flavor_aromas_color_map.put(aromas_Turpeny, Color.rgb(120,110,162));
    	flavor_aromas_color_map.put(aromas_Medicinal,Color.rgb(144,100,159));
    	flavor_aromas_color_map.put(aromas_Warming, Color.rgb(168,90,132));
    	flavor_aromas_color_map.put(aromas_Pungent,Color.rgb(150,85,143));
    	flavor_aromas_color_map.put(aromas_Smoky,Color.rgb(58,107,147));
    	flavor_aromas_color_map.put(aromas_Ashy,Color.rgb(93,104,136));
    }
    


}
