/*
 * Formats a Number as its value rounded to the nearest int; parsing is not supported.
 */
package com.priveza.coffeescale.brewingtool;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class OldIndexFormat extends Format  {
	private static final long serialVersionUID = 3364510817967910806L;
public String Labels[] = null;
	  
	  @Override
	  public StringBuffer format(Object arg0, StringBuffer arg1,
	      FieldPosition arg2) {
		  // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; a non-Number argument
		  // throws ClassCastException, and a new buffer is returned instead of appending to arg1.
		  int value = Math.round( ((Number)arg0).floatValue() );
		  
	    return new StringBuffer(String.valueOf(value));
	  }

	  @Override
	  public Object parseObject(String arg0, ParsePosition arg1) {
	    return null;
	  }

}
