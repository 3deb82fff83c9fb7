/*
 * Holds one turn instruction: a position, its display text, an opaque marker object, and a numeric
 * direction code. The direction code comes from setManeuver, setModifier or setDirection. Each
 * string setter changes the code only when its string matches a known value, so an unrecognized
 * string leaves the previous code in place. When more than one setter runs, the last match wins.
 */
package com.belleria.connect.data;

public class TurnByTurn {
    private double latitude;

    private double longitude;

    private String text;

    private String maneuver;

    private String modifier;

    /*
     unknown -1
     is going straight 0
     is turning slight left 1
     is turning left 2
     is turning slight right 3
     is turning right 4
     */
    private int direction = -1;

    private Object marker; // The associated marker

    public TurnByTurn(double latitude, double longitude, String text) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Maps dash-separated maneuver names onto the codes listed above; for example "ramp-left"
     * gives 2 and "turn-slight-right" gives 3. A null maneuver is stored first, and then equals
     * throws NullPointerException.
     */
    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
        if(maneuver.equals("straight")) {
            this.direction = 0;
        } else if(maneuver.equals("turn-slight-left")) {
            this.direction = 1;
        } else if(maneuver.equals("fork-left")
                || maneuver.equals("ramp-left")
                || maneuver.equals("roundabout-left")
                || maneuver.equals("turn-left")
                || maneuver.equals("turn-sharp-left")
                || maneuver.equals("uturn-left")) {
            this.direction = 2;
        } else if(maneuver.equals("turn-slight-right")) {
            this.direction = 3;
        } else if(maneuver.equals("fork-right")
                || maneuver.equals("ramp-right")
                || maneuver.equals("roundabout-right")
                || maneuver.equals("turn-right")
                || maneuver.equals("turn-sharp-right")
                || maneuver.equals("uturn-right")) {
            this.direction = 4;
        }
    }

    /**
     * Same mapping for space-separated modifier words; "sharp left" and "left" both give 2, and
     * "sharp right" and "right" both give 4. A null modifier is stored before equals throws.
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
        if(modifier.equals("straight")) {
            this.direction = 0;
        } else if(modifier.equals("slight left")) {
            this.direction = 1;
        } else if(modifier.equals("left")
                || modifier.equals("sharp left")) {
            this.direction = 2;
        } else if(modifier.equals("slight right")) {
            this.direction = 3;
        } else if(modifier.equals("sharp right")
                || modifier.equals("right")) {
            this.direction = 4;
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }

    public Object getMarker() {
        return marker;
    }

}
