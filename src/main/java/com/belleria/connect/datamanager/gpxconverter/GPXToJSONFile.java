/*
 * Serializes a parsed GPXData into a JSON document and saves it in the output folder under the
 * route GUID. write builds the tree with convertBelleriaJSON, then passes it to writeJSONToFile.
 * Any exception in either step is printed and turns into a null return, which GPXFileRunnable
 * treats as a failed write.
 */
package com.belleria.connect.datamanager.gpxconverter;

import android.text.TextUtils;

import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPXToJSONFile {

    /**
     * Constructor.
     */
    public GPXToJSONFile() {

    }

    /**
     * Write the data into file.
     *
     * @param gpxData GPX data model.
     * @param path the output folder path.
     * @param defaultName the gpx file name.
     * @return the json file path, or null on failure.
     */
    public String write(GPXData gpxData, String path, String defaultName) {
        String ret = null;
        try {
            //get file path from folderPath and fileName.
            if(!path.endsWith("/")) {
                path += "/";
            }
            // Example: folder "/data/out" and GUID "GPX_123" give "/data/out/GPX_123.json".
            String filePath = path + gpxData.m_RouteGUID + ".json";

            //write the json file.
            JSONObject rootJSON = convertBelleriaJSON(gpxData, defaultName);
            writeJSONToFile(rootJSON, filePath);
            ret = filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    private JSONObject convertBelleriaJSON(GPXData gpxData , String defaultName) throws Exception {
        // Local time with a numeric zone offset (the Z pattern), stored later as updateDatetime.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());

        JSONObject returnJSONObj = new JSONObject();
        // The route object is wrapped under "result" next to error_code 0 and an empty
        // description.
        returnJSONObj.put("error_code",0);
        returnJSONObj.put("description","");


        JSONObject routeJSONObj = new JSONObject();
        routeJSONObj.put("GUID",gpxData.m_RouteGUID);

        // Falls back to defaultName when the track has no name. getRouteName throws if gpxData has
        // no track parser set.
        if(TextUtils.isEmpty(gpxData.getRouteName())) {
            routeJSONObj.put("name", defaultName);
        } else {
            routeJSONObj.put("name",gpxData.getRouteName());
        }

        // Totals and the counters below are stored as strings built by concatenation, not as JSON
        // numbers.
        routeJSONObj.put("distance",gpxData.m_RouteDistance+"");
        routeJSONObj.put("ascent",gpxData.m_Ascent+"");
        routeJSONObj.put("descent", gpxData.m_Descent+"");
        routeJSONObj.put("difficulty", gpxData.m_Difficulty+"");
        routeJSONObj.put("memo","");
        routeJSONObj.put("startAddress","");
        routeJSONObj.put("endAddress","");
        routeJSONObj.put("thumb","");
        // The vertex array comes from the track parser, while instructions and signs are the
        // arrays GPXData filled while waypoints were added.
        routeJSONObj.put("vertices", gpxData.getVertexJSONArray());
        routeJSONObj.put("instructions", gpxData.m_TurnByTurnJSONArray);
        routeJSONObj.put("signs",gpxData.m_SmartSignJSONArray);

        routeJSONObj.put("points", new JSONArray());

        routeJSONObj.put("countBookmark","0");
        routeJSONObj.put("countBiking","0");
        routeJSONObj.put("countBiked","0");
        routeJSONObj.put("behavior","");
        routeJSONObj.put("countRecord","0");

        routeJSONObj.put("updateDatetime", currentDateandTime);

        returnJSONObj.put("result",routeJSONObj);
        return returnJSONObj;
    }


    private void writeJSONToFile(JSONObject rootJSON , String filename) throws Exception{
        //save json file.
        File jsonFile = new File(filename);
        // Creates any missing parent folders. The mkdirs result is not checked, so a failure shows
        // up when FileOutputStream opens.
        if(!jsonFile.getParentFile().exists()) {
            jsonFile.getParentFile().mkdirs();
        }
        FileOutputStream outputStream = new FileOutputStream(jsonFile);
        try {
            // getBytes with no argument encodes using the platform default charset.
            outputStream.write(rootJSON.toString().getBytes());
            outputStream.flush();
        } finally {
            // The stream is closed even when the write throws, and the exception still reaches
            // write's catch.
            outputStream.close();
        }
    }

}
