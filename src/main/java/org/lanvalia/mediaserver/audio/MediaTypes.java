/*
 * Classifies files as audio by extension text and builds the "audio/..." type string stored in
 * MediaStore records. Both methods lowercase the extension and match by substring.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class MediaTypes {
    /**
     * Takes an extension: ".MP3" gives true and null gives false. Because contains is used,
     * ".mp3x" is also accepted.
     */
    public static boolean isAudioPath(String ext) {
        if (ext!=null) {
            ext = ext.toLowerCase();
            if (ext.contains("aac") || ext.contains("m4a") || ext.contains("mp3") || ext.contains("flac")
                    || ext.contains("ape") || ext.contains("wma") || ext.contains("mpeg")  || ext.contains("mp4")
                    || ext.contains("ogg") || ext.contains("wav") || ext.contains("monkeys"))  {
                return true;
            }
        }
        return false;
    }

    public static String getMimeType(File f) {
        String mimeType = "*";
        String path = f.getAbsolutePath();
        String sufix = ".";
        int idx = path.lastIndexOf(sufix);
        if (idx!=-1) {
            // A dot only in a folder name, as in "/a.b/song", yields ".b/song" here.
            mimeType = path.substring(idx).toLowerCase();

            if (mimeType.contains("mp3")) {
                mimeType = "mp3";
            } else if (mimeType.contains("acc")) {
                mimeType = "acc";
            } else if (mimeType.contains("aac")) {
                mimeType = "aac";
            } else if (mimeType.contains("ogg")) {
                mimeType = "ogg";
            } else if (mimeType.contains("m4a")) {
                mimeType = "m4a";
            } else if (mimeType.contains("flac")) {
                mimeType = "flac";
            } else if (mimeType.contains("ape")) {
                mimeType = "ape";
            } else if (mimeType.contains("wma")) {
                mimeType = "wma";
            } else if (mimeType.contains("mpeg")) {
                mimeType = "mpeg";
            } else if (mimeType.contains("mp4")) {
                mimeType = "mp4";
            } else if (mimeType.contains("wav")) {
                mimeType = "wav";
            } else if (mimeType.contains("monkeys")) {
                mimeType = "monkeys";
            }
        }
        return "audio/" + mimeType;
    }
}
