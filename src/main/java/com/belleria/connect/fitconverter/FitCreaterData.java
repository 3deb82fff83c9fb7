/*
 * Mutable settings for a FIT export: output folder, file name, software version and product
 * identity.
 */
package com.belleria.connect.fitconverter;

public class FitCreaterData {

	public String exportFolderPath;
	public String fileName;
    public int softwareVersion;

    @Deprecated
    public int productID;
    @Deprecated
    public String productName;
}
