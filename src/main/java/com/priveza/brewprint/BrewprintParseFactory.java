/*
 * Builds a BrewprintObject from a Parse record. It decodes the record's "skip" JSON array into
 * plan entries, then collects weights from one of three sources: a remote CSV file, cached XML
 * bytes, or local CSV text converted to XML. Three Boolean flags track which sources are still
 * pending. Each source sets its flag when it finishes and calls check_retrieval_complete, and the
 * shared callback fires once all three flags are true. Each entry point overwrites the callback,
 * record and result fields, so a call started while another is pending replaces the state the
 * earlier one reports into.
 */
package com.priveza.brewprint;

import android.util.Log;

import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.brewingtool.NewBrewprintConverter;
import com.priveza.utils.ImagePathFactory;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BrewprintParseFactory {
    /**
     * Log tag, used when reporting how many weights were parsed from local content.
     */
    public static final String TAG = "BrewprintParseFactory";

    private OnGetBrewprintFilesCompleted downloadCompletedCallBack;
    private BrewprintObject brewprintObject;
    /**
     * The XML-based paths append parsed values to this list, while the remote CSV path replaces it
     * with a new list.
     */
    private ArrayList<Double> weightList = new ArrayList<Double>();
    private ParseObject brewprintParseObject;
    /**
     * The flags start true, so a call that downloads nothing completes at once; each weight entry
     * point first sets brewprintFileDownloaded to false so that completion waits for the weights.
     */
    private Boolean brewprintFileDownloaded = true;//weight file ready
    private Boolean brewprintPhotoDownloaded = true;//photo ready
    private Boolean brewprintSmallPhotoDownloaded = true;//thumbnail ready

    //get the brewprint object (plan list only, no downloads)
    public void getBrewprintByParseObject(OnGetBrewprintFilesCompleted downloadCompletedCallBack, final ParseObject brewprintParseObject){
        //initialization
        this.downloadCompletedCallBack = downloadCompletedCallBack;
        this.brewprintParseObject = brewprintParseObject;
        this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
        parsePlanList(this.brewprintParseObject);
        // With all three flags still at their initial true values, the callback runs synchronously
        // before this method returns.
        if (check_retrieval_complete()){
            this.downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
        }
    }

    //get the brewprint object (weight only)
    public void getBrewprintWeightOnlyByParseObject(OnGetBrewprintFilesCompleted downloadCompletedCallBack, final ParseObject brewprintParseObject){
        //initialization
        this.brewprintFileDownloaded = false;
        this.downloadCompletedCallBack = downloadCompletedCallBack;
        this.brewprintParseObject = brewprintParseObject;
        this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
        // The plan list is decoded synchronously before the download starts, so the object passed
        // to the callback already holds its plans.
        parsePlanList(this.brewprintParseObject);
        //start getting weight file
        getWeightFile(this.brewprintParseObject);
    }

    //get the brewprint object (weight only)
    public void getBrewprintWeightOnlyByParseObjectCache(
            OnGetBrewprintFilesCompleted downloadCompletedCallBack,
            final ParseObject brewprintParseObject,
            byte[] xmlBytes){
        //initialization
        this.brewprintFileDownloaded = false;
        this.downloadCompletedCallBack = downloadCompletedCallBack;
        this.brewprintParseObject = brewprintParseObject;
        this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
        // The cached bytes are parsed on the calling thread, so completion is reported before this
        // method returns, whether parsing succeeds or fails.
        parsePlanList(this.brewprintParseObject);
        //weight handler
        getWeightFromBytes(xmlBytes);
    }

    //get brewprint (weight only) by local
    public void getBrewprintWeightOnlyByParseObjectLocal(OnGetBrewprintFilesCompleted downloadCompletedCallBack, final ParseObject brewprintParseObject, String csvContent){
        //initialization
        this.brewprintFileDownloaded = false;
        this.downloadCompletedCallBack = downloadCompletedCallBack;
        this.brewprintParseObject = brewprintParseObject;
        this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
        parsePlanList(this.brewprintParseObject);
        // The CSV text is converted to weight XML and parsed on the calling thread, in the same
        // way as cached bytes.
        getWeightFileLocal(csvContent);
    }

    //parse plan list
    private void parsePlanList(ParseObject brewprintParseObject){
        ArrayList<BrewprintPlan> myList = new ArrayList<BrewprintPlan>();
        JSONArray planJson = brewprintParseObject.getJSONArray("skip");
        // With no plan array, planList keeps the empty list that BrewprintObject starts with.
        if (planJson == null){
            return;
        }
        // An entry missing "text", "x" or "y" is logged and skipped while the others are kept;
        // three entries with the second lacking "y" yield two plans.
        for (int i = 0;i!=planJson.length();i++){
            try {
                JSONObject singleJsonPlan = planJson.getJSONObject(i);
                myList.add(new BrewprintPlan(
                        singleJsonPlan.getString(BrewprintPlan.json_title),
                        singleJsonPlan.getDouble(BrewprintPlan.json_x),
                        singleJsonPlan.getDouble(BrewprintPlan.json_y)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The list is assigned only after every entry has been tried, so the result object never
        // holds a partly filled list.
        brewprintObject.planList = myList;
    }

    //check all downloaded
    private Boolean check_retrieval_complete(){
        // The callback fires from whichever source finishes last; a photo that fails never sets
        // its flag, so the callback is then never fired.
        if (brewprintFileDownloaded && brewprintPhotoDownloaded && brewprintSmallPhotoDownloaded){
            return true;
        }else{
            return false;
        }
    }

    //get small photo
    private void getsmallPhotoFile(final ParseObject parseBrewprintObject){
        // A record without a "smallPhoto" file counts as done at once.
        ParseFile brewprintPhoto = (ParseFile) parseBrewprintObject.get("smallPhoto");
        if (brewprintPhoto == null){
            brewprintSmallPhotoDownloaded = true;
            return;
        }

        brewprintPhoto.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] data, ParseException e) {
                if (e == null){
                    //set the local photo file path
                    File brewprintMediaFile = ImagePathFactory.getBrewprintOutputSmallMediaFile(parseBrewprintObject.getString("uuid"));
                    // The path is recorded before the save finishes, so it may point to a file
                    // that is not yet written.
                    brewprintObject.small_photo_on_local_path = brewprintMediaFile.getAbsolutePath();
                    //save the parse file
                    BrewprintFileSaver fileSaver = new BrewprintFileSaver(new OnSaveBrewprintFilesCompleted() {
                        @Override
                        public void completedSavingFile() {
                            brewprintSmallPhotoDownloaded = true;
                            if (check_retrieval_complete()){
                                downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
                            }
                        }
                    });
                    // The flag is set only in the saver's callback, so completion waits until the
                    // bytes are written to disk.
                    fileSaver.saveInBackground(brewprintMediaFile, data);

                }
            }
        });
    }

    /**
     * Collects the first child text of every element as a Double, in document order; for example
     * <w><v>1.5</v><v>2</v></w> yields [1.5, 2.0].
     */
    private void getWeightFromBytes(byte[] sousaXmlBytes){
        Document doc;
        try {
            doc = bytesToXml(sousaXmlBytes);
            doc.getDocumentElement().normalize();
            doc.getChildNodes();
            // "*" matches every element, including the root. An element whose first child is
            // another element has a null node value, and one with no children has no first child;
            // both raise an error in the inner try, which skips them.
            NodeList nListChange = doc.getElementsByTagName("*");
            Node nNode;
            for (int temp = 0; temp < nListChange.getLength(); temp++) {
                nNode = nListChange.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    try {
                        String doubleString = nNode.getChildNodes().item(0).getNodeValue();
                            // Empty text is skipped. Non-numeric text throws from Double.valueOf
                            // and is silently skipped by the catch below.
                            if (!doubleString.equals("")){
                                Double weightDouble = Double.valueOf(nNode.getChildNodes().item(0).getNodeValue());
                                weightList.add(weightDouble);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // On a parse failure these lines never run; the catch then reports completion without
            // weights.
            brewprintObject.weightList = weightList;
            brewprintFileDownloaded = true;
            if (check_retrieval_complete()){
                downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
            }
        } catch (SAXException e) {
            e.printStackTrace();
            finishWeightWithoutData();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            finishWeightWithoutData();
        } catch (IOException e) {
            e.printStackTrace();
            finishWeightWithoutData();
        }
    }

    //mark the weight source done without weights and report completion, unless it is done already
    private void finishWeightWithoutData(){
        if (brewprintFileDownloaded){
            return;
        }
        brewprintFileDownloaded = true;
        if (check_retrieval_complete()){
            downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
        }
    }

    //get the brewprint photo
    private void getPhotoFile(final ParseObject parseBrewprintObject){
        // A record without a "photo" file counts as done at once.
        ParseFile brewprintPhoto = (ParseFile) parseBrewprintObject.get("photo");
        if (brewprintPhoto == null){
            brewprintPhotoDownloaded = true;
            return;
        }

        brewprintPhoto.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] data, ParseException e) {
                if (e == null){
                    //set the local photo file path
                    File brewprintMediaFile = ImagePathFactory.getBrewprintOutputMediaFile(parseBrewprintObject.getString("uuid"));
                    brewprintObject.photo_on_local_path = brewprintMediaFile.getAbsolutePath();
                    //save the parse file
                    BrewprintFileSaver fileSaver = new BrewprintFileSaver(new OnSaveBrewprintFilesCompleted() {
                        @Override
                        public void completedSavingFile() {
                            brewprintPhotoDownloaded = true;
                            if (check_retrieval_complete()){
                                downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
                            }
                        }
                    });
                    fileSaver.saveInBackground(brewprintMediaFile, data);

                }
            }
        });
    }

    private void getWeightFileLocal(String csvContent){
        // The conversion runs outside the try, so only parsing and collection errors reach the
        // catch below.
        String sousaXmlContent = NewBrewprintConverter.convertToWeightXml(csvContent);
        // getBytes uses the platform default charset to encode the converted text.
        byte[] sousaXmlBytes = sousaXmlContent.getBytes();
        Document doc;
        try {
            doc = bytesToXml(sousaXmlBytes);

            doc.getDocumentElement().normalize();
            doc.getChildNodes();

            NodeList nListChange = doc.getElementsByTagName("*");
            Node nNode;
            for (int temp = 0; temp < nListChange.getLength(); temp++) {
                nNode = nListChange.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    try {
                        String doubleString = nNode.getChildNodes().item(0).getNodeValue();
                        if (!doubleString.equals("")){
                            Double weightDouble = Double.valueOf(nNode.getChildNodes().item(0).getNodeValue());
                            weightList.add(weightDouble);
                        }

                    } catch (Exception e) {
                    }
                }
            }
            // A parse failure is logged and completion is then reported without weights.
            brewprintObject.weightList = weightList;
            // Logs the size of the shared list, which includes any values appended by earlier
            // calls on this factory.
            Log.i(TAG, "weight list size" + weightList.size());
            brewprintFileDownloaded = true;
            if (check_retrieval_complete()){
                downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
            }
        }catch (Exception e){
            e.printStackTrace();
            finishWeightWithoutData();
        }

    }

    //get the weight file
    private void getWeightFile(final ParseObject parseBrewprintObject){
        // Reads the record's "fileWeightCSV" field as a ParseFile.
        ParseFile weightFile = (ParseFile) parseBrewprintObject.get("fileWeightCSV");

        // With no weight file, completion is reported at once without weights.
        if (weightFile == null){
            //nothing to download, treat the weight file as done
            finishWeightWithoutData();
            return;
        }

        // The callback runs once the data has been fetched in the background; the list is built
        // only when no ParseException is reported.
        weightFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] data, ParseException e) {
                if (e == null){
                    try{
                        // The list is replaced rather than appended to; on a conversion error
                        // completion is reported without weights.
                        weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(data);
                        brewprintObject.weightList = weightList;
                        brewprintFileDownloaded = true;
                        if (check_retrieval_complete()){
                            downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
                        }
                    }catch (Exception ex){
                        finishWeightWithoutData();
                    }
                }
            }
        });
    }

    //Parses the given bytes into a Document
    public static Document bytesToXml(byte[] sousaXmlBytes) throws SAXException,
            ParserConfigurationException,
            IOException {
        // Creates a new factory on each call, so the settings below apply only to this parse.
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        try {
            // Rejects any DOCTYPE declaration. If the parser does not know this feature, the error
            // is swallowed and only the setting below applies.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            //feature not supported by this parser
        }
        // Entity references are left unexpanded in the resulting tree.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();

        // Malformed input throws SAXException to the caller, which then reports completion without
        // weights.
        return builder.parse(new ByteArrayInputStream(sousaXmlBytes));
    }

}
