/*
 * Background Android service that moves brewprint and beanstash data between the local database
 * and Parse, driven by EventBus events. It registers on the bus in onCreate, and its handlers hand
 * network work to new threads so the posting thread is not held up. The if_sync flag, read and
 * written only inside synchronized methods, keeps uploads and downloads from overlapping. Manual
 * and download syncs use try_set_syncing and skip when busy, while uploads for newly created
 * records block in wait_and_set_syncing until set_not_syncing calls notifyAll. Photo download jobs
 * run outside this flag.
 */
package com.priveza.acaiacoffee.datasync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.privezaDataLongJobEntity;
import com.priveza.utility.GlobalSettings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * This service is for background data sync.
 *
 * We can also register the event bus for event listening.
 *
 * Managing a local lock.
 *
 */
public class SyncService extends Service {
    public static final String TAG = "SyncService";
    public static final Boolean if_debug =true;
    /**
     * A client in the same process casts the IBinder returned by onBind and calls getService to
     * reach this instance directly.
     */
    public class SyncServiceBinder extends Binder{
        public SyncService getService(){
            return SyncService.this;
        }
    }

    private IBinder syncServiceBinder = new SyncServiceBinder();
    private final int lock_max = 3;
    /**
     * reset_lock zeroes this counter and releases the database lock through GlobalSettings.
     */
    private int curr_lock = 0;
    private Boolean if_downloading = false;
    private Boolean if_sync = false;

    /**
     * Every bind runs init, and each init starts another polling thread from runSync.
     */
    @Override
    public IBinder onBind(Intent intent) {
        init();
        return syncServiceBinder;
    }

    //getting the current lock times
    private synchronized int get_curr_lock_times(){
        return curr_lock;
    }

    //increment the lock times
    private synchronized void increment_lock_times(){
        curr_lock++;
    }

    //release the curr_lock times.
    private synchronized void reset_lock(){
        GlobalSettings.release_lock_db(this.getApplicationContext());
        curr_lock = 0;
    }

    /**
     * Clears the flag and wakes every thread blocked in wait_and_set_syncing; each woken thread
     * re-checks if_sync, so only one of them sets it.
     */
    private synchronized void set_not_syncing(){
        if_sync = false;
        notifyAll();
    }

    private synchronized Boolean get_if_sync(){
        return if_sync;
    }

    /**
     * The test and the set happen under one monitor, so two threads calling at once cannot both
     * get true.
     */
    private synchronized boolean try_set_syncing(){
        if(if_sync){
            return false;
        }
        if_sync = true;
        return true;
    }

    //waits until no other sync runs, then sets if_sync
    private synchronized void wait_and_set_syncing() throws InterruptedException {
        // wait() releases the monitor while blocked, and the loop re-checks because another waiter
        // may take the flag first after notifyAll.
        while(if_sync){
            wait();
        }
        if_sync = true;
    }



    //bootstrap the service
    public void init(){
        if(if_debug){
            test_init();
        }
        runSync();

    }

    public Boolean if_logged_in(){
        return GlobalSettings.check_if_logged_in(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    //event bus handling

    //listener for syncing the fetched data fromremote
    public void onEvent(SyncDownBrewprintEvent e){
        // Downloads remote beanstashes and then brewprints, each in its own try, so a failure in
        // the first still lets the second run.
        new Thread(){
            public void run(){
                try{
                    // try_set_syncing() checks and sets if_sync in one synchronized call, so only
                    // one thread can pass the check.
                    if(if_logged_in() && try_set_syncing()){
                        try{
                            BeanStashSyncHelper.syncDownBeanStash(getApplicationContext());
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }

                        try{
                            BrewprintRemoteSyncHelper.syncDownusersBrewprints(getApplicationContext());
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }


                        // The flag is cleared before posting ManualSyncEvent because the manual
                        // sync thread needs try_set_syncing to succeed; that post then uploads
                        // pending local logs.
                        set_not_syncing();
                        EventBus.getDefault().post(new ManualSyncEvent());
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }.start();


        // This second thread runs alongside the download without taking if_sync. It handles the
        // job rows present when listAll runs, so jobs queued by the download above may wait for
        // the next sync-down event.
        new Thread(){
            public void run(){
                if(if_logged_in()){
                    List<privezaDataLongJobEntity> jobentities = privezaDataLongJobEntity.listAll(privezaDataLongJobEntity.class);
                    for(int i=0;i!=jobentities.size();i++){
                        privezaDataLongJobEntity jobentity = jobentities.get(i);
                        try{
                            PhotoDownloadHelper.processPhotoJob(jobentity);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    //listener for manually calling the sync handler
    public void onEvent(final ManualSyncEvent e){
        // Brewprints and beanstashes each take and release the flag separately, so another sync
        // can run between them. A step that finds the flag set is skipped and logged, not queued.
        Log.i(TAG,"Manual sync!");
        new Thread(){
            public void run(){
                try{
                    if(if_logged_in() && try_set_syncing()){
                        try{
                            syncBrewprints();
                        } finally {
                            set_not_syncing();
                        }
                    } else {
                        Log.i(TAG, "If sync" + String.valueOf(get_if_sync()));
                        Log.i(TAG,"If loggedin"+if_logged_in());
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    if(if_logged_in() && try_set_syncing()){
                        try{
                            syncBeanstashs();
                        } finally {
                            set_not_syncing();
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }.start();


    }

    //listener for new beanstash created
    public void onEvent(CreateBeanstashEvent event){
        Log.i(TAG, "Create bean stash Got new beanstash to sync:" + String.valueOf(event.beanstashid));
        // The log row is generated and saved on the posting thread before the upload thread
        // starts.
        final BeanStashEntity beanStashEntity = BeanStashEntity.findById(BeanStashEntity.class,event.beanstashid);
        if(beanStashEntity != null){
            //convert sugar entity into parse entity
            convert_beanstash_suger_to_parse_and_log(beanStashEntity);

            new Thread() {
                public void run() {
                    try {
                        // Blocks until no other sync holds the flag instead of skipping, so a new
                        // record's upload waits out a running sync. An interrupt returns without
                        // taking the flag.
                        wait_and_set_syncing();
                    } catch (InterruptedException e){
                        return;
                    }
                    try {

                        //upload beanstash log
                        try {
                            BeanStashEntityDBHelper.process_beanstash_log_entity(beanStashEntity.uuid,getApplicationContext());
                            Log.i(TAG, "Saved beanstash log!");
                        } catch (Exception e){
                            Log.e(TAG, "Failed to upload beanstash log", e);
                        }
                    } finally {
                        set_not_syncing();
                    }
                }
            }.start();
        }


    }



    //listener for new brewprint created
    public void onEvent(CreateBrewprintEvent event){
        Log.i(TAG, "Got new brewprint to sync:"+String.valueOf(event.brewprint_id));
        // Same flow as the beanstash handler: the log row is saved on the posting thread, then a
        // thread waits for the flag and uploads logs for this uuid. The outer catch covers a
        // failure while building the log.
        final BrewprintEntity brewprintEntity =BrewprintEntity.findById(BrewprintEntity.class,event.brewprint_id);
        if(brewprintEntity != null){
            try {
                //convert sugar entity into parse entity
                convert_brewprint_suger_to_parse_and_log(brewprintEntity);
                Log.i(TAG, "Converted new brewprint");

                new Thread() {
                    public void run() {
                        try {
                            wait_and_set_syncing();
                        } catch (InterruptedException e){
                            return;
                        }
                        //sync brewprint
                        try{
                            BrewprintEntityDBHelper.process_brewprint_log_entity(brewprintEntity.uuid,getApplicationContext());
                        } catch (Exception e){
                            Log.e(TAG, "Failed to upload brewprint log", e);
                        } finally {
                            set_not_syncing();
                        }
                    }
                }.start();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The downloading flag is set and cleared under the monitor, separately from if_sync.
     */
    private synchronized void set_downloading(){
        if_downloading = true;
    }

    private synchronized void release_downloading(){
        if_downloading = false;
    }

    //background polling thread, runs for the lifetime of the process
    private void runSync(){
        // Loops for as long as the process lives. With no account user id it checks again every 20
        // seconds. Otherwise, every 10 seconds it reads if_sync and discards the value, so this
        // loop itself starts no sync.
        Thread sync_thread = new Thread(){
            public void run(){
                while(true){
                    Pair<String,String> user_name = GlobalSettings.getAccount(getApplicationContext());
                    if(user_name.first.equals("")){
                        //no log in
                        try {
                            //wait for 20 seconds
                            Thread.sleep(20000);
                        } catch (Exception e){
                        }
                        continue;
                    }


                    try{
                        Thread.sleep(10000);
                    } catch (Exception e){
                    }

                    get_if_sync();
                }
            }
        };
        sync_thread.start();
    }

    /**
     * Processes log entries one uuid at a time. An exception for one uuid ends the loop, leaving
     * the remaining uuids for the next sync.
     */
    private void syncBeanstashs() throws Exception {
        //get a beanstash list, fetch all the logs of one of them
        Log.i(TAG, "Processing beanstash logs...");
        ArrayList<String> beanstashs = BeanStashEntityDBHelper.getUniqueBeanstashUUIDs();
        Log.i(TAG,"Number of distinct beanstash items"+String.valueOf(beanstashs.size()));
        for(int i=0;i!=beanstashs.size();i++){
            BeanStashEntityDBHelper.process_beanstash_log_entity(beanstashs.get(i),getApplicationContext());
        }
    }

    //get a reference list, process one by one
    //upload changes one by one
    private void syncBrewprints() throws Exception {
        // An exception for one uuid propagates to the caller, which releases the flag in finally,
        // and the remaining uuids wait for the next sync.
        Log.i(TAG, "Processing brewprint logs...");
        ArrayList<String> brewprints = BrewprintEntityDBHelper.getUniqueBrewprintUUIDs();
        Log.i(TAG, "Manual sync, Number of distinct brewprint items" + String.valueOf(brewprints.size()));
        for(int i=0;i!=brewprints.size();i++){
            BrewprintEntityDBHelper.process_brewprint_log_entity(brewprints.get(i),getApplicationContext());
        }
    }

    //convert the beanstash sugar structure to parse, and ready to be processed
    private void convert_beanstash_suger_to_parse_and_log(BeanStashEntity sugarentity) {
        // Only stores the generated log row; nothing is sent to the server here.
        BeanStashEntityDBHelper.generateBeanstashLog(sugarentity).save();
    }

    private void convert_brewprint_suger_to_parse_and_log(BrewprintEntity sugarentity){
        BrewprintEntityDBHelper.generateLog(sugarentity).save();
    }

    public void test_init(){
        Log.i(TAG, "Sync Service init OK!!");
    }


    @Override
    public void onCreate() {
        try{
            // Registering makes the onEvent methods receive posts, and exceptions from register
            // are ignored.
            EventBus.getDefault().register(this);
        } catch (Exception ex){
        }
    }

    @Override
    public void onDestroy() {
        try{
            // Unregistering stops the bus from delivering events to this instance after the
            // service ends.
            EventBus.getDefault().unregister(this);
        } catch (Exception ex){
        }
    }
}
