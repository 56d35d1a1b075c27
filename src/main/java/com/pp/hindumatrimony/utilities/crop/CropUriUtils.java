/*
 * Converts a File into a file-scheme Uri by delegating to Uri.fromFile.
 */
package com.pp.hindumatrimony.utilities.crop;

import android.net.Uri;

import java.io.File;

public class CropUriUtils {

    /**
     * The file's file:// Uri.
     */
    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }
}
