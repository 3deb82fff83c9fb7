/*
 * Callback that receives the export settings and written file path after a successful export.
 */
package com.belleria.connect.fitconverter;

public interface FitCreaterListener {

	public void onResult(FitCreaterData fitCreaterData, String filePath);
}
