/*
 * Reports whether any local brewprint or beanstash uuids are pending, logging their counts.
 */
package com.priveza.acaiacoffee.datasync;

import android.util.Log;

import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;

import java.util.ArrayList;

/**
 * This class is used for checking whether if there's data to sync
 */
public class DataSyncChecker {
    public static final String TAG = "DataSyncChecker";

    /**
     * Returns true when either uuid list is non-empty and false when both are empty. Each
     * brewprint uuid is logged on its own line for inspection only.
     */
    public static boolean if_got_data_to_sync(){
        Boolean return_value = false;
        ArrayList<String> brewprintids = BrewprintEntityDBHelper.getUniqueBrewprintUUIDs();
        ArrayList<String> beanstashids = BeanStashEntityDBHelper.getUniqueBeanstashUUIDs();

        Log.i(TAG, "NUmber of brewprints" + String.valueOf(brewprintids.size()));
        Log.i(TAG, "NUmber of beanstashes" + String.valueOf(beanstashids.size()));

        if(brewprintids.size() != 0){
            for(int i=0;i!=brewprintids.size();i++)
                Log.i(TAG,brewprintids.get(i));
        }

        if((brewprintids.size() > 0) || (beanstashids.size() > 0))
            return_value = true;

        return return_value;
    }

}
