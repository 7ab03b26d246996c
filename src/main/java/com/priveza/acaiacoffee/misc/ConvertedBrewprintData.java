/*
 * Pairs the text built by DirtyBrewprintHandler.convertToWeightXml with the JSON array of markers
 * it collects.
 */
package com.priveza.acaiacoffee.misc;

import org.json.JSONArray;

public class ConvertedBrewprintData {
	public String rawFileWeight = "";
	public JSONArray skipData;
	public ConvertedBrewprintData(String raw, JSONArray skip){
		this.rawFileWeight = raw;
		this.skipData = skip;
	}
}
