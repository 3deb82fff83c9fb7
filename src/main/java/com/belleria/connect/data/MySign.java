/*
 * Serializable class with no fields or methods, so instances carry no state.
 */
package com.belleria.connect.data;

public class MySign implements java.io.Serializable {
}
