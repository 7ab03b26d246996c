/*
 * Carries one ParseObject, set by the constructor, in a public field as an event payload.
 */
package com.priveza.coffeescale.recipe;

import com.parse.ParseObject;

public class BrewprintParseObjectStickyEvent {
	public ParseObject brewprintParseObject;

	public BrewprintParseObjectStickyEvent(ParseObject brewprintParseObject) {
		this.brewprintParseObject = brewprintParseObject;
	}
}
