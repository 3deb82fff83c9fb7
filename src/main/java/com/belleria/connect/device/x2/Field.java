/*
 * Wraps one of eight type constants in a serializable object; the type is set at construction but
 * stays publicly reassignable.
 */
package com.belleria.connect.device.x2;

import java.io.Serializable;

public class Field implements Serializable {
    public enum FieldType {
        Field_1, Field_2, Field_3, Field_4, Field_5, Field_6, Field_7, Field_8
    }

    public FieldType mType;

    public Field(FieldType type) {
        mType = type;
    }
}
