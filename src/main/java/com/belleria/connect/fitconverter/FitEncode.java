/*
 * Wraps a FIT SDK FileEncoder around one output file at a time. OpenFileEncoder must run first: it
 * prepares the file on mounted external storage and creates mEncoder. The write methods then
 * append messages in call order. CloseFileEncoder finishes the file and asks the media scanner to
 * index it. RenameTo can then move the file to another name in the same folder.
 */
package com.belleria.connect.fitconverter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutStepMesg;
import com.belleria.connect.common.Loog;

import java.io.File;

public class FitEncode {

    public static final int    DEFAULT_PRODUCT_ID = 55555;

    private Context mContext;

    public FileEncoder mEncoder;

    private static final double SEMICIRCLE_FACTOR = 1.1930464711111112E07;
    private static final double DEGREES_FACTOR = 8.381903171539307e-08;

    private FitCreaterData m_FitCreaterData;

    private File mFile;
    private String mFilePath;

    protected FitEncode(Context context, FitCreaterData fitCreaterData) {
        Loog.v( String.format("FIT Encode - Protocol %d.%d Profile %.2f %s\n", Fit.PROTOCOL_VERSION_MAJOR, Fit.PROTOCOL_VERSION_MINOR, 20.43, "Release") );

        m_FitCreaterData = fitCreaterData;

        mContext = context;
    }

    /**
     * Returns false without creating an encoder when external storage is not mounted or any file
     * step throws. An existing file at the path is deleted first, so each open starts from an
     * empty file.
     */
    public boolean OpenFileEncoder ( String filePath )
    {
        mFilePath = filePath;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
               mFile = new File(mFilePath);
                // Missing parent folders are created, so a new export folder does not need to
                // exist beforehand.
                if (!mFile.getParentFile().exists())
                    mFile.getParentFile().mkdirs();

                if (mFile.exists()) {
                    mFile.delete();
                    Loog.v("Temp FIT " + mFile.getPath() + " Exists. Delete!!");
                }//if

                mFile.createNewFile();
            } else {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try
        {
            // The encoder writes FIT protocol 2.0. A FitRuntimeException here leaves the newly
            // created empty file on disk and returns false.
            mEncoder = new FileEncoder(mFile, Fit.ProtocolVersion.V2_0);
        }
        catch (FitRuntimeException e)
        {
            Loog.v("Error opening file " + mFile.getPath());
            return false;
        }

        Loog.v("openFileEncoder " + mFile.getPath());
        return true;
    }//OpenFileEncoder

    /**
     * Must follow a successful OpenFileEncoder, because mEncoder and mFile are set there. The
     * encoder is closed before the file is passed to the media scanner.
     */
    public boolean CloseFileEncoder ()
    {
        try
        {
            mEncoder.close();
        }
        catch (FitRuntimeException e)
        {
            Loog.v("Error closing encode");
            return false;
        }
        Loog.v("Encoded FIT file " + mFile.getPath());

        MediaScannerConnection.scanFile(mContext, new String[] { mFile.getAbsolutePath() }, null, null);
        return true;
    }

    public String GetFilePath() {
        return mFile != null ? mFile.getPath() : null;
    }

    /**
     * Renames the file within the folder of the path given to OpenFileEncoder, replacing any file
     * of the new name; for example, path /x/a.tmp with "a.fit" gives /x/a.fit. mFile follows the
     * rename, but mFilePath keeps the old path.
     */
    public boolean RenameTo(String filePathWithExtension) {
        if (mFile == null)
            return false;

        File file = new File(mFilePath).getParentFile();
        if (!file.exists())
        {
            file.mkdirs();
        }
        File fileNew = new File(file, filePathWithExtension);
        if (fileNew.exists())
        {
            fileNew.delete();
        }

        if (!mFile.renameTo(fileNew))
        {
            Loog.v("Encoded RenameTo file Error");
            return false;
        }

        mFile = fileNew;

        Loog.v("Encoded RenameTo file " + mFile.getPath());
        MediaScannerConnection.scanFile(mContext, new String[] { mFile.getAbsolutePath() }, null, null);
        return true;
    }

    /**
     * Uses local message number 1, distinct from the 0 that FitCreater gives the File ID message,
     * and reads the version from the shared FitCreaterData.
     */
    public void writeFileCreatorMesg()
    {
        FileCreatorMesg fileCreatorMesg = new FileCreatorMesg();
        fileCreatorMesg.setLocalNum(1);
        fileCreatorMesg.setSoftwareVersion(m_FitCreaterData.softwareVersion);
        mEncoder.write(fileCreatorMesg);
    }//writeFileCreatorMesg

    public void writeFileIdMesg(FileIdMesg fileIdMesg)
    {
        mEncoder.write(fileIdMesg);
    }

    public void writeWorkoutMesg(WorkoutMesg workoutMesg)
    {
        mEncoder.write(workoutMesg);
    }

    public void writeWorkoutStepMesg(WorkoutStepMesg workoutStepMesg)
    {
        mEncoder.write(workoutStepMesg);
    }
}
