/*
 * Copies local bean stash and brewprint log rows onto Parse objects, either a new object of class
 * beanStash or brewprint or one the caller already fetched from the server. Each method writes a
 * fixed set of keys and stamps os_type as Android. shareTime is written only when
 * DateDatHelper.if_dummy_date returns false; otherwise the key is removed. The methods return the
 * object they filled and save nothing. Callers such as BeanStashEntityDBHelper upload photos and
 * call save afterwards.
 */
package com.priveza.acaiacoffee.datasync;

import android.util.Log;

import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.parse.ParseObject;

public class privezaDataEntityConverter {

    /**
     * Builds a new beanStash object. photo, smallPhoto, flavorColor, useWeight, operation and
     * lastlocalupdated are not copied; savePhotosToParse adds the two photo keys after this
     * returns.
     */
    public static ParseObject convertBeanstashSugarToParse(BeanStashEntityDBLog bsLog) {
        ParseObject Beanstash= new ParseObject("beanStash");
        Beanstash.put("os_type", "Android");
        Beanstash.put("beanName", bsLog.beanname );
        Beanstash.put("country", bsLog.country);
        Beanstash.put("farmName", bsLog.farmName);
        Beanstash.put("flavor", bsLog.flavor);
        Beanstash.put("greenNote", bsLog.greenNote);
        Beanstash.put("greenPrice", bsLog.greenPrice);
        Beanstash.put("greenWeight", bsLog.greenWeight);
        Beanstash.put("note", bsLog.note);
        Beanstash.put("price", bsLog.price);
        Beanstash.put("rate", bsLog.rate);
        Beanstash.put("region", bsLog.region);
        Beanstash.put("roastDate", bsLog.roastDate);
        Beanstash.put("roastery", bsLog.roastery);
        Beanstash.put("roasting", bsLog.roasting);
        Beanstash.put("roastName", bsLog.roastName);
        Beanstash.put("roastOrigin", bsLog.roastOrigin);

        if (!DateDatHelper.if_dummy_date(bsLog.shareTime))
        {
            Beanstash.put("shareTime", bsLog.shareTime);
        }
        else
        {
            // On a fresh object, removing the key only ensures that no shareTime value is sent
            // with the first save.
            Beanstash.remove("shareTime");
        }
        Beanstash.put("status", bsLog.status);
        Beanstash.put("time", bsLog.time);
        Beanstash.put("userId", bsLog.userid);
        Beanstash.put("uuid", bsLog.uuid);
        Beanstash.put("variety", bsLog.variety);
        Beanstash.put("weight", bsLog.weight);

        return Beanstash;
    }

    /**
     * Writes the same keys as convertBeanstashSugarToParse onto the fetched object, overwriting
     * its remote values, and returns that same instance. Keys it does not write, such as photo,
     * keep their remote values unless the caller replaces them.
     */
    public static ParseObject convertBeanstashSugarToExistingParse(BeanStashEntityDBLog bsLog, ParseObject existingParseObject)
    {

        existingParseObject.put("beanName", bsLog.beanname );
        existingParseObject.put("country", bsLog.country);
        existingParseObject.put("farmName", bsLog.farmName);
        existingParseObject.put("flavor", bsLog.flavor);
        existingParseObject.put("greenNote", bsLog.greenNote);
        existingParseObject.put("greenPrice", bsLog.greenPrice);
        existingParseObject.put("greenWeight", bsLog.greenWeight);
        existingParseObject.put("note", bsLog.note);

        existingParseObject.put("price", bsLog.price);
        existingParseObject.put("rate", bsLog.rate);
        existingParseObject.put("region", bsLog.region);
        existingParseObject.put("roastDate", bsLog.roastDate);
        existingParseObject.put("roastery", bsLog.roastery);
        existingParseObject.put("roasting", bsLog.roasting);
        existingParseObject.put("roastName", bsLog.roastName);
        existingParseObject.put("roastOrigin", bsLog.roastOrigin);
        existingParseObject.put("os_type", "Android");

        if (!DateDatHelper.if_dummy_date(bsLog.shareTime))
        {
            existingParseObject.put("shareTime", bsLog.shareTime);
        }
        else
        {
            // Removing the key here clears a share time the server already holds when the local
            // one is reported as the dummy date.
            existingParseObject.remove("shareTime");
        }
        existingParseObject.put("status", bsLog.status);
        existingParseObject.put("time", bsLog.time);
        existingParseObject.put("userId", bsLog.userid);
        existingParseObject.put("uuid", bsLog.uuid);
        existingParseObject.put("variety", bsLog.variety);
        existingParseObject.put("weight", bsLog.weight);

        return existingParseObject;
    }


    /**
     * Brewprint counterpart of the update method: it writes the same keys as
     * convertBrewprintSugarToParse onto an object the caller already fetched and returns it
     * unsaved.
     */
    public static ParseObject convertBrewprintSugarToExistingParse(BrewprintEntityDBLog bpDBLog, ParseObject existingParseObject)
    {
        existingParseObject.put("beanStashUuid", bpDBLog.beanstashuuid);
        existingParseObject.put("uuid", bpDBLog.uuid);
        existingParseObject.put("beanName", bpDBLog.beanmame);
        existingParseObject.put("beanWeight", bpDBLog.beanweight);
        existingParseObject.put("startTime", bpDBLog.starttime);




        // Logs the user id under an empty tag just before it is written.
        Log.i("", "coonvertid=" + bpDBLog.userid);
        existingParseObject.put("userId", bpDBLog.userid);
        existingParseObject.put("totalTime", bpDBLog.totaltime);
        existingParseObject.put("grind", bpDBLog.grind);
        existingParseObject.put("method", bpDBLog.method);
        existingParseObject.put("note", bpDBLog.note);
        // The local rating field is stored under the remote key starCount, both here and in
        // convertBrewprintSugarToParse.
        existingParseObject.put("starCount", bpDBLog.rating);
        existingParseObject.put("ratio", bpDBLog.ratio);

        if (!DateDatHelper.if_dummy_date(bpDBLog.sharetime))
        {
            existingParseObject.put("shareTime", bpDBLog.sharetime);
        }
        else
        {
            existingParseObject.remove("shareTime");
        }

        existingParseObject.put("temp", bpDBLog.temp);
        existingParseObject.put("os_type", "Android");
        existingParseObject.put("waterWeight", bpDBLog.waterweight);

        return existingParseObject;
    }


    /**
     * Builds a new brewprint object. shareTime follows the same dummy-date rule as the bean stash
     * methods, and nothing is saved here.
     */
    public static ParseObject convertBrewprintSugarToParse(BrewprintEntityDBLog b) {
        ParseObject bsParser = new ParseObject("brewprint");
        bsParser.put("os_type", "Android");
        bsParser.put("beanStashUuid", b.beanstashuuid);

        bsParser.put("uuid", b.uuid);

        bsParser.put("beanName", b.beanmame);

        bsParser.put("beanWeight", b.beanweight);

        bsParser.put("startTime", b.starttime);



        Log.i("", "coonvertid=" + b.userid);
        bsParser.put("userId", b.userid);
        bsParser.put("totalTime", b.totaltime);

        bsParser.put("grind", b.grind);

        bsParser.put("method", b.method);

        bsParser.put("note", b.note);

        bsParser.put("starCount", b.rating); // rating

        bsParser.put("ratio", b.ratio);

        if (!DateDatHelper.if_dummy_date(b.sharetime))
        {
            bsParser.put("shareTime", b.sharetime);
        }
        else
        {
            bsParser.remove("shareTime");
        }

        bsParser.put("temp", b.temp);

        bsParser.put("waterWeight", b.waterweight);

        return bsParser;
    }
}
