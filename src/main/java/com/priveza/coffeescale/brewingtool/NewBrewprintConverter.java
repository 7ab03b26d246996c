/*
 * Turns a recorded brewprint into a list of marker points and a plist XML list of weight readings,
 * then builds a "brewprint" ParseObject from a RecipeInfo. The brewprint is text with one sample
 * per line and fields split by the platform path separator. Instances keep the text, recipe and
 * Context given to the constructor, and getConvertedParseObject runs the parse on them.
 * convertToWeightXml repeats the same row rules statically and returns only the XML.
 * getUpdatedParseObjectByRecipt copies recipe fields onto an existing object. Rows with four
 * fields are markers, and the other rows are thinned to every other row for the weight list.
 */
package com.priveza.coffeescale.brewingtool;

import android.content.Context;
import android.util.Log;

import com.priveza.coffeescale.db.RecipeInfo;
import com.priveza.coffeescale.db.RecipeMigrator;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBrewprintConverter {
	/**
	 * Log lines go under the RecipeMigrator class name, not this class's.
	 */
	private static final String TAG = RecipeMigrator.class.getSimpleName();
	
    private final static int TIMES_PER_SECOND = 10;
    /**
     * EVEN is compared both with sampler and with i % 2, so it must stay 0; ODD only needs to
     * differ from EVEN.
     */
    private static final int EVEN = 0;
    private static final int ODD = -1;

    /**
     * String.split reads this as a regular expression; it separates the fields within one row.
     */
    private static String deliminiter = System.getProperty("path.separator");
    /**
     * Rows of the input text are split on this, and it also ends each generated XML line.
     */
    private static String newLineSym = System.getProperty("line.separator");
    
	private static final String FILENAME_HISTORY 		= "history-V1.0A";
	private String brewprintStringData;
	private RecipeInfo recipeInfo;
	private Context context;
	
    /**
     * Opens an Apple property list whose root is an array; each kept reading is appended as a ROW,
     * and FOOTER closes it.
     */
    private static final String HEADER =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + newLineSym
        +"<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
        + "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
        + newLineSym
        + "<plist version=\"1.0\">"
        + newLineSym
        + "<array>"
        + newLineSym;
    private static final String FOOTER = "</array>"+newLineSym+"</plist>";
    /**
     * %s prints a Float in its Float.toString form, so 12.5 becomes a tab followed by
     * <real>12.5</real>.
     */
    private static final String ROW = "\t<real>%s</real>"+newLineSym;

	
	public NewBrewprintConverter(String brewprintStringData, RecipeInfo recipeInfo, Context context){
		this.context = context;
		this.recipeInfo = recipeInfo;
		this.brewprintStringData = brewprintStringData;
	}
	
	/**
	 * Any exception from parsing, including NumberFormatException from a non-numeric field, is
	 * printed and yields null, so callers must check for null.
	 */
	public ParseObject getConvertedParseObject(){
		ParseObject pObj = null;
		try{
		 pObj = convert_to_parseObject(brewprintStringData, recipeInfo);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return pObj;
	}
	
	// update pObj data from local record 
	public static void getUpdatedParseObjectByRecipt(RecipeInfo receiptInfo, ParseObject pObj){
		// Overwrites these fields of pObj in place; nothing here saves the object.
		pObj.put("method", receiptInfo.type);
		pObj.put("beanName", receiptInfo.coffeeBeamName);
		pObj.put("ratio", Float.valueOf(receiptInfo.bean_water_ratio));
		pObj.put("grind", Float.valueOf(receiptInfo.grind));
		pObj.put("temp", receiptInfo.temperature);
		pObj.put("beanWeight", Float.valueOf(receiptInfo.bean_weight));
		pObj.put("waterWeight", Float.valueOf(receiptInfo.water_weight));
		pObj.put("totalTime", receiptInfo.total_time);
		pObj.put("starCount", receiptInfo.rating);
		pObj.put("note", receiptInfo.notes);
		
		// shareTime gets the current time, not a parse of share_time, whenever share_time is
		// anything other than "", including null.
		if (!"".equals(receiptInfo.share_time)){
			pObj.put("shareTime", new Date());
		}
	}
	
	// convert record(receipt/ brewprint) to new parseDB (brewprint)
	private ParseObject convertParseObject(RecipeInfo receipt ,JSONArray skip, String xml){
		ParseObject record = new ParseObject("brewprint");
		record.put("method", receipt.type);
		record.put("beanName", receipt.coffeeBeamName);
		record.put("ratio", Float.valueOf(receipt.bean_water_ratio));
		record.put("grind", Float.valueOf(receipt.grind));
		record.put("temp", receipt.temperature);
		record.put("beanWeight", Float.valueOf(receipt.bean_weight));
		record.put("waterWeight", Float.valueOf(receipt.water_weight));
		// skip holds the marker points as JSONObjects with text, x and y.
		record.put("skip", skip);
		
		record.put("totalTime", receipt.total_time);
		
		// userId is the first value of the account that GlobalSettings returns for the stored
		// Context.
		record.put("userId", GlobalSettings.getAccount(context).first);
		
		record.put("starCount", receipt.rating);
		record.put("note", receipt.notes);
		
		return record;
	}
	
	/**
	 * Returns null when the text doesn't match yyyy-MM-dd HH:mm:ss; the log line runs only after a
	 * successful parse.
	 */
	private Date getDate(String dateString){
		 DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date date;
		 date = null;
		 try {
		 date = format.parse(dateString);
		 Log.d(TAG, "Date: "+ date.getTime() + ", "+ date.toString());
		 } catch (ParseException e) {
			 e.printStackTrace();
		 }
		 return date;
	}
	
    private ParseObject convert_to_parseObject(String strData, RecipeInfo receipt) {
    	String [] strArray = strData.split(newLineSym);
    	Log.d(TAG, strArray.length+"/ "+receipt.total_time + " @ temperture/unit: "+ receipt.temperature+ " "+receipt.unit);
    
    	int i = 0;
    	// sampler picks which index parity is kept: EVEN keeps rows with even i, ODD keeps rows
    	// with odd i.
    	int sampler = EVEN;
    	// weight grows by 0.2 per kept reading, so the first reading logs 0.0; weight and w feed
    	// only the log.
    	float weight = -0.2f;
    	String xmlData = HEADER;
    	float w = 0;
    	
    	
    	JSONArray jsonArray = new JSONArray();
    	
        while (i != strArray.length) {
            String[] vals = strArray[i].split(deliminiter);
            int size = vals.length;
            if (size == 4) {
            	JSONObject jsonObject = new JSONObject();
            	try {
					jsonObject.put("text", vals[3]);
					// x is the second field divided by 10, so "35" gives 3.5; y is the third field
					// as written.
					jsonObject.put("x", Float.valueOf(vals[1])/10);
					jsonObject.put("y", Float.valueOf(vals[2]));
					
				    // Insert Object
				    jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // each marker row switches between sampling even and odd rows
                sampler = (sampler == EVEN) ? ODD : EVEN;
            } else {
                // Example with rows 0 to 5 and row 2 a marker: row 0 is kept, row 1 skipped, row 2
                // flips sampler to ODD, then rows 3 and 5 are kept and row 4 skipped. The two-row
                // spacing therefore holds across the marker.
                boolean showMatch = i % 2 == EVEN;
                boolean sampler1 = sampler == EVEN;
                float oz = -1;
                if (showMatch && sampler1) {
                	Log.d(TAG, "Sampler: "+sampler);
                	// A three-field row gives its own second field; any other size borrows the
                	// reading from a neighbouring row.
                	if (size == 3)
                		oz = Float.valueOf(vals[1]);
                	else{
                		// On the last row this even branch takes nothing, unlike the odd branch
                		// below.
                		if (i < strArray.length-1){
                			String[] nextVals = strArray[i+1].split(deliminiter);
                			if (nextVals.length == 3)
                				oz = Float.valueOf(nextVals[1]);
                			else if (nextVals.length != 4 && i > 1){
                				String[] prevVals = strArray[i-1].split(deliminiter);
                				if (prevVals.length == 3)
                					oz = Float.valueOf(prevVals[1]);
                			}
                		}
                	}
                } else if (!showMatch && sampler == ODD) {
                    if (size == 3)
                    	oz = Float.valueOf(vals[1]);
                    else{
                		if (i < strArray.length-1){
                			String[] nextVals = strArray[i+1].split(deliminiter);
                			if (nextVals.length == 3){
                				oz = Float.valueOf(nextVals[1]);
                				Log.d(TAG, "Next column value instead");
                			}else if (nextVals.length != 4 && i > 1){
                				String[] prevVals = strArray[i-1].split(deliminiter);
                				if (prevVals.length == 3){
                					oz = Float.valueOf(prevVals[1]);
                					Log.d(TAG, "Previous column value instead");
                				}
                			}
                		}else if (i == strArray.length-1){
                			String[] prevVals = strArray[i-1].split(deliminiter);
                			if (prevVals.length == 3){
                				oz = Float.valueOf(prevVals[1]);
                				Log.d(TAG, "Previous column value instead");
                			}
                		}
                	}
                }
                // -1 marks "no reading", so a real reading of exactly -1 is dropped as well.
                if (oz != -1){
                	weight += 0.2f;
                	xmlData += String.format(ROW, oz);
                	w = oz;
                	Log.d(TAG, "WEIGHT: "+weight+" @ "+w);
                }
                    
            }

            i++;
        }
        // The XML is closed here, and the marker array goes into the object's skip field.
        return convertParseObject(receipt , jsonArray, (xmlData+=FOOTER));
    }

    /**
     * Uses the same row rules as convert_to_parseObject but needs no recipe, and a malformed
     * number throws out of it instead of yielding null.
     */
    public static String convertToWeightXml(String strData) {
    	String [] strArray = strData.split(newLineSym);
    
    	int i = 0;
    	int sampler = EVEN;
    	float weight = -0.2f;
    	String xmlData = HEADER;
    	float w = 0;
    	
    	JSONArray jsonArray = new JSONArray();
    	
        while (i != strArray.length) {
            String[] vals = strArray[i].split(deliminiter);
            int size = vals.length;
            if (size == 4) {
            	JSONObject jsonObject = new JSONObject();
            	try {
					jsonObject.put("text", vals[3]);
					jsonObject.put("x", Float.valueOf(vals[1])/10);
					jsonObject.put("y", Float.valueOf(vals[2]));
					
				    // Insert Object
				    jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // each marker row switches between sampling even and odd rows
                sampler = (sampler == EVEN) ? ODD : EVEN;
            } else {
                boolean showMatch = i % 2 == EVEN;
                boolean sampler1 = sampler == EVEN;
                float oz = -1;
                if (showMatch && sampler1) {
                	Log.d(TAG, "Sampler: "+sampler);
                	if (size == 3)
                		oz = Float.valueOf(vals[1]);
                	else{
                		if (i < strArray.length-1){
                			String[] nextVals = strArray[i+1].split(deliminiter);
                			if (nextVals.length == 3)
                				oz = Float.valueOf(nextVals[1]);
                			else if (nextVals.length != 4 && i > 1){
                				String[] prevVals = strArray[i-1].split(deliminiter);
                				if (prevVals.length == 3)
                					oz = Float.valueOf(prevVals[1]);
                			}
                		}
                	}
                } else if (!showMatch && sampler == ODD) {
                    if (size == 3)
                    	oz = Float.valueOf(vals[1]);
                    else{
                		if (i < strArray.length-1){
                			String[] nextVals = strArray[i+1].split(deliminiter);
                			if (nextVals.length == 3){
                				oz = Float.valueOf(nextVals[1]);
                				Log.d(TAG, "Next column value instead");
                			}else if (nextVals.length != 4 && i > 1){
                				String[] prevVals = strArray[i-1].split(deliminiter);
                				if (prevVals.length == 3){
                					oz = Float.valueOf(prevVals[1]);
                					Log.d(TAG, "Previous column value instead");
                				}
                			}
                		}else if (i == strArray.length-1){
                			String[] prevVals = strArray[i-1].split(deliminiter);
                			if (prevVals.length == 3){
                				oz = Float.valueOf(prevVals[1]);
                				Log.d(TAG, "Previous column value instead");
                			}
                		}
                	}
                }
                if (oz != -1){
                	weight += 0.2f;
                	xmlData += String.format(ROW, oz);
                	w = oz;
                    Log.d(TAG, "WEIGHT: "+weight+" @ "+w);
                }
            }
            i++;
        }
        return xmlData+=FOOTER;
    }

}
