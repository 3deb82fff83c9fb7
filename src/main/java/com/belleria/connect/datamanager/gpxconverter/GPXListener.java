package com.belleria.connect.datamanager.gpxconverter;

import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXOutputData;

/**
 * The interface {@code GPXListener} receives the result of a GPX conversion.
 *
 */
public interface GPXListener {

    /**
     * This method is called after GPX was success converted to BelleRia format.
     *
     * @param gpxOutputData the parsing result.
     */
    void success(GPXOutputData gpxOutputData);

    /**
     * This method is called while GPX does not converted to BelleRia format.
     *
     * @param gpxInputData the parsing result.
     */
    void parserFail(GPXInputData gpxInputData);

    /**
     * This method is called while the GPX exceeds the supported limits.
     *
     * @param gpxInputData the parsing result.
     */
    void outofLimit(GPXInputData gpxInputData);

    /**
     * This method is called while the GPX was success transfer to BelleRia format, but write file failed.
     *
     * @param gpxInputData the parsing result.
     */
    void writeFileFail(GPXInputData gpxInputData);

}
