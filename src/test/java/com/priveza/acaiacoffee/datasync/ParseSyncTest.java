/*
 * Drives the sync service against the Parse server through EventBus events and checks both
 * directions. Local bean stashes and brewprints go up with their photo and weight file, and edits
 * and deletions follow them. Records made while logged out go up after a log-in, and a sync down
 * rebuilds the local database after a wipe. Each test gets a service from setUp and its own user
 * id, builds local records with newBeanStash and newBrewprint, posts the create events, and polls
 * with waitFor or waitForRemote until the server or the local database shows the result.
 */
package com.priveza.acaiacoffee.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.acaiacoffee.loginlogouthandle.LogInLogOutDataHelper;
import com.priveza.acaiacoffee.misc.DataDeleter;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sync jobs against the real Parse server on loopback: server/parse/run.sh start must have
 * run (.ci/run does it before the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParseSyncTest {
    private Application app;
    private ServiceController<SyncService> service;
    /**
     * JUnit makes a new instance for each test, so every test runs under its own random user id
     * and sees none of the records another test or run left on the server.
     */
    private final String userId = "test-" + UUID.randomUUID();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ParseHelper.init(app); // as LauncherPage does after acaiaapp: harmless
        // Initialising Parse queues a start of SyncService. setUp checks that start and runs the
        // service from the same intent, since Robolectric only records it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void createdBeanStashAndBrewprintReachTheServer() throws Exception {
        logIn();
        BeanStashEntity bean = newBeanStash("Yirgacheffe", 4);
        // The create event for the stash goes out before the brewprint is built. The brewprint
        // carries the stash's uuid, which the server copy must echo as beanStashUuid.
        EventBus.getDefault().post(new CreateBeanstashEvent(bean.getId()));
        BrewprintEntity brew = newBrewprint(bean);
        EventBus.getDefault().post(new CreateBrewprintEvent(brew.getId()));

        ParseObject remoteBean = waitForRemote("beanStash", bean.uuid);
        assertEquals("Yirgacheffe", remoteBean.getString("beanName"));
        assertEquals(4, remoteBean.getInt("rate"));
        assertEquals(userId, remoteBean.getString("userId"));
        byte[] photo = remoteBean.getParseFile("photo").getData();
        assertEquals((byte) 0xFF, photo[0]); // a JPEG
        assertEquals((byte) 0xD8, photo[1]);

        ParseObject remoteBrew = waitForRemote("brewprint", brew.uuid);
        assertEquals(bean.uuid, remoteBrew.getString("beanStashUuid"));
        // The server's starCount comes from the local rating, 3 in newBrewprint. The skip array's
        // first entry is the Bloom label written with the third weight sample, although the local
        // skip field is an empty array.
        assertEquals(3, remoteBrew.getInt("starCount"));
        String weights = new String(remoteBrew.getParseFile("fileWeightCSV").getData());
        assertTrue(weights, weights.contains("<real>15.0</real>"));
        assertEquals("Bloom", remoteBrew.getJSONArray("skip").getJSONObject(0).getString("text"));
    }

    @Test
    public void editedRatingOverwritesAndDeletedBrewprintLeavesTheServer() throws Exception {
        logIn();
        BeanStashEntity bean = newBeanStash("Huila", 2);
        EventBus.getDefault().post(new CreateBeanstashEvent(bean.getId()));
        BrewprintEntity brew = newBrewprint(bean);
        EventBus.getDefault().post(new CreateBrewprintEvent(brew.getId()));
        final ParseObject remoteBean = waitForRemote("beanStash", bean.uuid);
        waitForRemote("brewprint", brew.uuid);

        // as the bean stash screen saves an edit
        bean.rate = 5;
        // An edit is pushed by setting operation to UPDATE with a new lastlocalupdated and posting
        // the create event again; the server copy must change its rate from 2 to 5.
        bean.lastlocalupdated = new Date();
        bean.operation = "UPDATE";
        bean.save();
        EventBus.getDefault().post(new CreateBeanstashEvent(bean.getId()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Null rather than false keeps waitFor polling, since it stops on any non-null
                // value; fetch refreshes the same server object on each pass.
                return remoteBean.fetch().getInt("rate") == 5 ? true : null;
            }
        });

        // The deletion runs in the background, so the wait polls until no brewprint with that uuid
        // is left on the server.
        DataDeleter.deleteBrewprintInBackground(brew);
        final String uuid = brew.uuid;
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ParseQuery.getQuery("brewprint").whereEqualTo("uuid", uuid).find().isEmpty() ? true : null;
            }
        });
    }

    @Test
    public void recordsMadeLoggedOutGoUpWithTheAccountThatLogsIn() throws Exception {
        // No logIn here, so the records are built, and their events posted, while no account is
        // stored.
        BeanStashEntity bean = newBeanStash("Sidamo", 3);
        EventBus.getDefault().post(new CreateBeanstashEvent(bean.getId()));
        BrewprintEntity brew = newBrewprint(bean);
        EventBus.getDefault().post(new CreateBrewprintEvent(brew.getId()));
        // The pause makes the edit's lastlocalupdated later than the creation's, both being
        // millisecond dates.
        Thread.sleep(10);
        brew.rating = 5; // edited before it ever reached the server
        brew.operation = "UPDATE";
        brew.lastlocalupdated = new Date();
        brew.save();
        EventBus.getDefault().post(new CreateBrewprintEvent(brew.getId()));
        // After a second nothing has gone up: one log entry waits for the stash, and two wait for
        // the brewprint, its creation and its edit.
        Thread.sleep(1000);
        assertEquals(1, BeanStashEntityDBLog.listAll(BeanStashEntityDBLog.class).size());
        assertEquals(2, BrewprintEntityDBLog.listAll(BrewprintEntityDBLog.class).size());
        assertTrue(ParseQuery.getQuery("beanStash").whereEqualTo("uuid", bean.uuid).find().isEmpty());

        // Logging in and posting the sync-down event sends the waiting entries up under this user
        // id, and the brewprint must arrive with the edited rating of 5, not 3.
        logIn();
        EventBus.getDefault().post(new SyncDownBrewprintEvent()); // as a login does
        assertEquals(userId, waitForRemote("beanStash", bean.uuid).getString("userId"));
        ParseObject remoteBrew = waitForRemote("brewprint", brew.uuid);
        assertEquals(userId, remoteBrew.getString("userId"));
        assertEquals(5, remoteBrew.getInt("starCount"));
    }

    @Test
    public void syncDownBringsTheAccountsRecordsBackWithPhotosAndWeights() throws Exception {
        logIn();
        BeanStashEntity bean = newBeanStash("Kona", 4);
        EventBus.getDefault().post(new CreateBeanstashEvent(bean.getId()));
        BrewprintEntity brew = newBrewprint(bean);
        EventBus.getDefault().post(new CreateBrewprintEvent(brew.getId()));
        waitForRemote("beanStash", bean.uuid);
        waitForRemote("brewprint", brew.uuid);
        // Both logs must be empty before the wipe, so nothing local is still waiting to go up when
        // the database is cleared.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BeanStashEntityDBLog.listAll(BeanStashEntityDBLog.class).size() + BrewprintEntityDBLog.listAll(BrewprintEntityDBLog.class).size() == 0 ? true : null;
            }
        });
        Thread.sleep(500);
        // After the wipe only the server holds the records, so whatever the sync down writes
        // locally proves the round trip.
        LogInLogOutDataHelper.LogOutAndWipe();

        EventBus.getDefault().post(new SyncDownBrewprintEvent());
        final String beanUuid = bean.uuid;
        BeanStashEntity back = waitFor(new Callable<BeanStashEntity>() {
            public BeanStashEntity call() {
                return BeanStashEntityDBHelper.getBeanStashEntityByUUID(beanUuid);
            }
        });
        assertEquals("Kona", back.beanname);
        assertEquals(4, back.rate);
        final String brewUuid = brew.uuid;
        BrewprintEntity brewBack = waitFor(new Callable<BrewprintEntity>() {
            public BrewprintEntity call() {
                return BrewprintEntityDBHelper.getBrewprintEntityByUUID(brewUuid);
            }
        });
        // The weight file comes back into the files directory under the name the local record
        // stores.
        String weights = new String(FileUtils.readFileToByteArray(new File(app.getFilesDir(), brewBack.fileweightcsv)));
        assertTrue(weights, weights.contains("<real>15.0</real>"));

        // the photo jobs left by the first pass are run by the next one
        EventBus.getDefault().post(new SyncDownBrewprintEvent());
        final long id = back.getId();
        // The stash first comes back without its photo file; the wait holds until the path in
        // photo names an existing file.
        BeanStashEntity withPhoto = waitFor(new Callable<BeanStashEntity>() {
            public BeanStashEntity call() {
                BeanStashEntity b = BeanStashEntity.findById(BeanStashEntity.class, id);
                return new File(b.photo).isFile() ? b : null;
            }
        });
        byte[] photo = FileUtils.readFileToByteArray(new File(withPhoto.photo));
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
    }

    @Test
    public void aRemoteBrewprintWithoutItsWeightFileDoesNotStopTheOthersComingDown() throws Exception {
        logIn();
        // This brewprint has neither a weight file nor a start time, and the other has both; only
        // the one with the file is expected to come down.
        ParseObject withoutWeights = new ParseObject("brewprint");
        withoutWeights.put("userId", userId);
        withoutWeights.put("uuid", UUID.randomUUID().toString());
        withoutWeights.put("beanName", "Sidamo");
        withoutWeights.save();
        ParseObject withWeights = new ParseObject("brewprint");
        withWeights.put("userId", userId);
        withWeights.put("uuid", UUID.randomUUID().toString());
        withWeights.put("beanName", "Kona");
        withWeights.put("startTime", new Date());
        ParseFile weights = new ParseFile("weights.csv", "0,0\n100,15\n".getBytes());
        // The file is saved first, so the object is saved holding a reference to an uploaded file.
        weights.save();
        withWeights.put("fileWeightCSV", weights);
        withWeights.save();

        EventBus.getDefault().post(new SyncDownBrewprintEvent());
        final String uuid = withWeights.getString("uuid");
        BrewprintEntity back = waitFor(new Callable<BrewprintEntity>() {
            public BrewprintEntity call() {
                return BrewprintEntityDBHelper.getBrewprintEntityByUUID(uuid);
            }
        });
        assertEquals("Kona", back.beanmame);
        // The record without its weight file must be absent locally, while the other one still
        // arrives.
        assertNull(BrewprintEntityDBHelper.getBrewprintEntityByUUID(withoutWeights.getString("uuid")));
    }

    /**
     * Stores only the id and token, as a log-in does; the sync then works under this test's
     * userId.
     */
    private void logIn() {
        AccountPreference account = new AccountPreference(app);
        account.setUserId(userId);
        account.setToken("token-" + userId);
    }

    private BeanStashEntity newBeanStash(String name, int rate) {
        // Starts from the app's empty stash, ready for saving, which carries the uuid. A 200 by
        // 200 bitmap is saved under that uuid, and the photo and small photo paths are the files
        // PictureHelper names from it.
        BeanStashEntity bean = BeanStashEntity.getEmptyReady4SaveBeanStash(app);
        bean.beanname = name;
        bean.rate = rate;
        PictureHelper.saveImage(app, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), bean.uuid);
        bean.photo = PictureHelper.createImageFile(app, bean.uuid, PictureHelper.PHOTO_EXTENSION_JPG).getPath();
        bean.smallPhoto = PictureHelper.createImageFile(app, PictureHelper.getIconName(bean.uuid), PictureHelper.PHOTO_EXTENSION_JPG).getPath();
        bean.save();
        return bean;
    }

    private BrewprintEntity newBrewprint(BeanStashEntity bean) {
        BrewprintEntity brew = new BrewprintEntity();
        brew.uuid = UUID.randomUUID().toString();
        // The weight file is named after the uuid and written through the app's own file helper.
        // It holds ten samples, each with 15 as its second value, and the third sample carries the
        // label Bloom; the tests look for 15.0 in the uploaded copy.
        brew.fileweightcsv = brew.uuid + "_brewprint";
        BrewingToolFileHelper file = new BrewingToolFileHelper(app);
        file.init_file_write(brew.fileweightcsv);
        for (int t = 0; t < 10; t++) {
            file.write_data(t * 100, 15f, t * 10f, t == 2 ? "Bloom" : null);
        }
        file.finish_writing_data();
        brew.beanmame = bean.beanname;
        brew.beanstashuuid = bean.uuid;
        brew.beanweight = 15;
        brew.waterweight = 250;
        brew.ratio = 16;
        brew.totaltime = 180;
        brew.temp = 92;
        brew.grind = 5;
        brew.method = "V60";
        brew.note = "";
        brew.photo = "";
        brew.smallphoto = "";
        brew.graphphoto = "";
        brew.rating = 3;
        brew.ifdelete = false;
        // CREATE with a fresh lastlocalupdated marks the record as new for the sync. The user id
        // is whatever the account holds at this moment, which the logged-out test relies on.
        brew.operation = "CREATE";
        brew.starttime = new Date();
        brew.lastlocalupdated = new Date();
        brew.sharetime = DateDatHelper.getDummyDate();
        brew.userid = new AccountPreference(app).getUserId();
        brew.skip = "[]";
        brew.save();
        return brew;
    }

    private ParseObject waitForRemote(final String className, final String uuid) throws Exception {
        // Polls the server for the first object of that class with that uuid, returning null while
        // there is none.
        return waitFor(new Callable<ParseObject>() {
            public ParseObject call() throws Exception {
                List<ParseObject> found = ParseQuery.getQuery(className).whereEqualTo("uuid", uuid).find();
                return found.isEmpty() ? null : found.get(0);
            }
        });
    }

    /**
     * Polls for up to 30 seconds. Each pass runs the main looper's pending tasks, then calls the
     * condition and ends on a non-null value. After the deadline a null result fails the test with
     * "timed out". A condition must return null, not false, to keep the wait going.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null || System.currentTimeMillis() > end) {
                assertNotNull("timed out", value);
                return value;
            }
            Thread.sleep(200);
        }
    }
}
