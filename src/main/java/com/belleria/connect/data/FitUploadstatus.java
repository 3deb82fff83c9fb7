/*
 * Four lowercase constants, prepare to finish, with no fields or methods.
 */
package com.belleria.connect.data;

public enum FitUploadstatus {
    prepare, network_error, uploading, finish
}
