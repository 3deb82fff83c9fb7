/*
 * Describes one conversion request: the GPX text or source file path, plus the folder the JSON
 * output is written to.
 */
package com.belleria.connect.datamanager.gpxconverter.datamodel;

import java.io.File;

public class GPXInputData {

    /**
     * The gpx content string.
     */
    public String gpxStr = null;

    /**
     * The gpx file path.
     */
    public String filePath = null;

    /**
     * The output folder path.
     */
    public String outputFolderPath = null;


    /**
     * Reports string input whenever gpxStr is non-null, regardless of filePath.
     */
    public boolean isStringType(){
        return gpxStr != null;
    }


    /**
     * Strips the last extension from the file name, so "ride.gpx" gives "ride". It returns "" for
     * names with no dot, a leading-only dot or a trailing dot, and for a null filePath, whose
     * exception is swallowed.
     */
    public String getDefaultRouteName(){
        String fileName = "";
        try {
            File file = new File(filePath);
            int pos = file.getName().lastIndexOf('.');
            if(pos > 0 && pos <= file.getName().length() -2){
                fileName = file.getName().substring(0,pos);
            }
        } catch (Exception e){

        }
        return fileName;
    }



}
