/*
 * Creates BeanStash records, turns them into Parse objects of class "beanStash", keeps them in the
 * local datastore and later uploads them. A new record is pinned locally with the absolute photo
 * path under "local_photo" and "cache" set to true. saveToParseRemote converts that path into a
 * ParseFile, drops both helper keys, saves synchronously, then pins again with "cache" false and
 * the path restored. Updates overwrite the fields of an existing object and attach the photo file
 * at once. The context is used only to look up the account's user id.
 */
package com.garravio.beanstash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.priveza.acaiaobjects.BeanStash;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BeanStashFactory {
	/**
	 * Local-only key holding an absolute file path; it is removed before the remote save and put
	 * back afterwards.
	 */
	public static final String local_photo = "local_photo";
	/**
	 * Flag key that is true while a record exists only locally and is set to false after a
	 * successful remote save.
	 */
	public static final String if_cache = "cache";
	public static final String tag = "BeanStashFactory";
	private Context context;



	public BeanStashFactory(Context context){

		this.context = context;

	}
	/**
	 * Gives the record a random UUID and blank defaults; nothing is stored until
	 * saveNewBeanStashParseObject is called.
	 */
	public BeanStash initBeanStashObject() {
		BeanStash beanStash = new BeanStash();
		beanStash.setUuid(UUID.randomUUID().toString());
		initBeanStash(beanStash);
		return beanStash;
	}
	public void saveNewBeanStashParseObject(BeanStash beanStash){

		saveNewToLocalParse(beanStash);
	}

	private void addBeanStashLocalPhoto(ParseObject parseObject, String photoPath) {

		parseObject.put(BeanStashFactory.local_photo, photoPath);
	}

	private void prepareBeanStashParseObjectUpload(ParseObject parseObject) {
		// Any exception is only printed, and the steps after it in this block are skipped.
		try {
			if (parseObject.containsKey(BeanStashFactory.local_photo)){
				byte[] photoByte = getByteFromFile(parseObject.getString(BeanStashFactory.local_photo));
				parseObject.put(BeanStashParseObject.photo, new ParseFile(photoByte));
				parseObject.remove(BeanStashFactory.local_photo);
			}


			if (parseObject.containsKey(BeanStashFactory.if_cache)) {
				parseObject.remove(BeanStashFactory.if_cache);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void saveNewToLocalParse(BeanStash beanStash){

		final ParseObject parseObject = new ParseObject("beanStash");
		parseObject.put(BeanStashParseObject.beanName, beanStash.getBeanName());
		parseObject.put(BeanStashParseObject.country, beanStash.getCountry());
		parseObject.put(BeanStashParseObject.farmName, beanStash.getFarmName());
		parseObject.put(BeanStashParseObject.flavor, beanStash.getFlavor());
		parseObject.put(BeanStashParseObject.greenNote, beanStash.getGreenNote());
		parseObject.put(BeanStashParseObject.greenPrice, beanStash.getGreenPrice());
		parseObject.put(BeanStashParseObject.greenWeight, beanStash.getGreenWeight());
		parseObject.put(BeanStashParseObject.note, beanStash.getNote());
		parseObject.put(BeanStashParseObject.price, beanStash.getPrice());
		parseObject.put(BeanStashParseObject.rate, beanStash.getRate());
		parseObject.put(BeanStashParseObject.region, beanStash.getRegion());
		// The roast date is parsed as year/month/day with slashes; if parsing fails the current
		// date is used, and a non-null getDate() then overrides either value.
		Date date = new Date();
		try {
			date = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(beanStash.getRoastDate());
		} catch (Exception ex) {
		}

		parseObject.put(BeanStashParseObject.roastDate, date);
		if (beanStash.getDate() != null)
			parseObject.put(BeanStashParseObject.roastDate, beanStash.getDate());

		parseObject.put(BeanStashParseObject.roastery, beanStash.getRoastery());
		parseObject.put(BeanStashParseObject.roasting, beanStash.getRoasting());
		parseObject.put(BeanStashParseObject.roastName, beanStash.getRoastName());
		parseObject.put(BeanStashParseObject.roastOrigin, beanStash.getRoastOrigin());
		parseObject.put(BeanStashParseObject.status, beanStash.getStatus());
		// The first element of the account pair is stored as the owner's user id.
		parseObject.put(BeanStashParseObject.userid, GlobalSettings.getAccount(context).first);
		parseObject.put(BeanStashParseObject.note, beanStash.getNote());
		parseObject.put(BeanStashParseObject.shareTime, new Date());
		// getPhoto is treated as a path relative to external storage; the absolute path is kept so
		// the upload step can read the file.
		if (!"".equals(beanStash.getPhoto()))
			addBeanStashLocalPhoto(parseObject, Environment.getExternalStorageDirectory() + beanStash.getPhoto());

		parseObject.put(BeanStashFactory.if_cache, true);
		parseObject.pinInBackground(new SaveCallback() {
			@Override
			public void done(com.parse.ParseException e) {
				if (e != null) {
					e.printStackTrace();
				} else {
					Log.i(tag, "Added beanstash" + parseObject.getObjectId());
				}
			}
		});

	}

	/**
	 * save() blocks on the network, so this must run off the main thread. The photo path is
	 * captured first because prepareBeanStashParseObjectUpload removes it.
	 */
	public void saveToParseRemote(final ParseObject beanStashParseObject) {
		String local_photo = null;
		if (beanStashParseObject.containsKey(BeanStashFactory.local_photo))
			local_photo = beanStashParseObject.getString(BeanStashFactory.local_photo);
		prepareBeanStashParseObjectUpload(beanStashParseObject);
		try {
			// If the save throws, the helper keys are already gone from the object in memory and
			// it is not pinned again.
			beanStashParseObject.save();
			beanStashParseObject.put(BeanStashFactory.if_cache, false);
			if (local_photo != null)
				addBeanStashLocalPhoto(beanStashParseObject, local_photo);
			beanStashParseObject.pinInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						Log.i(tag, "Saved back local");
						Log.i(tag, beanStashParseObject.getString(BeanStashFactory.local_photo));
					} else {
						e.printStackTrace();
					}
				}
			});

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Pins the updated object locally; nothing here saves it to the server.
	 */
	public void updateParseObject (BeanStash beanStash, ParseObject parseObject) {

		updateToLocalParse (beanStash,parseObject);

	}

	private void updateToLocalParse (BeanStash beanStash,ParseObject parseObject) {
		parseObject.put(BeanStashParseObject.beanName, beanStash.getBeanName());
		parseObject.put(BeanStashParseObject.country, beanStash.getCountry());
		parseObject.put(BeanStashParseObject.farmName, beanStash.getFarmName());
		parseObject.put(BeanStashParseObject.flavor, beanStash.getFlavor());
		parseObject.put(BeanStashParseObject.greenNote, beanStash.getGreenNote());
		parseObject.put(BeanStashParseObject.greenPrice, beanStash.getGreenPrice());
		parseObject.put(BeanStashParseObject.greenWeight, beanStash.getGreenWeight());
		parseObject.put(BeanStashParseObject.note, beanStash.getNote());
		parseObject.put(BeanStashParseObject.price, beanStash.getPrice());
		parseObject.put(BeanStashParseObject.rate, beanStash.getRate());
		parseObject.put(BeanStashParseObject.region, beanStash.getRegion());
		// Unlike creation, the roast date comes only from getDate(); the text roast date is not
		// parsed.
		parseObject.put(BeanStashParseObject.roastDate, beanStash.getDate());
		parseObject.put(BeanStashParseObject.roastery, beanStash.getRoastery());
		parseObject.put(BeanStashParseObject.roasting, beanStash.getRoasting());
		parseObject.put(BeanStashParseObject.roastName, beanStash.getRoastName());
		parseObject.put(BeanStashParseObject.roastOrigin, beanStash.getRoastOrigin());
		parseObject.put(BeanStashParseObject.status, beanStash.getStatus());
		parseObject.put(BeanStashParseObject.variety, beanStash.getVariety());
		parseObject.put(BeanStashParseObject.userid, GlobalSettings.getAccount(context).first);
		parseObject.put(BeanStashParseObject.shareTime, new Date());
		try {
			// The photo is attached directly as a ParseFile rather than through "local_photo"; a
			// blank photo leaves the existing one, and any exception skips the photo without
			// notice.
			if(!beanStash.getPhoto().equals(""))
				parseObject.put(BeanStashParseObject.photo, new ParseFile(getByteFromFile(Environment.getExternalStorageDirectory() +beanStash.getPhoto())));
		}
		catch (Exception ex)
		{

		}
		parseObject.pinInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					Log.i(tag, "Updated");

				} else {
					e.printStackTrace();
					Log.i(tag, "failed");

				}
			}
		});

	}



	/**
	 * The array is sized by File.length(); a missing file has length 0, so the result is an empty
	 * array and the exception is only printed.
	 */
	private byte[] getByteFromFile(String filePath)
	{
		File file = new File(filePath);
		byte[] bytes = new byte[(int) file.length()];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Strings default to blank and numbers to zero, except status "RoastBean" and flavor "Flavor";
	 * the record starts as not uploaded.
	 */
	private void initBeanStash(BeanStash beanStash) {
		beanStash.setFarmName("");
		beanStash.setSmallPhoto("");
		beanStash.setPhoto("");
		beanStash.setRate(0.0F);
		beanStash.setStatus("RoastBean");
		beanStash.setFlavor("Flavor");
		beanStash.setVariety("");
		beanStash.setCountry("");
		beanStash.setRegion("");
		beanStash.setGreenNote("");

		beanStash.setBeanName("");
		beanStash.setRoastery("");
		beanStash.setRoastName("");
		beanStash.setRoastDate("");
		beanStash.setRoaster("");
		beanStash.setRoastOrigin("");
		beanStash.setRoasting("");
		beanStash.setNote("");
		beanStash.setIf_init_uploaded(false);

		beanStash.setGreenPrice(0.0);
		beanStash.setGreenWeight(0.0);
		beanStash.setPrice(0.0);
		beanStash.setWeight(0.0);
	}


}
