/*
 * Removes every locally stored bean-stash and brewprint entity, bean stashes first, by listing
 * each whole table and deleting its rows one by one.
 */
package com.priveza.acaiacoffee.loginlogouthandle;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntity;

import java.util.List;

public class LogInLogOutDataHelper {

	public static void LogOutAndWipe(){
		deleteAllBeanstash();
		deleteAllBrewprints();	
	}
	
	private static void deleteAllBrewprints(){
		// listAll loads the full table before the loop, so deleting rows does not shift the
		// in-memory list. An empty table skips the loop.
		List<BrewprintEntity> allbrews = BrewprintEntity.listAll(BrewprintEntity.class);
		
		for (int i = 0; i != allbrews.size(); i++){
			
			BrewprintEntity entity = allbrews.get(i);
			
			if (!entity.photo.equals("")){
			}
			
			if (!entity.graphphoto.equals("")){
			}
						
			entity.delete();
		}
		
	}
	
	private static void deleteAllBeanstash(){
		List<BeanStashEntity> allbeans = BeanStashEntity.listAll(BeanStashEntity.class);
		
		for (int i = 0; i != allbeans.size(); i++){
			
			BeanStashEntity entity = allbeans.get(i);
			
			if (!entity.photo.equals("")){
			}
			
			if (!entity.smallPhoto.equals("")){
			}
						
			entity.delete();
		}
	}
}
