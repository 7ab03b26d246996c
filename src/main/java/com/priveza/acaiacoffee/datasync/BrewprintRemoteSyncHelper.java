/*
 * Pulls the signed-in user's brewprint records from Parse and stores those not yet present
 * locally. syncDownusersBrewprints reads the user id from the stored account.
 * getAllBrewprintObjects fetches every matching remote object page by page, and each object then
 * goes through downloadBrewprint. That step skips uuids that have a local delete record and
 * converts only uuids with no local entity. Conversion writes the weight CSV to disk, saves a new
 * local entity and queues a photo download job holding the remote image URLs, so local entities
 * that already exist are never overwritten.
 */
package com.priveza.acaiacoffee.datasync;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.DeleteRecordHelper;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.acaiacoffee.newbrewprint.DetailHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrewprintRemoteSyncHelper {
    public static final String  tag ="BrewprintRemoteSyncHelper";

    public BrewprintRemoteSyncHelper() {

    }

    /**
     * Exceptions from the query or from any single download propagate out of here, so one failing
     * object stops the objects after it in the list.
     */
    public static void syncDownusersBrewprints(Context context) throws Exception {
        // The pair holds the user id first, and that id is the value matched against the remote
        // userId field.
        Pair<String,String> userid_username = GlobalSettings.getAccount(context);
        String user_id  = userid_username.first;
        List<ParseObject> listobjects = getAllBrewprintObjects(user_id);
        Log.i(tag,"Getting user's remote parse objects..."+String.valueOf(listobjects.size()));
        downloadBrewprints(listobjects,context);
    }

    private static void downloadBrewprints(final List<ParseObject> parse_objs, final Context context) throws Exception {
        for(int i=0;i!=parse_objs.size();i++){
            downloadBrewprint(parse_objs.get(i),context);
        }
    }

    /**
     * The uuid serves both to look up a local entity and to find a delete record. A uuid with a
     * delete record is skipped even when no local copy exists, so records removed on this device
     * are not brought back.
     */
    private static void downloadBrewprint(ParseObject pbrewprint,Context context) throws Exception {
        String uuid = pbrewprint.getString("uuid");
        BrewprintEntity existing = BrewprintEntityDBHelper.getBrewprintEntityByUUID(uuid);
        //skip records that were deleted locally
        if(DeleteRecordHelper.getDeleteEntityByUUID(uuid) == null){
            if (existing == null) {
                saveBrewprintParseObjectToSugar(pbrewprint, true, context);
            } else {
                // Passing false makes saveBrewprintParseObjectToSugar do nothing, so an existing
                // local copy keeps its local values even when the remote one differs.
                saveBrewprintParseObjectToSugar(pbrewprint, false, context);
            }
        }
    }

    private static void saveBrewprintParseObjectToSugar(ParseObject pobject,Boolean new_item,Context context) throws Exception {
        //only new items are stored, existing ones are left untouched
        if(new_item){
            Log.i(tag, "Creating a new brewprintentity for remote...");
            //new item, new entity
            BrewprintEntity new_entity = new BrewprintEntity();
            // The fresh entity has no row id yet; convertParseObectToSugar fills every field and
            // saves it.
            convertParseObectToSugar(new_entity,pobject,context);
        }
    }

    /**
     * Builds and saves a local entity from one remote object; the weight CSV is written to disk
     * first, and an object without a CSV file is skipped before anything is saved.
     */
    private static void convertParseObectToSugar(BrewprintEntity brewprint_entity,ParseObject pobject,Context context) throws Exception {
        String uuid = pobject.getString("uuid");
        ParseFile file = pobject.getParseFile("fileWeightCSV");
        // Returning here saves nothing, so a remote object without a weight CSV never appears
        // locally and is fetched and skipped again on every later sync.
        if (file == null) {
            return;
        }
        byte[] file_csv = file.getData();
        DirtyBrewprintHandler handler = new DirtyBrewprintHandler();
        // The CSV bytes are written before any field is set, so if getData or the write throws, no
        // entity is saved; fileweightcsv then points at this same path.
        handler.writeRawWeightFileCSV(DetailHelper.getPathForRemoteFileWeightCSV(pobject.getString("uuid")), context, file_csv);

        brewprint_entity.fileweightcsv = DetailHelper.getPathForRemoteFileWeightCSV(pobject.getString("uuid"));
        brewprint_entity.avgflowrate = 0.0;
        brewprint_entity.beanmame = pobject.getString("beanName");
        brewprint_entity.beanstashuuid = pobject.getString("beanStashUuid");
        brewprint_entity.beanweight = pobject.getDouble("beanWeight");
        brewprint_entity.ifdelete = false;
        ParseFile graphphoto = pobject.getParseFile("graphPhoto");
        brewprint_entity.graphphoto = "";

        brewprint_entity.photo = "";
        brewprint_entity.smallphoto = "";

        // Photo fields and raw URLs stay empty unless the remote file exists, and an empty URL
        // tells processPhotoJob to skip that image.
        String rawimageurl = "";
        ParseFile photo = pobject.getParseFile("photo");
        brewprint_entity.photo = "";
        if(photo != null){
            // Until the photo job runs, the entity holds the header-prefixed remote URL;
            // processPhotoJob later replaces it with a local file path.
            brewprint_entity.photo = ImageAdapter.add_remote_header()+photo.getUrl();
            rawimageurl = photo.getUrl();
        }

        ParseFile smll_photo = pobject.getParseFile("smallPhoto");
        String smallimageurl = "";
        if(smll_photo != null) {
            brewprint_entity.smallphoto = ImageAdapter.add_remote_header() + smll_photo.getUrl();
            smallimageurl = smll_photo.getUrl();
        }

        brewprint_entity.grind = pobject.getDouble("grind");
        brewprint_entity.lastlocalupdated = new Date();
        brewprint_entity.method = pobject.getString("method");
        brewprint_entity.note = pobject.getString("note");
        brewprint_entity.operation = "";
        brewprint_entity.rating = pobject.getInt("starCount");
        brewprint_entity.ratio = pobject.getDouble("ratio");
        // A missing skip array is stored as the text of an empty JSON array, so the field holds
        // JSON text in both cases.
        brewprint_entity.skip = (pobject.getJSONArray("skip") != null)?pobject.getJSONArray("skip").toString():"[]";
        brewprint_entity.starttime = pobject.getDate("startTime");
        brewprint_entity.temp = pobject.getDouble("temp");
        brewprint_entity.totaltime = pobject.getInt("totalTime");
        brewprint_entity.userid = pobject.getString("userId");
        brewprint_entity.uuid = uuid;
        brewprint_entity.waterweight = pobject.getDouble("waterWeight");

        //default share time, replaced when the remote object has one
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyy-MM-dd");
        try {
            // The parsed value is only a default share time, and it is kept only when the remote
            // object has no shareTime key.
            brewprint_entity.sharetime = format.parse("2011-1-1");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(pobject.containsKey("shareTime"))
            brewprint_entity.sharetime = pobject.getDate("shareTime");

        //refresh
        EventBus.getDefault().post(new UpdateListEvent());
        // The photo job below needs the row id, which the entity has only once save() has run.
        brewprint_entity.save();
        //add photo job
        PhotoDownloadHelper.addPhotoJob(
                privezaDatatype.brewprint,
                brewprint_entity.getId(),
                brewprint_entity.uuid,
                rawimageurl, smallimageurl);

        Log.i(tag, "Processed brewprint!!");
    }

    /**
     * Fetches in pages of 1000, raising the skip offset by 1000 each round until a page comes back
     * short. For 2500 matching objects the queries return 1000, 1000 and 500, and the loop stops
     * after the third. For exactly 2000, a third query returns 0 and ends it. Only objects of this
     * user that have a beanName field are included.
     */
    private static List<ParseObject> getAllBrewprintObjects(String user_id) throws com.parse.ParseException {
        List<ParseObject> result = new ArrayList<ParseObject>();

        int skipcounter = 0;
        while(true){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
            query.setLimit(1000);
            query.setSkip(skipcounter);
            query.whereEqualTo("userId", user_id);
            query.whereExists("beanName");
            List<ParseObject> tmp_list = query.find();
            result.addAll(tmp_list);
            if(tmp_list.size() != 1000){
                break;
            }
            else {
                skipcounter+=1000;
            }
        }
        return result;
    }



}
