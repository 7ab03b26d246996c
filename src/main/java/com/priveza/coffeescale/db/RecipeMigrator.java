/*
 * Converts legacy pour-over recipes into BrewprintEntity records, one per recipe whose brew-print
 * file is not yet in the migration history. check() loads the candidate list from RecipeInfoDAO
 * and migrate() reuses it. For each recipe, migrate() reads the brew-print file and turns its
 * lines into a plist of weight samples plus a JSON array of labelled markers, passing both to
 * saveBrewprintSugar. That method derives the flow rate and final water weight, finds or creates
 * the bean stash entry, fills and saves the entity, then records the file name in the migration
 * history so later runs skip it.
 */
package com.priveza.coffeescale.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.DBMigrateEntityDBHelper;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.utility.GlobalSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeMigrator {
    private static final String TAG = RecipeMigrator.class.getSimpleName();
    /**
     * Name of an app-private file appended to by writeHistory and read back by readHistory.
     */
    private static final String FILENAME_HISTORY = "history-V1.0A"; // history records of migrated calculation
    /**
     * Brew-print lines are samples at this rate, so a marker's sample index divided by 10 gives
     * seconds, e.g. 35 becomes 3.5.
     */
    private static final int TIMES_PER_SECOND = 10; // 10Hz
    /**
     * EVEN and ODD label both a line's index parity and the sampling phase held in cond; only
     * whether they differ matters.
     */
    private static final int EVEN = 0;
    private static final int ODD = -1;
    /**
     * Field separator inside a brew-print line and line separator between lines, both taken from
     * platform properties.
     */
    private static String delimiter = System.getProperty("path.separator");
    private static String newLineSym = System.getProperty("line.separator");
    /**
     * HEADER, one ROW per kept weight sample and FOOTER together form an XML property list holding
     * an array of real values.
     */
    private static final String HEADER =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    newLineSym +
                    "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">" +
                    newLineSym +
                    "<plist version=\"1.0\">" +
                    newLineSym +
                    "<array>" +
                    newLineSym;
    private static final String FOOTER =
            "</array>" +
                    newLineSym +
                    "</plist>";
    private static final String ROW = "\t<real>%s</real>" + newLineSym;

    private RecipeInfoDAO recipeInfoDAO;
    private List<RecipeInfo> recipes;
    private List<String> history;
    private Context context;
    private FileInputStream reader;
    private FileOutputStream writer;

    public RecipeMigrator(Context con){
        context = con;
        recipeInfoDAO = new RecipeInfoDAO(context);
    }

    /**
     * Reloads the candidate list and reports whether any recipe remains; migrate() iterates this
     * list.
     */
    public boolean check(){
        getPourOverRecipes();

        if(recipes.size() == 0)
            return false;

        return true;
     }

    public void migrate(){
        // history is never assigned in this class, so this branch runs on every call, reloading
        // the list through check() and returning early when it is empty.
        if(history == null || recipes == null){
             if(!check()) return;
        }

        // Integrate with ParseHelper
        ParseHelper.init(context);

        Log.d(TAG ,"Start migration ... (" + recipes.size() + " records)");

        // Start each process
        for(RecipeInfo rec: recipes){
            // Read brew-print data
            String[] raw = readBrewPrintData(rec.brewprint_data).split(newLineSym);

            Log.d(TAG, raw.length + "/ " + rec.total_time + " @ temperture/unit: "
                    + rec.temperature + " " + rec.unit);

            // re-format raw into the plist weight rows and the skip markers
            int i=0, cond = EVEN;
            float weight = -0.2f;

            JSONArray skip = new JSONArray();
            String content = HEADER;

            for(String r: raw){
                String[] pair = r.split(delimiter);

                int size = pair.length;
                float w = -1.0f;

                Log.d(TAG, "Brewprint (" + rec.brewprint_data + " / " + size + "): " + i / (float)TIMES_PER_SECOND + " @ " + r);

                if(size == 4){
                    JSONObject obj = new JSONObject();
                    try {
                        ApplicationUtils.logcat(TAG,"before=" + pair[3] );
                        // A label containing "2st Pour" is stored as exactly "2nd Pour", dropping
                        // any other text in it.
                        if(pair[3].contains("2st Pour")){
                            pair[3] = "2nd Pour";
                            ApplicationUtils.logcat(TAG, "after=" + pair[3]);
                        }
                        obj.put("text", pair[3]);
                        obj.put("x", Float.valueOf(pair[1]).floatValue()/TIMES_PER_SECOND);
                        obj.put("y",Float.valueOf(pair[2]));
                        skip.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cond = (cond == EVEN)?ODD:EVEN;
                }
                else switch (i % 2 == 0 ? EVEN : ODD){
                    case EVEN:
                        // no needs to migrate
                        if(cond != EVEN)break;
                        Log.d(TAG, "Sampler: " +  + cond);
                        // A three-field line supplies its second field; otherwise the next line is
                        // used if it has three fields, else the previous one when the next line is
                        // not a marker and i is above 1.
                        if (size == 3){
                            w = Float.valueOf(pair[1]);
                        }else if(i < raw.length - 1){
                            String[] next = raw[i + 1].split(delimiter);
                            if(next.length == 3)
                                w = Float.valueOf(next[1]);
                            else if(next.length != 4 && i > 1) {
                                String[] prev = raw[i - 1].split(delimiter);
                                if(prev.length == 3) w = Float.valueOf(prev[1]);
                            }
                        }
                        break;

                    case ODD:
                        if(cond != ODD)break;
                        if (size == 3){
                            w = Float.valueOf(pair[1]);
                        }else if(i < raw.length - 1){
                            String[] next = raw[i + 1].split(delimiter);
                            if(next.length == 3) {
                                w = Float.valueOf(next[1]);
                                Log.d(TAG,"Next column value instead");
                            }
                            else if(next.length != 4 && i > 1) {
                                String[] prev = raw[i - 1].split(delimiter);
                                if(prev.length == 3) {
                                    w = Float.valueOf(prev[1]);
                                    Log.d(TAG,"Previous column value instead");
                                }
                            }
                        }else if(i == raw.length -1){
                            String[] prev = raw[i - 1].split(delimiter);
                            if(prev.length == 3) {
                                w = Float.valueOf(prev[1]);
                                Log.d(TAG,"Previous column value instead");
                            }
                        }
                        break;
                }

                // attach new weight value to content
                if (w != -1.0f){
                    weight += 0.2f;
                    content += String.format(ROW, w);
                    Log.d(TAG, "WEIGHT: " + weight + " @ " + w);
                }

                // next iteration
                i++;
            }

            // next, save the record
            // including: csv file, meta info
            content += FOOTER;
            try {
                // Number-format and index errors raised while saving are caught here, so that
                // recipe is logged and the loop continues with the next.
                toParseServer(rec, skip, content);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                Log.w(TAG, "Recipe conversion failed", e);
            }
        }
    }

    /**
     * Reads the whole app-private file in 256-byte chunks, decoding each chunk with the default
     * charset and appending it; returns an empty string when the file can't be opened.
     */
    private String readBrewPrintData(String filename) {
        String ret = "";
        FileInputStream fis = null;
        try {
            fis = this.context.openFileInput(filename);
        } catch (Exception e) {
            Log.i(TAG, "Open brew-print file error");
            return ret;
        }
        try {
            byte[] readBytes = new byte[256];
            try {
                // 因為只讀一次，所以就不用再把游標移到開頭

                for (int c = 0; (c = fis.read(readBytes)) != -1; ) {	// 回傳讀取的byte數

                    ret += new String(readBytes, 0, c);
                }
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    /**
     * Keeps only recipes that have a brew-print file name not yet recorded by
     * DBMigrateEntityDBHelper, so recipes migrated in an earlier run are left out.
     */
    private void getPourOverRecipes(){
        if(recipes == null)
            recipes = new ArrayList<>();
        else recipes.clear();

        List<RecipeInfo> rec_ = recipeInfoDAO.get_all_recipes();

        for (RecipeInfo r: rec_){
            String csv = r.brewprint_data;

            if(csv.isEmpty())continue;

            if(DBMigrateEntityDBHelper.getDBMigrationHistory(csv) != null){
                Log.i(TAG, "Already processed...");
                continue;
            }

            recipes.add(r);
        }

        Log.d(TAG, "Number of found recipes...");
    }

    /**
     * Append mode keeps earlier entries; if opening fails, writer stays null.
     */
    private void initHistoryWriter(){
        try {
            writer = context.openFileOutput(FILENAME_HISTORY, Context.MODE_APPEND);

        } catch (Exception e) {
            Log.i(TAG, "Open file error");
        }
    }

    private void initHistoryReader(){
        try {
            reader = context.openFileInput(FILENAME_HISTORY);
        } catch (Exception e) {
            Log.i(TAG, "Open file error");
        }
    }

    private void closeHistoryWriter(){
        try {
            if (writer != null){
                writer.close();
                writer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeHistoryReader(){
        try {
            reader.close();
            reader = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the text followed by a comma, the current epoch milliseconds and a line separator;
     * null appends nothing but still opens the file.
     */
    private void writeHistory(String his){
        if(writer == null) initHistoryWriter();

        Date today = new Date();
        try {
            if(his == null)
                writer.write("".getBytes());
            else{
                his += "," + String.valueOf(today.getTime()) + newLineSym;
                Log.d(TAG, his);
                writer.write(his.getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the history file's chunks, trimming whitespace at each chunk's ends, then
     * closes the reader so the next call opens it afresh.
     */
    private String readHistory() {
        if(reader == null)initHistoryReader();

        String ret = "";

        try {
            byte[] readBytes = new byte[512];
            try {
                for (int c; (c = reader.read(readBytes)) != -1; ) {	// 回傳讀取的byte數
                    ret += new String(readBytes, 0, c).trim();
                }
            } catch (FileNotFoundException e){
                e.printStackTrace();
                writeHistory(null);
                closeHistoryWriter();
            } catch (IOException e){
                e.printStackTrace();
            }

            closeHistoryReader();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    private void saveBrewprintSugar(byte[] weightFile, RecipeInfo recipeInfos, JSONArray skip){
        Log.d(TAG, "Converting recipe to brewprint...");
        Log.d(TAG, recipeInfos.coffeeBeamName);

        String uuid = UUID.randomUUID().toString();

        // The differences telescope to last minus first sample, divided by the sample count: for
        // weights 0, 2, 5, 9 that is 9 / 4 = 2.25. Lists of two or fewer samples leave it at 0.
        double accumulated = 0;
        double accumulated_difference = 0;
        ArrayList<Double> weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(weightFile);
        if (weightList.size() > 2) {
            for (int i = 1; i != weightList.size(); i++) {
                accumulated_difference += (weightList.get(i) - weightList.get(i - 1));
            }
            accumulated = (accumulated_difference / weightList.size());
        }

        double last_water_weight = 0;

        // Takes the last positive weight scanning backwards and stopping before index 0; for 0, 5,
        // 12, 0 it gives 12, and it stays 0 if none qualifies.
        for(int i = weightList.size()-1;i > 0;i--){
            if(weightList.get(i) > 0) {
                last_water_weight = weightList.get(i);
                break;
            }
        }

        //save weightcsv file
        String filename_weightcsv = uuid + "_weightCSV";
        // The plist bytes are written under a new uuid-based name, while fileweightcsv below holds
        // the recipe's brew-print file name.
        new DirtyBrewprintHandler().writeWeightFileCSVRaw(filename_weightcsv, context, weightFile);

        BrewprintEntity be = new BrewprintEntity();

        be.fileweightcsv = recipeInfos.brewprint_data;
        be.avgflowrate = CurrentUnitHelper.convert_old_to_storage_weight_value(accumulated,recipeInfos.unit);

        // Beans are matched by name: an existing stash entry is reused, otherwise a new one with
        // rate 1 is saved together with its log entry.
        BeanStashEntity existingBeanEntity = BeanStashEntityDBHelper.getBeanstashEntityByBeanName(recipeInfos.coffeeBeamName);
        BeanStashEntity newBeanStashEntity;
        if(existingBeanEntity == null){
            newBeanStashEntity = BeanStashEntity.getEmptyReady4SaveBeanStash(context);
            newBeanStashEntity.uuid = UUID.randomUUID().toString();
            newBeanStashEntity.beanname = recipeInfos.coffeeBeamName;
            newBeanStashEntity.rate = 1;
            newBeanStashEntity.save();
            BeanStashEntityDBHelper.generateBeanstashLog(newBeanStashEntity).save();
        }else{
            newBeanStashEntity = existingBeanEntity;
        }

        be.beanmame = recipeInfos.coffeeBeamName;
        be.beanstashuuid = newBeanStashEntity.uuid;
        // Throws NumberFormatException if bean_weight or grind is not numeric; migrate() then
        // skips this recipe and continues with later ones.
        be.beanweight = CurrentUnitHelper.convert_old_to_storage_weight_value(Float.valueOf(recipeInfos.bean_weight), recipeInfos.unit);
        be.ifdelete = false;
        be.graphphoto = "";
        be.grind = Float.valueOf(recipeInfos.grind);
        be.lastlocalupdated = new Date();
        be.method = "V60";
        be.note = recipeInfos.notes;
        be.operation= "CREATE";

        // pic_path is appended directly to the external storage path; a missing image leaves the
        // field as an empty string.
        File photo = new File(Environment.getExternalStorageDirectory() + recipeInfos.pic_path + ".jpg");
        if(photo.exists())
            be.photo = Environment.getExternalStorageDirectory() + recipeInfos.pic_path + ".jpg";
        else
            be.photo = "";

        File photoIcon = new File(Environment.getExternalStorageDirectory() + recipeInfos.pic_path + "icon.jpg");
        if(photoIcon.exists())
            be.smallphoto = Environment.getExternalStorageDirectory() + recipeInfos.pic_path + "icon.jpg";
        else
            be.smallphoto = "";

        //if no rating, default to 1.
        if(recipeInfos.rating == 0)
            be.rating = 1;
        else
            be.rating = recipeInfos.rating;

        // bean:water ratio
        String[] token = recipeInfos.bean_water_ratio.split(":");
        // For a ratio of "1:16" this stores 16 / 1 = 16; text without a colon throws
        // ArrayIndexOutOfBoundsException, which migrate() catches.
        be.ratio = (Float.valueOf(token[1]) / Float.valueOf(token[0]));

        ApplicationUtils.logcat(TAG, "skip=" + skip.toString());
        be.skip = skip.toString();
        ApplicationUtils.logcat(TAG,"brewprint entity skip=" + be.skip);

        be.starttime = new Date();
        be.temp = CurrentUnitHelper.get_current_temp_to_storage(recipeInfos.temperature_unit, recipeInfos.temperature);

        be.totaltime = recipeInfos.total_time;

        be.userid = GlobalSettings.getAccount(context).first;
        be.uuid = uuid;
        be.waterweight = last_water_weight;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyy-MM-dd");
        try{
            // The fixed string parses under the yyyy-MM-dd pattern because default lenient parsing
            // accepts a one-digit month and day.
            be.sharetime = simpleDateFormat.parse("2011-1-1");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The history entry is added only after this save returns, so a recipe that throws earlier
        // remains a candidate on the next run.
        be.save();

        //Save to DB migration history
        DBMigrateEntityDBHelper.addDBMigrationHistory(recipeInfos.brewprint_data);

        BrewprintEntityDBHelper.generateLog(be).save();
        Log.i(TAG, "Convert success!");
    }

    /**
     * Passes the plist text as bytes in the default charset to saveBrewprintSugar.
     */
    private void toParseServer(RecipeInfo recipeInfos, JSONArray skip, String weightFile){
        saveBrewprintSugar(weightFile.getBytes(), recipeInfos, skip);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp, returning null when the text doesn't match.
     */
    private Date getDate(String str) {
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = dfm.parse(str); // "yyyy-MM-dd HH:mm:ss"
            Log.d(TAG, "Date: " + date.getTime() + ", " + date.toString());
        }catch(ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
