/*
 * Reads and writes brew samples in an app-private text file, one line per sample with fields
 * joined by the path separator. Writing goes init_file_write, then write_data for each sample,
 * then finish_writing_data. Reading goes init_file_read, then readDataAsString and
 * finish_reading_data, or readData, which reads the whole file by name. file_name is shared, so
 * the last init call decides which file readData opens.
 */
package com.priveza.coffeescale.brewingtool;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BrewingToolFileHelper {
	/**
	 * path.separator is ":" on Android, so fields end up colon-separated.
	 */
	public static String delimiter = System.getProperty("path.separator");
	public static String newLineSym = System.getProperty("line.separator");
	
	private String file_name="";
	FileOutputStream fOut;
	FileInputStream reader;
		
	String TAG = "fileHelper";
	
	Context currActivity;
	
	public BrewingToolFileHelper(Context c){
		currActivity = c;
	}
	
	public void init_file_write(String name){
		file_name = name;
		try {
			// MODE_PRIVATE replaces any existing file. On failure fOut stays null and write_data
			// silently writes nothing.
			fOut = currActivity.openFileOutput(file_name, Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.i(TAG, "Open file error");
		}
	}
	
	public void init_file_read(String name){
		file_name = name;
		try {
			reader = currActivity.openFileInput(file_name);
		} catch (Exception e) {
			Log.i(TAG, "Open file error");
		}			
	}
	
	
	public void write_data(long time, float bw, float ww, String step){
		if(fOut!=null){
			try {
				// For time 1200, bw 15.0, ww 250.5 and step "Bloom", the line is
				// "1200:15.0:250.5:Bloom" plus a newline. With a null step, the line ends with the
				// delimiter.
				String line = String.valueOf(time) + delimiter + String.valueOf(bw) + delimiter + String.valueOf(ww) + delimiter;
				if (step!=null){				
					// The step label "2st Pour" is written as "2nd Pour"; every other label is
					// written unchanged.
					if (step.equals("2st Pour")){
						line = line + "2nd Pour";
					}else{
						line = line + step;
					}
					Log.i(TAG, "line "+step);
				}
				line = line + newLineSym;
				fOut.write(line.getBytes());
				
			} catch (Exception e) {
				
			}
		}
	}
		
	public void finish_writing_data(){
		try{
			if (fOut!=null){
			fOut.close();
			fOut = null;
			}
		}catch(IOException e){
			
		}
	}
	
	public void finish_reading_data(){
		try{
			reader.close();
			reader = null;
		}catch(Exception e){
			
		}
	}
	
	public byte[] readData() throws IOException{
		// Reads the file again from the files directory and ignores the reader stream; an
		// IOException is passed on to the caller.
		return FileUtils.readFileToByteArray( new File(currActivity.getFilesDir(),file_name) );
	}
		
	public String readDataAsString(){
		String text  = "";
		try{
		    byte[] buffer = new byte[256];
		    int count;
		    try {
				    // Appends 256-byte chunks until read returns -1. If init_file_read failed,
				    // reader is null, the outer catch handles the exception, and the text read so
				    // far is returned.
				    while((count = reader.read(buffer)) != -1){
			            text = text + new String(buffer, 0, count);
			          }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return text;
	}
	
	public String getFileName(){
		return file_name;
	}
}
