/*
 * Returns false only when limit is strictly before datetoCompare; equal dates allow saving.
 */
package com.priveza.acaiacoffee.misc;

import java.util.Date;

public class DataEntityChecker {

	public static Boolean if_can_save(Date limit, Date datetoCompare){
		
		if (limit.before(datetoCompare)){
			return false;
		}
		else{
			return true;
		}
	}
	
}
