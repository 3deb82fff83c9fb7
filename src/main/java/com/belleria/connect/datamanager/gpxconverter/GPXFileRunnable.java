/*
 * Runs one GPX conversion on whatever thread executes it. It parses the input, writes the result
 * as a JSON file, and reports at most one outcome to the listener. A listener must be set before
 * run for any callback to arrive. A null input produces no callback, and any exception, including
 * one thrown inside a callback, is only printed.
 */
package com.belleria.connect.datamanager.gpxconverter;

import android.text.TextUtils;

import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXOutputData;
import com.belleria.connect.datamanager.gpxconverter.dataparser.GpxXmlParser;

public class GPXFileRunnable implements Runnable {

    /**
     * The GPX input data.
     */
    private GPXInputData m_GPXInputData = null;

    /**
     * The GPX listener.
     */
    private GPXListener m_GPXListener = null;

    /**
     * Constructor.
     *
     * @param gpxInputData GPX data model.
     */
    public GPXFileRunnable(GPXInputData gpxInputData) {
        this.m_GPXInputData = gpxInputData;
    }

    public void setListener(GPXListener gpxListener) {
        this.m_GPXListener = gpxListener;
    }

    @Override
    public void run() {
        try {
            //check inputData.
            if(m_GPXInputData != null) {
                //do parser.
                GpxXmlParser gpxParser = new GpxXmlParser();
                // Only success leads to writing a file. outofLimit gets its own callback, and
                // every other status is reported as parserFail.
                GPXStatus status = gpxParser.parser(m_GPXInputData);
                if(status == GPXStatus.success) {
                    //write to file.
                    GPXToJSONFile gpxToJSONFile = new GPXToJSONFile();
                    // write returns null on failure. outputData is still built with that null
                    // path, but it only reaches the listener when the path is non-empty.
                    String path = gpxToJSONFile.write(gpxParser.m_GPXData, m_GPXInputData.outputFolderPath, m_GPXInputData.getDefaultRouteName());
                    GPXOutputData outputData = new GPXOutputData(gpxParser.m_GPXData, path);

                    if(m_GPXListener != null) {
                        // TextUtils.isEmpty treats both null and "" as a failed write.
                        if(!TextUtils.isEmpty(path)) {
                            m_GPXListener.success(outputData);
                        } else {
                            m_GPXListener.writeFileFail(m_GPXInputData);
                        }
                    }
                } else if(status == GPXStatus.outofLimit) {
                    if(m_GPXListener != null) {
                        m_GPXListener.outofLimit(m_GPXInputData);
                    }
                } else {
                    if(m_GPXListener != null) {
                        m_GPXListener.parserFail(m_GPXInputData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
