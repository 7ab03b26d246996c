/*
 * Axis label format that rounds each index and labels only multiples of 100, using a tenth of the
 * index: 300 becomes "30" and 250 becomes "". Parsing is not supported and always returns null.
 */
package com.priveza.coffeescale.brewingtool;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class MyIndexFormat extends Format {
	private static final long serialVersionUID = 3364510817967910806L;
	public String[] Labels = null;

	@Override
	public StringBuffer format(Object object, StringBuffer buffer,FieldPosition field) {
		// Rounding happens first, so 299.6 becomes 300 and gets the label "30".
		int value = Math.round(((Number) object).floatValue());
		// only every 100th index gets a label
		if (value % 100 == 0){
			int re = value/10;
			return new StringBuffer(String.valueOf(re));
		}else
			return new StringBuffer("");
	}

	@Override
	public Object parseObject(String string, ParsePosition position) {
		return null;
	}
}
