/*
 * Abstract base for list items; subclasses supply only a display name.
 */
package com.belleria.connect.device.x2;

public abstract class Item {
    public abstract String getName();
}
