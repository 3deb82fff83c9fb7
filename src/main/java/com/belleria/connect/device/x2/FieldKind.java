/*
 * Three constants carrying no data beyond their identity and ordinal.
 */
package com.belleria.connect.device.x2;

public enum FieldKind {
    FieldKind_1, FieldKind_2, FieldKind_3
}
