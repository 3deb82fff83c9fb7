// Stand-in for StravaZpot's StreamType: the kind of samples in a stream ("latlng", "altitude" in Strava's API).
package com.sweetzpot.stravazpot.stream.model;

public enum StreamType {
    LATLNG("latlng"),
    ALTITUDE("altitude");

    private final String rawValue;

    StreamType(String rawValue) {
        this.rawValue = rawValue;
    }

    /** The type named in the API, or null for a kind the app doesn't use. */
    public static StreamType fromRawValue(String value) {
        for (StreamType type : values()) {
            if (type.rawValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
