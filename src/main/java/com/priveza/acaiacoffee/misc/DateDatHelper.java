/*
 * Formats dates as yyyy/MM/dd and treats 2011/01/01 as a placeholder meaning no date, which
 * getBeanDate renders as an empty string.
 */
package com.priveza.acaiacoffee.misc;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateDatHelper {

	public final static String beanDateFormat = "yyyy/MM/dd";
	public static final SimpleDateFormat beanDateFormatter = new SimpleDateFormat(DateDatHelper.beanDateFormat, Locale.getDefault());

	public final static String dummy_date = "2011/01/01";
	
	public static Date getDummyDate(){
		try {
			return DateDatHelper.beanDateFormatter.parse(DateDatHelper.dummy_date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}	
	}

	public static String getBeanDate(Date date){
		if (!if_dummy_date(date))
			return DateDatHelper.beanDateFormatter.format(date);
		else
			return "";
	}
	
	public static Boolean if_dummy_date(Date date){
		// The match must be exact to the millisecond against local midnight of the placeholder
		// day, so 2011/01/01 at 10:00 is not treated as the placeholder.
		if (date.compareTo(DateDatHelper.getDummyDate()) == 0){
			return true;
		}
		else{
			return false;
		}
	}
}
