/*
 * Writes weight recordings to app-private files and converts between their stored forms.
 * convertToWeightXml turns a delimited text recording into a property-list XML array of weights
 * plus a JSON array of markers. convert_json_array_plan reads those markers back as BrewprintPlan
 * objects, and convert_weight_csv_to_weight_list uses bytesToXml to read an XML weight file back
 * into numbers. Apart from writeRawWeightFileCSV, the file writers log or print failures instead
 * of throwing.
 */
package com.priveza.acaiacoffee.misc;

import android.content.Context;
import android.util.Log;

import com.priveza.brewprint.BrewprintPlan;
import com.priveza.coffeescale.db.RecipeMigrator;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DirtyBrewprintHandler {

	private static final String TAG = RecipeMigrator.class.getSimpleName();
	/**
	 * Rows are split on the system path separator and line separator, so stored text must use the
	 * same characters as the device reading it.
	 */
	private static String deliminiter = System.getProperty("path.separator");
	private static String newLineSym = System.getProperty("line.separator");

	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ newLineSym
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
			+ newLineSym + "<plist version=\"1.0\">" + newLineSym + "<array>"
			+ newLineSym;

	private static final String FOOTER = "</array>" + newLineSym + "</plist>";

	private static final String ROW = "	<real>%s</real>" + newLineSym;
	private static final int TIMES_PER_SECOND = 10;
	private static final String FILENAME_HISTORY = "history-V1.0A";

	
	/**
	 * EVEN doubles as the even remainder of i % 2. ODD is only a state value and is never compared
	 * with a remainder.
	 */
	private static final int ODD = -1;
	private static final int EVEN = 0;

	/**
	 * Creates or overwrites filename in the app's files directory with the bytes as given. An
	 * IOException passes to the caller.
	 */
	public void writeRawWeightFileCSV(String filename, Context mContext,
			byte[] weightdata) throws IOException {
		File newFile = new File(mContext.getFilesDir(), filename);
		FileUtils.writeByteArrayToFile(newFile, weightdata);
	}

	public void writeWeightFileCSVRaw(String filename, Context mContext,
			byte[] weightContent) {

		FileOutputStream outStream = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name. Failures are logged and
			// swallowed.
			outStream = mContext.openFileOutput(filename,
					Context.MODE_PRIVATE);
			outStream.write(weightContent);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			Log.i(TAG, "Open file error");
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeWeightFileCSV(String filename, Context mContext,
			String weightContent) {

		FileOutputStream outStream = null;
		try {
			outStream = mContext.openFileOutput(filename,
					Context.MODE_PRIVATE);

			// The writer uses the platform default charset, and closing it also closes outStream.
			BufferedWriter csvwriter = new BufferedWriter(
					new OutputStreamWriter(outStream));
			csvwriter.write(weightContent);
			csvwriter.close();
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			Log.i(TAG, "Open file error");
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	
	/**
	 * A row with four fields is a marker, a row with three fields is a weight sample with the
	 * weight in field 1, and any other row is neither. Only every other non-marker row is sampled.
	 * Empty input gives one empty row and no sample, so the output is only the header and footer.
	 */
	public static ConvertedBrewprintData convertToWeightXml(String raw_csvdata) {
		String[] rows = raw_csvdata.split(newLineSym);

		Log.i(TAG, "raw array size" + String.valueOf(rows.length));
		String xml = "";
		int skip = EVEN; //default skip state
		float value = 0;
		float stored_value = -1;
		// Starts one step below zero so the first written sample is at time 0.0. time is only
		// logged and grows by 0.2 per written sample.
		float time = -0.2f;
		JSONArray skipdata = new JSONArray();		
		int last_row = rows.length - 1;
				
		xml += HEADER;		
		
		for (int i = 0; i != rows.length; i++){		
			String[] tags = rows[i].split(deliminiter);
			if (tags.length == 4){ //MARKER
				
				/* save to JSONArray */	
				JSONObject object = new JSONObject();


				try {					
					// x is field 1 divided by 10, so "35" gives 3.5. A JSONException drops only
					// this marker, but a non-numeric field throws NumberFormatException out of the
					// method.
					if (tags[3].contains("2st Pour")){
						tags[3] = "2nd Pour";
					}
					
					object.put("text",tags[3]);
					object.put("x",Float.valueOf(tags[1]) / 10 );
				
					object.put("y", Float.valueOf(tags[2]));
					skipdata.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}	

				// Flipping parity at each marker keeps sampling every other data row despite the
				// index the marker takes. Example: data rows 0, 1 and 2, a marker at 3, then data
				// rows 4 and 5. Rows 0 and 2 are sampled, the marker switches to odd rows, and row
				// 5 is taken while row 4, the next data row after 2, is skipped just as row 1 was.
				if(EVEN == skip){					
					skip = ODD;  //swap skip state					
				}
				else{
					skip = EVEN; //swap skip state
				}
				
			}

			else{ //normal point/first row/last row			
				// Even rows are sampled while an even number of markers has been seen.
				if ((i % 2 == EVEN) && (skip == EVEN)){				
					//in normal points, weight is in column 1.
					Log.d(TAG, "Sampler: " + skip);
					
					// A sampled row that is not a weight takes the next row's weight. If the next
					// row is neither a weight nor a marker and i > 1, it takes the previous row's
					// weight; otherwise it gets -1. At the last row the even branch writes
					// nothing, while the odd branch tries the previous row.
					if (tags.length == 3){
						stored_value = Float.valueOf(tags[1]);
					}
					else if (i < last_row){
						//check next row data
						tags = rows[i+1].split(deliminiter);
						if (tags.length == 3){
							stored_value = Float.valueOf(tags[1]);
						}
						//not a weight data && not the first row
						else if ((tags.length != 4) && (i > 1)){
							//check previous row data
							tags = rows[i-1].split(deliminiter);
							if (tags.length == 3){
								stored_value = Float.valueOf(tags[1]);
							}
							else{
								stored_value = -1;
							}
						}
						//not a weight data and its a marker
						else{
							stored_value = -1;
						}
						
					}
					else{
						stored_value = -1;
					}
				}

				else if ((i % 2 != EVEN) && (skip == ODD)){
					//in normal points, weight is in column 1.
					if (tags.length == 3){
						stored_value = Float.valueOf(tags[1]);
					}
					else if (i < last_row){
						//check next row data
						tags = rows[i+1].split(deliminiter);
						if (tags.length == 3){
							stored_value = Float.valueOf(tags[1]);
							Log.d(TAG, "Next column value instead");
						}
						//not a weight data && not the first row
						else if ((tags.length != 4) && (i > 1)){
							//check previous row data
							tags = rows[i-1].split(deliminiter);
							if (tags.length == 3){
								stored_value = Float.valueOf(tags[1]);
								Log.d(TAG, "Previous column value instead");
							}
							else{
								stored_value = -1;
							}
						}
						//not a weight data && its a marker
						else{
							stored_value = -1;
						}
					}
					else if (i == last_row){
						//check previous row data
						tags = rows[i-1].split(deliminiter);
						if (tags.length == 3){
							stored_value = Float.valueOf(tags[1]);
							Log.d(TAG, "Previous column value instead");
						}
						else{
							stored_value = -1;
						}
					}
					else{
						stored_value = -1;
					}
				}
				else{
					// Rows outside the current parity are skipped by setting -1.
					stored_value = -1;
				}
								
				// -1 is the "nothing to write" sentinel, so a real weight of exactly -1.0 is also
				// dropped.
				if (stored_value != -1){
									
					value = stored_value;
					time = time + 0.2f;
					xml += String.format(ROW, value);
					Log.d(TAG, "WEIGHT: " + time + " @ " + value);	
					
				}				
			}
		}
		xml += FOOTER;

		ConvertedBrewprintData result = new ConvertedBrewprintData(xml, skipdata);
		return result;
	}


	/**
	 * Null input returns null rather than an empty list. An entry missing "text", "x" or "y" is
	 * skipped and the rest are kept; these are the keys convertToWeightXml writes.
	 */
	public static ArrayList<BrewprintPlan> convert_json_array_plan(
			JSONArray plansetting) {
		ArrayList<BrewprintPlan> plans = new ArrayList<BrewprintPlan>();

		if (plansetting == null){
			return null;
		}

		for (int i = 0; i != plansetting.length(); i++) {
			try {
				JSONObject obj = (JSONObject) plansetting.getJSONObject(i);
				plans.add(new BrewprintPlan(obj.getString("text"), obj
						.getDouble("x"), obj.getDouble("y")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return plans;
	}


	public static ArrayList<Double> convert_weight_csv_to_weight_list(
			byte[] weightdata) {
		
		ArrayList<Double> vals = new ArrayList<Double>();
		
		try {
			org.w3c.dom.Document doc = bytesToXml(weightdata);
			doc.getDocumentElement().normalize();
			
			NodeList nodeList =  doc.getChildNodes();
			// "*" returns every element in document order, including wrapper elements such as
			// plist and array, whose values stay 0.0 when their first child's text does not parse.
			// If the document itself fails to parse, the result is an empty list.
			NodeList vList = doc.getElementsByTagName("*");
			
			for (int l = 0; l < vList.getLength(); l++) {
				Node li = vList.item(l);
				if (li.getNodeType() == Node.ELEMENT_NODE) {
					Double val = 0.0;
					try{
						if (!li.getChildNodes().item(0).getNodeValue().equals("")){
							val = Double.valueOf(li.getChildNodes().item(0).getNodeValue());
						}
						vals.add(val);
					}catch(Exception e){
						
					}finally{
						vals.add(val);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vals;
	}

	public static org.w3c.dom.Document bytesToXml(byte[] arr)
			throws SAXException, ParserConfigurationException, IOException {

		// External general entities, external parameter entities and external DTD loading are
		// turned off, so the DOCTYPE written by HEADER is not fetched. A parser lacking these
		// features keeps its defaults.
		javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
				.newInstance();
		// do not resolve external entities in the weight data
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		javax.xml.parsers.DocumentBuilder builder = factory
				.newDocumentBuilder();
		ByteArrayInputStream bais = new ByteArrayInputStream(arr);
		org.w3c.dom.Document docu = builder.parse(bais);

		return docu;

	}
}
