package com.belleria.connect.common.dataunit;

/**
 * Chooses the unit pair in getDisplayUnit; mm has no imperial form.
 */
public enum UnitType {
    /**
     * km
     */
    km,
    /**
     * km/h
     */
    km_h,
    /**
     * meter
     */
    meter,
    /**
     * kg
     */
    kg,
    /**
     * cm
     */
    cm,
    /**
     * temperature
     */
    temperature,
    /**
     * mm
     */
    mm
}
