/*
 * Gives a File for a directory path, creating it first when it is missing.
 */
package com.obroro.licensesclient.util;

import java.io.File;

public class JFileUtil {

    /**
     * Returns the directory, creating it and its parents when missing.
     */
    public static File getDirOrCreate(String path) {
        File dir = new File(path);
        // The boolean from mkdirs is ignored, so the File is returned even when the directory
        // could not be created.
        dir.mkdirs();
        return dir;
    }
}
