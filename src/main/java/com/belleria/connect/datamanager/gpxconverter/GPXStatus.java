package com.belleria.connect.datamanager.gpxconverter;

/**
 * Result of GpxXmlParser.parser. GPXFileRunnable maps each value to one listener callback.
 */
public enum  GPXStatus {
    /**
     * Parsing success
     */
    success ,

    /**
     The data exceeds the supported limits.
     */
    outofLimit ,

    /**
     GPX does not converted to BelleRia format.
     */
    parserFail
}
