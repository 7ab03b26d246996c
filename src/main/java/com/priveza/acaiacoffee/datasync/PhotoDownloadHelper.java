/*
 * Downloads remote images for brewprints and beanstashes as deferred jobs that can be retried.
 * addPhotoJob stores a job row holding the record type, local row id, uuid and the two image URLs.
 * processPhotoJob later reads such a row, writes each non-empty URL to a file under priveza/image
 * on external storage, points the record's photo fields at the saved files and deletes the job.
 * saveUrl does the byte copy.
 */
package com.priveza.acaiacoffee.datasync;

import android.os.Environment;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.privezaDataLongJobEntity;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoDownloadHelper {
    //this is just a downloader, which saves the bitmap to sdcard /priveza/image

    public static void processPhotoJob(privezaDataLongJobEntity jobentity){
        // The job row is deleted only after every requested image is saved. If a download throws,
        // the job stays and is retried the next time the job list is processed, while a photo
        // already saved in this run keeps its local path. When the record no longer exists the job
        // is left in place, and a type matching neither constant does nothing.
        String uuid = jobentity.uuid;
        String type = jobentity.type;
        long sugarid = jobentity.sugarid;
        // File names come from the uuid, so a second job for the same record overwrites the same
        // two files.
        String photopath = Environment.getExternalStorageDirectory()+"/priveza/image/"+uuid+"_photo.jpg";
        String smallphotopath = Environment.getExternalStorageDirectory()+"/priveza/image/"+uuid+"_smallphoto.jpg";
        String photo_url = jobentity.photo;
        String small_photo_url = jobentity.smallphoto;

        if(type.equals(privezaDatatype.brewprint)){
            BrewprintEntity brewprint = BrewprintEntity.findById(BrewprintEntity.class,sugarid);
            if(brewprint != null){
                //save bitmap to file
                try{
                    // An empty URL means the record had no such image, so the field keeps its
                    // current value.
                    if(!photo_url.equals("")) {
                        saveUrl(photopath,photo_url);
                        brewprint.photo = photopath;
                        brewprint.save();
                    }
                    if(!small_photo_url.equals("")) {
                        saveUrl(smallphotopath,small_photo_url);
                        brewprint.smallphoto = smallphotopath;
                        brewprint.save();
                    }
                    jobentity.delete();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if(type.equals(privezaDatatype.beanstash)){
            BeanStashEntity beanstashp = BeanStashEntity.findById(BeanStashEntity.class,sugarid);
            if(beanstashp != null){
                try{
                    if(!photo_url.equals("")) {
                        saveUrl(photopath,photo_url);
                        beanstashp.photo = photopath;
                        beanstashp.save();
                    }
                    if(!small_photo_url.equals("")) {
                        saveUrl(smallphotopath,small_photo_url);
                        beanstashp.smallPhoto = smallphotopath;
                        beanstashp.save();
                    }
                    jobentity.delete();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only queues the work and downloads nothing. The id must be the saved row id, because
     * processPhotoJob finds the record by it.
     */
    public static void addPhotoJob(String type,long id,String uuid,String photourl,String smallphotourl){
        privezaDataLongJobEntity newEntity = new privezaDataLongJobEntity();
        newEntity.uuid = uuid;
        newEntity.type = type;
        newEntity.sugarid = id;
        newEntity.smallphoto = smallphotourl;
        newEntity.photo = photourl;
        newEntity.save();
    }

    //downloads the url into the given file
    private static void saveUrl(final String filename, final String urlString)
            throws MalformedURLException, IOException {
        // Copies up to 1024 bytes per read until read returns -1, overwriting any existing file.
        // The target directory must already exist, because FileOutputStream does not create it,
        // and closing in finally releases the input stream even when the copy fails.
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }
}
