/*
 * Deletes a brewprint or bean stash locally, removes its photo files and asks the Parse backend to
 * delete it, doing the file and network work on a new background thread. A DELETE log row is saved
 * before the remote call. It is deleted only after the remote delete returns without throwing, so
 * a failed remote delete leaves the log stored.
 */
package com.priveza.acaiacoffee.misc;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;

import java.io.File;

public class DataDeleter {
	
	public static void deleteBrewprintInBackground(final BrewprintEntity brewprint ) {
		
		// The local row is removed before the thread starts. The in-memory object still holds its
		// fields, which the thread reads for the photo paths, the uuid and the log.
		brewprint.delete();
		
		new Thread() {
			@Override
			public void run() {
				/* delete photos */
				try {					
					if (!brewprint.smallphoto.equals(""))
						(new File(brewprint.smallphoto)).delete();
					
					if (!brewprint.photo.equals(""))
						(new File(brewprint.photo)).delete();	
					
					if (!brewprint.graphphoto.equals(""))
						(new File(brewprint.graphphoto)).delete();	
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Finished logs for this uuid are cleared before the new DELETE log is generated
				// from the entity.
				BrewprintEntityDBHelper.delete_finished_logs(brewprint.uuid);

				brewprint.operation = "DELETE";
				
				BrewprintEntityDBLog brewprintlog = BrewprintEntityDBHelper.generateLog(brewprint);
				brewprintlog.save();
				try{

					BrewprintEntityDBHelper.deleteBrewprintParse(
							brewprintlog.uuid, brewprintlog.userid); 				
					brewprintlog.delete();
				}catch (Exception e){
					e.printStackTrace();
				}
				
			}	
		}.start();	
	}

	public static void deleteBeanstashInBackground(final BeanStashEntity beanstash) {
		
		new Thread() {
			@Override
			public void run() {
				/* delete photos */
				try {
					// Errors while deleting bean-stash photos are swallowed without logging.
					if (!beanstash.smallPhoto.equals(""))
						(new File(beanstash.smallPhoto)).delete();
					
					if (!beanstash.photo.equals(""))
						(new File(beanstash.photo)).delete();	
				}catch(Exception e){
					
				}
				
				BeanStashEntityDBLog beanstashlog = BeanStashEntityDBHelper.generateBeanstashLog(beanstash);
				beanstashlog.operation = "DELETE";
				beanstashlog.save();

				try{
					BeanStashEntityDBHelper.deleteBeanstashParse(beanstash.uuid, beanstash.userid);
					beanstashlog.delete();
				}catch(Exception e){
					e.printStackTrace();			
				}
				// Unlike the brewprint path, the local bean-stash row is deleted last, on the
				// thread, whether or not the remote delete threw.
				beanstash.delete();				
				
			}	
		}.start();
		
	}
}
