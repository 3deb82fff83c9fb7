// Stand-in for the Android Support Library's FileProvider, which no registry serves: the served AAR
// com.squareup.leakcanary:leakcanary-android 1.6.3 calls it (its LeakCanaryFileProvider extends it); it hands on to
// androidx's FileProvider.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider extends androidx.core.content.FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
    }
}
