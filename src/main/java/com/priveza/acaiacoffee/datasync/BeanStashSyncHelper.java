/*
 * Downloads the signed-in user's bean stash records from Parse and inserts the ones not yet
 * present locally. syncDownBeanStash fetches every matching remote object in pages. For each one,
 * it skips the object if its uuid has a local delete record, inserts a converted entity if no
 * local row has that uuid, and leaves existing rows unchanged. Conversion fills missing fields
 * with defaults, stores photo links with the remote header, posts an UpdateListEvent, saves the
 * entity and queues a photo download job. Any exception stops the loop and propagates to the
 * caller.
 */
package com.priveza.acaiacoffee.datasync;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.DeleteRecordHelper;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeanStashSyncHelper {

	final static public String tag="BeanstashSyncHelper";

	public static void syncDownBeanStash( Context context ) throws Exception {

		// The first element of the stored account is used as the userId that remote rows are
		// filtered on.
		String usrtoken = GlobalSettings.getAccount(context).first;

		//sync down beanstash
		List<ParseObject> beanstashObject = getAllBeanStashObjects( usrtoken );
		Log.i(tag , "Getting user's remote beanstash parse objects..."+String.valueOf(beanstashObject.size()) );
		downloadBeanstashs( beanstashObject , context );

	}

	private static void downloadBeanstashs(List<ParseObject> beanstashs , Context context) throws Exception
	{
		for(int i=0;i!=beanstashs.size();i++)
		{
			downloadBeanstash(beanstashs.get(i),context);
			Log.i(tag, "Downloaded beanstash!!");
		}
	}

	private static void downloadBeanstash( ParseObject parseobject , Context context ) throws Exception
	{
		//if parse object not exist in normal db , just add it into sugar db
		//objects deleted locally are skipped
		BeanStashEntity beanstash = BeanStashEntityDBHelper.getBeanStashEntityByUUID(parseobject.getString("uuid"));

		// The delete check runs before either branch, so a record deleted locally is never
		// recreated, even when no local row exists.
		if( DeleteRecordHelper.getDeleteEntityByUUID(parseobject.getString("uuid")) != null ) {
			return;
		}

		if(beanstash==null) {
			saveBeanstashParseObjectToSugar(parseobject, true, context);
		}else{
			saveBeanstashParseObjectToSugar(parseobject, false, context);
		}

	}

	/**
	 * Only the create_new case does anything. A false flag leaves the existing local row as it is,
	 * so remote changes to records already stored are not applied.
	 */
	private static void saveBeanstashParseObjectToSugar(ParseObject object , Boolean create_new , Context context) throws Exception {

		if(create_new)
		{
			// doesn't exist , downlaod
			Log.i(tag, "Creating a new beanstash for remote...");
			convertParseObectToSugar( object , context );
		}
	}

	private static void convertParseObectToSugar(ParseObject object , Context context) throws Exception {
		final String uuid = object.getString( "uuid" );
		BeanStashEntity beanstash = new BeanStashEntity();
		Log.i(tag, "Converting... "+object.getObjectId() );

		beanstash.beanname = "";
		if( object.containsKey( "beanName" ) ) {
			beanstash.beanname = object.getString("beanName");
		}

		beanstash.country = "";
		if( object.containsKey( "country" ) ) {
			beanstash.country = object.getString("country");
		}

		beanstash.operation = "DOWNLOAD";

		beanstash.farmName = "";
		if( object.containsKey( "farmName" ) ) {
			beanstash.farmName = object.getString("farmName");
		}

		beanstash.flavor = "";
		if( object.containsKey( "flavor" ) ) {
			beanstash.flavor = object.getString("flavor");
		}

		beanstash.flavorColor = "";

		beanstash.greenNote = "";
		if( object.containsKey( "greenNote" ) ) {
			beanstash.greenNote = object.getString("greenNote");
		}

		beanstash.greenPrice = 0.0;
		if( object.containsKey( "greenPrice" ) ) {
			beanstash.greenPrice = object.getDouble("greenPrice");
		}

		beanstash.greenWeight = 0.0;
		if( object.containsKey( "greenWeight" ) ) {
			beanstash.greenWeight = object.getDouble("greenWeight");
		}

		// lastlocalupdated is set to the moment of conversion, not to a remote timestamp.
		beanstash.lastlocalupdated = new Date();

		beanstash.note = "";
		if( object.containsKey( "note" ) ) {
			beanstash.note = object.getString("note");
		}

		beanstash.price = 0.0;
		if( object.containsKey( "price" ) ) {
			beanstash.price = object.getDouble("price");
		}

		// rate, uuid, userId and status are read without a containsKey check, unlike the optional
		// fields around them.
		beanstash.rate = object.getInt("rate");

		beanstash.region = "";
		if( object.containsKey( "region" ) ) {
			beanstash.region = object.getString("region");
		}

		// Missing dates get the helper's placeholder date, except time, which defaults to now.
		beanstash.roastDate = DateDatHelper.getDummyDate();
		if( object.containsKey( "roastDate" ) ) {
			beanstash.roastDate = object.getDate("roastDate");
		}

		// roastery is the one string field given no empty default, so it keeps the entity's
		// initial value when the key is absent.
		if( object.containsKey( "roastery" ) ) {
			beanstash.roastery = object.getString("roastery");
		}

		beanstash.roasting = "";
		if( object.containsKey( "roasting" ) ) {
			beanstash.roasting = object.getString("roasting");
		}

		beanstash.roastName = "";
		if( object.containsKey( "roastName" ) ) {
			beanstash.roastName = object.getString("roastName");
		}

		beanstash.roastOrigin = "";
		if( object.containsKey( "roastOrigin" ) ) {
			beanstash.roastOrigin = object.getString("roastOrigin");
		}

		if( object.containsKey( "shareTime" ) ) {
			beanstash.shareTime = object.getDate("shareTime");
		} else {
			beanstash.shareTime = DateDatHelper.getDummyDate();
		}

		beanstash.useWeight = 0.0;

		beanstash.uuid = object.getString( "uuid");

		beanstash.userid = object.getString( "userId" );

		beanstash.time = new Date();
		if( object.containsKey( "time" ) ) {
			beanstash.time = object.getDate("time");
		}

		beanstash.variety = "";
		if( object.containsKey( "variety" ) ) {
			beanstash.variety = object.getString("variety");
		}

		beanstash.status = object.getString("status");

		beanstash.weight = 0.0;
		if( object.containsKey( "weight" ) ) {
			beanstash.weight  = object.getDouble("weight");
		}

		//insert photos and thumbnails
		// first insert remote image link into beanstash object
		ParseFile photo = object.getParseFile( "photo" );
		String photourl = "";
		beanstash.photo = "";
		beanstash.smallPhoto = "";

		// The photo fields keep the marked link, such as "REMOTE#" followed by the file URL, while
		// the plain URLs are kept for the download job. A missing file leaves both empty.
		if( photo != null ) {
			photourl = photo.getUrl();
			beanstash.photo = ImageAdapter.add_remote_header() + photo.getUrl() ;
		}

		ParseFile thumbnail = object.getParseFile( "smallPhoto" );
		String smallphotourl = "";

		if( thumbnail != null ) {
			smallphotourl = thumbnail.getUrl();
			beanstash.smallPhoto = ImageAdapter.add_remote_header() + thumbnail.getUrl() ; }

		// The event is posted before the row is saved, so listeners that refresh at once may not
		// yet see this record.
		EventBus.getDefault().post(new UpdateListEvent());

		// check again ..
		if( BeanStashEntityDBHelper.getBeanStashEntityByUUID( uuid ) == null ) {
			beanstash.save();
		}

		Log.i(tag, "Converted beanstash parse to sugar");

		// try to download photo into local beanstash
		PhotoDownloadHelper.addPhotoJob(
				privezaDatatype.beanstash,
				beanstash.getId(),
				beanstash.uuid,
				photourl,
				smallphotourl);

	}

	@SuppressWarnings("deprecation")
	private static List<ParseObject> getAllBeanStashObjects( final String usrtoken ) throws ParseException {


		List<ParseObject> allbeanstash = new ArrayList<ParseObject>();

		// Pages of 1000 are requested by advancing the skip offset until a page comes back short.
		// With 2500 rows, the queries skip 0, 1000 and 2000, and the third returns 500. With
		// exactly 2000 rows, a third query returns 0 rows and ends the loop.
		int offset = 0 ;
		while(true)
		{
			ParseQuery query = new ParseQuery("beanStash");
			query.setLimit(1000);
			query.setSkip(offset);
			query.whereEqualTo("userId" , usrtoken);
			List<ParseObject> result = query.find();

			allbeanstash.addAll(result);

			if(result.size()!=1000)
			{
				break;
			}
			offset+=1000;
		}

		return allbeanstash;
	}



}
