/*
 * Integer codes that tag device models and file upload outcomes; each set holds distinct values,
 * so a code can be checked by plain equality.
 */
package com.belleria.connect.device;

public class MyDevice{

    public static class Type {
        public static final int DEFAULT = -1;
        public static final int X5E = 170710;
        public static final int X3 = 170907;
        public static final int X2 = 201230;
    }

    public static class FileUploadStatus{
        public static final int DEFAULT = 0;
        public static final int SUCCESS = 17072601;
        public static final int FAIL = 17072602;
    }
}
