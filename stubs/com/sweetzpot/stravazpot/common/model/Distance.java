// Stand-in for StravaZpot's Distance: a length in metres.
package com.sweetzpot.stravazpot.common.model;

public final class Distance {

    private final float meters;

    public Distance(float meters) {
        this.meters = meters;
    }

    public float getMeters() {
        return meters;
    }
}
