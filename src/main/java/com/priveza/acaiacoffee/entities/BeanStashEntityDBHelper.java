/*
 * Turns queued bean stash log rows into blocking Parse calls. For one uuid,
 * process_beanstash_log_entity takes the newest row, fills a blank user id and acts on its
 * operation. CREATE uploads a new beanStash object with its photos. UPDATE uploads a new object
 * while a CREATE row is still queued, and otherwise overwrites the remote object if the log is
 * newer. DELETE removes the remote object and records the deletion. getUniqueBeanstashUUIDs
 * supplies the uuids to process, and generateBeanstashLog builds rows from entities.
 */
package com.priveza.acaiacoffee.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.priveza.acaiacoffee.datasync.privezaDataEntityConverter;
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

public class BeanStashEntityDBHelper {
    public static final String tag = "BeanStashEntityDBHelper";

    /**
     * Returns the first entity whose beanname matches, or null when none matches. When there are
     * several matches, the first one Sugar returns wins.
     */
    public static BeanStashEntity getBeanstashEntityByBeanName(String name){
        List<BeanStashEntity> entities = BeanStashEntity.find(BeanStashEntity.class, "beanname=?", name);
        if(entities.size() == 0){
            return null;
        }else{
            return entities.get(0);
        }
    }

    public static void process_beanstash_log_entity(String uuid, Context context) throws Exception
    {
        // Only the newest row per uuid is handled in a call; older rows for the same uuid stay
        // queued unless a branch deletes them.
        BeanStashEntityDBLog beanStashEntityDBLog = getNewsetLogByUUID(uuid);
        if (beanStashEntityDBLog != null) {
            Log.i(tag, "Got newest log " + uuid + " " + beanStashEntityDBLog.lastlocalupdated + " operation=" + beanStashEntityDBLog.operation);
            // a blank user id is filled in from the current account, if there is one
            if (beanStashEntityDBLog.userid.equals("")) {
                // With no signed-in account either, the row is left untouched for a later pass.
                if (GlobalSettings.getAccount(context).first.equals("")) {
                    return;
                } else {
                    beanStashEntityDBLog.userid = GlobalSettings.getAccount(context).first;
                    // Saving the filled id keeps the row consistent with the remote lookups, which
                    // filter on the account id.
                    beanStashEntityDBLog.save();
                }
            }

            if (beanStashEntityDBLog.operation.equals("CREATE")) {
                uploadNewBeanstashToParse(beanStashEntityDBLog, context);
            } else if (beanStashEntityDBLog.operation.equals("UPDATE")) {
                // Example: queued rows CREATE at 10:00 and UPDATE at 10:05 for one uuid. The
                // newest row is the UPDATE, but because the CREATE row is still queued, the UPDATE
                // is uploaded as a new object.
                if (if_beanstash_need_to_be_created(uuid)) {
                    uploadNewBeanstashToParse(beanStashEntityDBLog, context);
                } else {
                    uploadUpdatedBeanstasToParse(beanStashEntityDBLog, context);
                }
            } else if (beanStashEntityDBLog.operation.equals("DELETE")) {
                // need to do three things:
                // 1. delete remote object
                // 2. delete log
                // 3. add delete record

                try {
                    // The log row is deleted and the delete record is added only after the remote
                    // delete returns. Any exception is swallowed and skips the remaining steps, so
                    // a failed remote delete leaves the row queued.
                    deleteBeanstashParse(beanStashEntityDBLog.uuid, beanStashEntityDBLog.userid);
                    beanStashEntityDBLog.delete();
                    DeleteRecordHelper.addDeleteRecord(beanStashEntityDBLog.uuid);
                } catch (Exception exx) {

                }
            }
        }
    }

    /**
     * Deletes only the first object that matches both uuid and userid. With no match it does
     * nothing but still logs the uuid as deleted.
     */
    public static void deleteBeanstashParse(String uuid , String userid) throws Exception{
        Log.i(tag,"Deleting beanstash...");
        ParseQuery<ParseObject> parseQuery= ParseQuery.getQuery("beanStash");
        parseQuery.whereEqualTo("uuid",uuid);
        parseQuery.whereEqualTo("userId", userid);
        List<ParseObject> parseObjectList = parseQuery.find();
        if (parseObjectList.size() != 0)
        {
            parseObjectList.get(0).delete();
        }
        Log.i(tag,"Deleted beanstash..." + uuid );
    }

    /**
     * Returns true only when a remote object exists and lastlocalupdated is strictly after its
     * updatedAt. Equal times or a missing remote object give false, and the caller then discards
     * the log.
     */
    private static Boolean check_if_newer_than_existing_parse_object(BeanStashEntityDBLog beanStashEntityDBLog, Context context) throws ParseException {

        ParseQuery<ParseObject> query= ParseQuery.getQuery("beanStash");
        query.whereEqualTo("uuid",beanStashEntityDBLog.uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);
        List<ParseObject> parseObjectList = query.find();
        if (parseObjectList.size() != 0)
        {
            ParseObject po = parseObjectList.get(0);
            if (beanStashEntityDBLog.lastlocalupdated.after(po.getUpdatedAt()))
            {
                return true;
            }
            else
                return false;
        }
        else
            return false;

    }

    private static void uploadUpdatedBeanstasToParse(BeanStashEntityDBLog beanstashentityLog, Context context) throws ParseException, IOException {

        // verify if its newer...
        if (check_if_newer_than_existing_parse_object(beanstashentityLog, context))
        {
            Log.i(tag, "Is newest record!");
            // A second query. It yields null unless exactly one remote object matches; in that
            // case nothing is uploaded and the log row stays queued.
            ParseObject existingObject= getExistingParseObject(beanstashentityLog.uuid, context);
            if (existingObject != null)
            {
                ParseObject bsEntity = privezaDataEntityConverter.convertBeanstashSugarToExistingParse(beanstashentityLog, existingObject);
                if (bsEntity != null)
                {
                    // if the photo differs from the remote one, re-save it
                    if (bsEntity.containsKey("photo"))
                    {
                        if (!beanstashentityLog.photo.equals(bsEntity.getString("photo")))
                        {
                            savePhotosToParse(beanstashentityLog, bsEntity);
                        }
                    }
                    else {
                        if (!beanstashentityLog.photo.equals("")){
                            savePhotosToParse(beanstashentityLog, bsEntity);
                        }

                    }
                    // The save comes after the photo uploads, so the object points at ParseFiles
                    // that are already stored.
                    bsEntity.save();
                    Log.i(tag, "Updated an beanstash to parse!" + beanstashentityLog.uuid);
                    // The row is removed only after a successful save, because a thrown exception
                    // skips this line.
                    beanstashentityLog.delete();

                }
            }
        }
        else
        {
            Log.i(tag, "Remote object is newer!");
            // The local change is dropped without upload when the remote copy is as new or newer,
            // or when no remote copy exists.
            beanstashentityLog.delete();
        }
    }

    private static ParseObject getExistingParseObject(String uuid, Context context) throws ParseException
    {
        ParseQuery<ParseObject> query= ParseQuery.getQuery("beanStash");
        query.whereEqualTo("uuid",uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);
        List<ParseObject> parseObjectList = query.find();
        if (parseObjectList.size() == 1)
        {
            return parseObjectList.get(0);
        }
        else
            return null;
    }

    /**
     * True when any CREATE row for the uuid is still queued, so the UPDATE is sent as a new
     * object.
     */
    private static Boolean if_beanstash_need_to_be_created(String uuid)
    {
        String tableName = BeanStashEntityDBLog.getTableName(BeanStashEntityDBLog.class);
        List<BeanStashEntityDBLog> beanstashlogs = BeanStashEntityDBLog.findWithQuery(BeanStashEntityDBLog.class,
                "select * from " + tableName + " where uuid=? and operation=?", uuid, "CREATE");
        if (beanstashlogs == null)
            return false;
        else if (beanstashlogs.size() > 0)
            return  true;
        return false;
    }


    private static void uploadNewBeanstashToParse(BeanStashEntityDBLog b, Context context) throws Exception {
        Log.i(tag, "Uploading new beanstash to parse..." + b.getId());
        ParseObject bsEntity = privezaDataEntityConverter.convertBeanstashSugarToParse(b);

        // The whole upload is skipped if an object with this uuid already exists for the account,
        // so processing a CREATE again does not duplicate it.
        if (!check_if_parse_object_already_exist(context, b.uuid))
        {
            savePhotosToParse(b, bsEntity);

            // Checked again after the photo uploads, which take network time, so an object that
            // appeared in the meantime is not saved a second time.
            if (!check_if_parse_object_already_exist(context,b.uuid))
                bsEntity.save();
            Log.i(tag, "Saved photo file ok");
            Log.i(tag, "Done Saving " + b.uuid + " to parse");
        }
        else
        {
            Log.i(tag, "Already exise" + b.uuid);
        }
        // The log row is deleted whether the object was saved or already existed; an exception
        // above keeps it.
        b.delete();
    }


    /**
     * Uploads each local image as a ParseFile and puts it under photo or smallPhoto. A photo that
     * is blank, contains http or equals the default "photo" is skipped. A smallPhoto that is blank
     * or contains http is skipped, as is any path with no file.
     */
    private static void savePhotosToParse(BeanStashEntityDBLog bean, ParseObject bsEntity) throws ParseException {
        Log.i(tag, "Saving photos...");
        if (!bean.photo.equals("") && !bean.photo.equals("photo") && (!bean.photo.contains("http"))) {

            Log.i(tag, "Saving photos..." + bean.photo);
            File file = new File(bean.photo);
            if (file.exists()) {
                byte[] filebyte= read(file);
                ParseFile parseFile = new ParseFile(filebyte);
                parseFile.save();
                bsEntity.put("photo", parseFile);
            }
        }

        if (!bean.smallPhoto.equals("") && (!bean.smallPhoto.contains("http"))) {
            Log.i(tag, "Saving photos... small" + bean.smallPhoto);
            File file = new File(bean.smallPhoto);
            if (file.exists()) {
                byte[] filebyte= read(file);
                ParseFile parseFile = new ParseFile(filebyte);
                parseFile.save();
                bsEntity.put("smallPhoto", parseFile);
            }
        }
    }

    /**
     * Returns null when zero entities, or more than one, have the uuid.
     */
    public static  BeanStashEntity getBeanStashEntityByUUID(final String uuidstring){
        List<BeanStashEntity> entities = BeanStashEntity.find(BeanStashEntity.class, "uuid=?", uuidstring);
        if(entities.size() == 1){
            return entities.get(0);
        }else{
            return null;
        }
    }


    /**
     * True when at least one remote beanStash object has this uuid and the current account's
     * userId.
     */
    private static Boolean check_if_parse_object_already_exist(Context context, String uuid) throws ParseException {
        ParseQuery<ParseObject>query=ParseQuery.getQuery("beanStash");
        query.whereEqualTo("uuid",uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);
        List<ParseObject> po= query.find();
        if (po.size()!=0)
        {
// beanstash is already uploaded
            return true;
        }
        else
        {
            return false;
        }
    }

    private static BeanStashEntityDBLog getNewsetLogByUUID(String uuid) {
        String tableName = BeanStashEntityDBLog.getTableName(BeanStashEntityDBLog.class);
        // Sorted newest first by lastlocalupdated, so index 0 is the latest change; the method
        // returns null when the uuid has no rows.
        List<BeanStashEntityDBLog> beanstasentitylogs = BeanStashEntityDBLog.findWithQuery(BeanStashEntityDBLog.class,
                "select * from " + tableName + " where uuid=? order by lastlocalupdated desc", uuid);
        if (beanstasentitylogs.size() > 0) {
            return beanstasentitylogs.get(0);
        }
        return null;
    }


    /**
     * Lists each uuid that has queued log rows once, in first-seen order. For example, rows A, B,
     * A give [A, B].
     */
    public static  ArrayList<String> getUniqueBeanstashUUIDs(){
        final ArrayList<String> uuids =new ArrayList<>();
        List<BeanStashEntityDBLog> beanstasentitylogs = BeanStashEntityDBLog.listAll(BeanStashEntityDBLog.class);
        if (beanstasentitylogs.size() == 0)
        {
            return uuids;
        }
        for (int i=0; i != beanstasentitylogs.size(); i++)
        {
            String uuid = beanstasentitylogs.get(i).uuid;
            if (!uuids.contains(uuid))
            {
                uuids.add(uuid);
            }
        }

        return uuids;
    }

    /**
     * Copies all 29 fields, including operation and lastlocalupdated, into a new log row and
     * returns it unsaved.
     */
    public static BeanStashEntityDBLog generateBeanstashLog(BeanStashEntity b)
    {
        BeanStashEntityDBLog bsl = new BeanStashEntityDBLog();
        bsl.beanname = b.beanname;
        bsl.country = b.country;
        bsl.farmName = b.farmName;
        bsl.flavor = b.flavor;
        bsl.flavorColor = b.flavorColor;
        bsl.greenNote = b.greenNote;
        bsl.greenPrice = b.greenPrice;
        bsl.greenWeight = b.greenWeight;
        bsl.lastlocalupdated = b.lastlocalupdated;
        bsl.note = b.note;
        bsl.operation = b.operation;
        bsl.photo = b.photo;
        bsl.price = b.price;
        bsl.rate = b.rate;
        bsl.region = b.region;
        bsl.roastDate = b.roastDate;
        bsl.roastery = b.roastery;
        bsl.roasting = b.roasting;
        bsl.roastName = b.roastName;
        bsl.roastOrigin = b.roastOrigin;
        bsl.shareTime = b.shareTime;
        bsl.smallPhoto = b.smallPhoto;
        bsl.status = b.status;
        bsl.time = b.time;
        bsl.userid = b.userid;
        bsl.useWeight = b.useWeight;
        bsl.uuid = b.uuid;
        bsl.variety = b.variety;
        bsl.weight = b.weight;
        return bsl;
    }

    /**
     * Decodes the image and re-encodes it as JPEG at quality 100, so the uploaded bytes are JPEG
     * whatever the source format was.
     */
    public static byte[] read(File file) {

        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;

    }
}
