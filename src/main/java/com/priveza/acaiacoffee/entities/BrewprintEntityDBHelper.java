/*
 * Queues brewprint changes as log rows and pushes them to the Parse "brewprint" class. generateLog
 * saves a snapshot of an entity as a BrewprintEntityDBLog. process_brewprint_log_entity later
 * takes the newest log for a uuid, by lastlocalupdated, and fills in the signed-in user id when it
 * is blank. It then dispatches on the log's operation to create, update or delete the remote
 * object. Uploads first save the weight CSV and local photos as ParseFile objects and then the
 * object itself, and the handled log is deleted once the path succeeds. The Parse calls used are
 * the blocking find, save and delete, so callers must run these methods off the UI thread.
 */
package com.priveza.acaiacoffee.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.priveza.acaiacoffee.datasync.privezaDataEntityConverter;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrewprintEntityDBHelper {
    public static final String tag = "BrewprintEntityDBHelper";

    /**
     * Returns the row only when exactly one matches, so zero matches and duplicate rows for a uuid
     * both give null.
     */
    public static BrewprintEntity getBrewprintEntityByUUID(String uuid){
        List<BrewprintEntity> records = BrewprintEntity.find(BrewprintEntity.class, "uuid=?",uuid);
        if (records.size() ==1){
            return records.get(0);
        }else {
            return null;
        }
    }

    /**
     * Loads every row only to count them, so the cost grows with the table.
     */
    public static int getBrewingEntityDBCound(){
        return BrewprintEntity.listAll(BrewprintEntity.class).size();
    }

    /**
     * Each call adds one more pending log, because the row is saved at once. Several calls for the
     * same uuid leave several logs, and processing acts only on the newest of them.
     */
    public static BrewprintEntityDBLog generateLog(BrewprintEntity brewprintEntity){
        BrewprintEntityDBLog log = new BrewprintEntityDBLog();

        log.uuid = brewprintEntity.uuid;
        log.beanweight = brewprintEntity.beanweight;
        log.waterweight = brewprintEntity.waterweight;
        log.ratio = brewprintEntity.ratio;
        log.totaltime = brewprintEntity.totaltime;
        log.temp = brewprintEntity.temp;
        log.grind = brewprintEntity.grind;
        log.avgflowrate = brewprintEntity.avgflowrate;
        log.skip = brewprintEntity.skip;
        log.fileweightcsv = brewprintEntity.fileweightcsv;
        log.photo = brewprintEntity.photo;
        log.smallphoto = brewprintEntity.smallphoto;
        log.graphphoto = brewprintEntity.graphphoto;
        log.method = brewprintEntity.method;
        log.beanstashuuid = brewprintEntity.beanstashuuid;
        log.beanmame = brewprintEntity.beanmame;
        log.location = brewprintEntity.location;
        log.note = brewprintEntity.note;
        log.starttime = brewprintEntity.starttime;
        log.sharetime = brewprintEntity.sharetime;
        log.lastlocalupdated = brewprintEntity.lastlocalupdated;
        log.ifdelete = brewprintEntity.ifdelete;
        log.userid = brewprintEntity.userid;
        log.operation = brewprintEntity.operation;
        log.rating = brewprintEntity.rating;
        //save
        log.save();
        Log.i(tag,"Saved brewprint entity log!");

        return log;
    }

    /**
     * Removes every log for the uuid, not only the newest one, one row at a time.
     */
    public static void delete_finished_logs(String uuid){
        String query_sql = "uuid=?";
        List<BrewprintEntityDBLog> all_log = BrewprintEntityDBLog.find(BrewprintEntityDBLog.class, query_sql, uuid);

        Log.i(tag,"Delete logs"+String.valueOf(all_log.size()));
        for (int i=0; i!=all_log.size();i++){
            BrewprintEntityDBLog log = all_log.get(i);
            log.delete();
        }
    }

    /**
     * Keeps the first-seen order of uuids. For example, logs a, b, a give [a, b]. The contains
     * check on an ArrayList makes this quadratic in the number of logs.
     */
    public static ArrayList<String> getUniqueBrewprintUUIDs(){
        ArrayList<String> to_return = new ArrayList<>();

        List<BrewprintEntityDBLog> all_logs = BrewprintEntityDBLog.listAll(BrewprintEntityDBLog.class);

        if (all_logs.size() == 0){
            return to_return;
        }

        for (int i=0; i!= all_logs.size();i++){
            BrewprintEntityDBLog log = all_logs.get(i);
            if (!to_return.contains(log.uuid)){
                to_return.add(log.uuid);
            }
        }

        return to_return;
    }

    private static BrewprintEntityDBLog getNewsetLogByUUID(String uuid){
        // The table name comes from the log class passed in, even though the static call is made
        // through BrewprintEntity.
        String tableName = BrewprintEntity.getTableName(BrewprintEntityDBLog.class);
        // Newest first, so get(0) is the latest change. When two logs share a timestamp, their
        // order is not fixed.
        String query_sql = "select * from "+tableName+" where uuid=? order by lastlocalupdated desc";

        List<BrewprintEntityDBLog> all_logs = BrewprintEntityDBLog.findWithQuery(BrewprintEntityDBLog.class,
                query_sql,uuid);

        if (all_logs.size()>0){
            return all_logs.get(0);
        }else {
            return null;
        }
    }

    /**
     * Exceptions from the create and update paths propagate to the caller. The delete path catches
     * its own.
     */
    public static void process_brewprint_log_entity(String uuid, Context context) throws ParseException, IOException {
        Log.i(tag,"Processing brewprint..."+uuid);

        //use the newest log to operate at server
        BrewprintEntityDBLog newsetLog = getNewsetLogByUUID(uuid);
        if (newsetLog != null){
            Log.i(tag, "Got newest log "+uuid+" "+newsetLog.lastlocalupdated + " operation=" + newsetLog.operation);

            if (newsetLog.userid.equals("")){
                //empty userid: the log was created while not logged in
                if (GlobalSettings.getAccount(context).first.equals("")){
                    //not login
                    Log.i(tag,"Data created but not logged in");
                    // Returning here keeps the log, so a later run after sign-in can claim it.
                    return;
                }else {
                    //logged in
                    Log.i(tag,"Data created ,logged in:"+GlobalSettings.getAccount(context).first);
                    // Only the newest log is stamped with the account. Older logs for the same
                    // uuid keep their empty user id.
                    newsetLog.userid = GlobalSettings.getAccount(context).first;
                    newsetLog.save();
                }
            }
            Log.i(tag,"brewprint user id="+newsetLog.userid);
            // Reloads the row that was just saved, so the dispatch below works on the stored
            // values.
            newsetLog = getNewsetLogByUUID(uuid);
                // Any other operation, such as DOWNLOAD, matches no branch and leaves the log in
                // place.
                if (newsetLog.operation.equals(OperationHelper.create)) {
                    //create
                    Log.i(tag,"upload new brewprint");
                    uploadNewBrewprintToParse(newsetLog, context);

                } else if (newsetLog.operation.equals(OperationHelper.update)) {
                    //update
                    //a pending create record means the brewprint still has to be created

                    if (if_brewprintentity_need_to_be_created(uuid)){
                        uploadNewBrewprintToParse(newsetLog, context);
                    }else {
                        //if not
                        //check if newest
                        Log.i(tag,"Updating to parse...");
                        uploadUpdatedBrewprintToParse(newsetLog, context);

                    }

                } else if (newsetLog.operation.equals(OperationHelper.delete)) {
                    //delete
                    try {
                        // The remote delete runs first. If it throws, the steps below are skipped
                        // and the log stays pending. A missing remote object does not throw, so
                        // the log is still removed.
                        deleteBrewprintParse(newsetLog.uuid, newsetLog.userid);
                        newsetLog.delete();
                        // Only the newest log is deleted here. Other logs for the uuid remain
                        // until they are handled.
                        DeleteRecordHelper.addDeleteRecord(newsetLog.uuid);
                    } catch (Exception e) {

                    }
                }
        }


    }

    /**
     * Matches on both uuid and userId and deletes only the first match. Finding nothing is logged
     * and is not an error.
     */
    public static void deleteBrewprintParse(String uuid, String userid) throws Exception {
        Log.i(tag,"Deleting...");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid", uuid);
        query.whereEqualTo("userId",userid);

        List<ParseObject> list = query.find();
        if (list.size() == 0){
            //not exist
            Log.i(tag,"No beanstash to delete!");
        }else {
            list.get(0).delete();
            Log.i(tag,"Delete success:"+uuid);
        }
    }

    /**
     * A path is uploaded only when it is non-empty, holds no "http" (so it is not already remote)
     * and exists on disk. It is re-encoded by read and saved as a ParseFile before being put on
     * the object. The object itself is not saved here.
     */
    private static void savePhotosToParse(BrewprintEntityDBLog brewprintEntityLog, ParseObject object) throws ParseException {
        //photo
        Log.i(tag,"Saving photos...");
        File photo = new File(brewprintEntityLog.photo);
        if (!brewprintEntityLog.photo.equals("") && !brewprintEntityLog.photo.contains("http") && photo.exists()){
            byte[] data = BrewprintEntityDBHelper.read(photo);
            ParseFile file = new ParseFile(data);
            file.save();
            object.put("photo",file);
        }
        File smallPhoto = new File(brewprintEntityLog.smallphoto);
        if (!brewprintEntityLog.smallphoto.equals("") && !brewprintEntityLog.smallphoto.contains("http") && smallPhoto.exists()) {
            byte[] data = BrewprintEntityDBHelper.read(smallPhoto);
            ParseFile file = new ParseFile(data);
            file.save();
            object.put("smallPhoto",file);
        }
        File graphPhoto = new File(brewprintEntityLog.graphphoto);
        if (!brewprintEntityLog.graphphoto.equals("") && !brewprintEntityLog.graphphoto.contains("http") && graphPhoto.exists()) {
            byte[] data = BrewprintEntityDBHelper.read(graphPhoto);
            ParseFile file = new ParseFile(data);
            file.save();
            object.put("graphPhoto",file);
        }
        Log.i(tag,"Done Saving photos...");
    }

    /**
     * True when any log row for the uuid has operation CREATE.
     */
    private static Boolean if_brewprintentity_need_to_be_created(String uuid){
        //check if a local create record exists for the uuid

        String query_sql = "select * from "+ BrewprintEntity.getTableName(BrewprintEntityDBLog.class) +" where uuid=? and operation=?";
        List<BrewprintEntityDBLog> results = BrewprintEntityDBLog.findWithQuery(BrewprintEntityDBLog.class,query_sql,uuid,OperationHelper.create);
        // A null result is treated as having no pending create.
        if (results == null){
            //error
            return false;
        }

        if (results.size()>0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Reads rows of the BrewprintEntity table, newest first, mapped as logs, and compares newLog
     * with the second-newest row. For example, rows at 10:05 and 10:00 with newLog at 10:03 give
     * true, because 10:03 is after 10:00. Fewer than two rows also give true.
     */
    public static Boolean if_newest_brewprint_record(BrewprintEntityDBLog newLog){
        //get all records ordered by last modified date
        String query_sql = "select * from "+BrewprintEntity.getTableName(BrewprintEntity.class)+ " order by lastlocalupdated desc";
        List<BrewprintEntityDBLog> result_list = BrewprintEntityDBLog.findWithQuery(BrewprintEntityDBLog.class,query_sql);

        if (result_list.size() <= 1){
            //none or only one
            return true;
        }
        else
        if (result_list.size() > 1){
            BrewprintEntityDBLog last2ndRecord = result_list.get(1);
            if (newLog.lastlocalupdated.after(last2ndRecord.lastlocalupdated)) {
                return true;
            }else{
                return false;
            }
        }else {
            //unreachable
            return true;
        }
    }

    /**
     * The output is always JPEG at quality 100, whatever the source format, so the uploaded bytes
     * are re-encoded rather than the file's own bytes. The whole image is held in memory.
     */
    public static byte[] read (File file){
        Bitmap bm = BitmapFactory.decodeFile(file.getPath());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * True when at least one remote brewprint has this uuid and the current account's user id.
     */
    private static Boolean check_if_parse_object_already_exist(Context context, String uuid) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid",uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);
        List<ParseObject> list = query.find();
        if (list.size() == 0){
            return false;
        }else {
            return true;
        }
    }

    /**
     * No remote object gives false. Otherwise the local time must be strictly after the first
     * match's updatedAt. For example, local 12:00:05 against remote 12:00:00 gives true, and equal
     * times give false.
     */
    private static Boolean check_if_newer_than_existing_parse_object(BrewprintEntityDBLog log, Context context) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid", log.uuid);
        query.whereEqualTo("userId",GlobalSettings.getAccount(context).first);
        List<ParseObject> list = query.find();
        if (list.size() == 0){
            return false;
        }else{
            ParseObject parse_one = list.get(0);
            Log.i(tag,"Local last updated="+String.valueOf(log.lastlocalupdated));
            Log.i(tag,"Remote last updated="+String.valueOf(parse_one.getUpdatedAt()));
            if (log.lastlocalupdated.after(parse_one.getUpdatedAt())) {
                return true;
            }else {
                return false;
            }
        }
    }

    private static void uploadNewBrewprintToParse(BrewprintEntityDBLog log, Context context) throws ParseException, IOException {
        Log.i(tag,"Uploading new brewprint to parse..."+String.valueOf(log.getId()));
        ParseObject brewprintParseObject= privezaDataEntityConverter.convertBrewprintSugarToParse(log);

        //(2)csv
        BrewingToolFileHelper brewingToolFileHelper = new BrewingToolFileHelper(context);
        brewingToolFileHelper.init_file_read(log.fileweightcsv);
        // The CSV file is named by fileweightcsv and read through BrewingToolFileHelper as text,
        // then converted into raw weight text and skip data.
        String weight_bytes = brewingToolFileHelper.readDataAsString();

        //convert
        ConvertedBrewprintData convertedBrewprintData = DirtyBrewprintHandler.convertToWeightXml(weight_bytes);

        // getBytes uses the platform default charset.
        ParseFile weight_file = new ParseFile("file",convertedBrewprintData.rawFileWeight.getBytes());
        weight_file.save();
        brewprintParseObject.put(BrewprintParseObjectHelper.skip,convertedBrewprintData.skipData);
        brewprintParseObject.put(BrewprintParseObjectHelper.fileWeightCSV,weight_file);
        Log.i(tag,"Saved brewprint file ok");

        // The weight file has already been saved by this point, so it is uploaded even when the
        // remote object already exists.
        if (!check_if_parse_object_already_exist(context,log.uuid)) {
            //(3)photo
            savePhotosToParse(log, brewprintParseObject);
        }
        //(4)upload
        if (!check_if_parse_object_already_exist(context,log.uuid)){
            brewprintParseObject.save();
            Log.i(tag,"Saved photo file ok");
            Log.i(tag,"Done Saving "+String.valueOf(log.getId())+" to parse");
        }else {
            Log.i(tag,"Already exise"+log.uuid);
        }
        // Runs after either a save or an "already exists" result. Any exception above leaves the
        // log in place for a retry.
        log.delete();
    }

    private static void uploadUpdatedBrewprintToParse(BrewprintEntityDBLog log, Context context) throws ParseException, IOException {
        // A missing remote object also gives false, so an update with no remote object is
        // discarded, not uploaded.
        if (check_if_newer_than_existing_parse_object(log,context)){
            //newest
            Log.i(tag,"Is newest record!");
            //get the update parse object
            ParseObject parse_object = getExistingParseObject(log.uuid, context);
            // A null object leaves the log pending.
            if (parse_object !=null){
                //only with the created record can update
                ParseObject po= privezaDataEntityConverter.convertBrewprintSugarToExistingParse(log,parse_object);
                // A null result from the converter also leaves the log pending.
                if(po !=  null){
                    // photo
                    if (po.containsKey(BrewprintParseObjectHelper.photo)) {
                        // Photos are re-uploaded when the remote photo value, read as a string,
                        // differs from the local path.
                        if (log.photo.equals(po.getString(BrewprintParseObjectHelper.photo))) {
                        } else {
                            savePhotosToParse(log,po);
                        }
                    }else{
                        // With no remote photo key, photos are uploaded when a local photo exists,
                        // or when the remote object has no graphPhoto either.
                        if (!log.photo.equals("")){
                            savePhotosToParse(log,po);
                        }else {
                            if (!po.containsKey(BrewprintParseObjectHelper.graphPhoto)){
                                savePhotosToParse(log,po);
                            }
                        }
                    }

                    //save final brewprint with photos
                    po.save();

                    Log.i(tag,"Updated an brewprint to parse!"+log.uuid);
                    log.delete();
                }

            }else {
                Log.i(tag,"parse object null!");
            }
        }else{
            //not newest
            Log.i(tag,"Remote object is newer!");
            // The remote copy is as new or newer, so this log is dropped without uploading.
            log.delete();
            Log.i(tag,"Delete unneed log!"+log.uuid);
        }
    }

    /**
     * Returns the first remote brewprint with this uuid and the current account's user id, or null
     * when there is none.
     */
    private static ParseObject getExistingParseObject(String uuid, Context context) throws ParseException {
        Log.i(tag,"Getting existing parse object"+uuid+","+GlobalSettings.getAccount(context).first);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid",uuid);
        query.whereEqualTo("userId",GlobalSettings.getAccount(context).first);

        List<ParseObject> list = query.find();
        if (list.size() == 0){
            return null;
        }else{
            return list.get(0);
        }
    }

}
