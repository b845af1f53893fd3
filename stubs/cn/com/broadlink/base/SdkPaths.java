// Stand-in for the BroadLink device/cloud SDK (not served): SdkPaths, the SDK folders.
package cn.com.broadlink.base;

import android.content.Context;

import java.io.File;

/** Where the SDK keeps its files: a given folder, else the app's files folder. */
public final class SdkPaths {
    /** The SDK's folder, set by init. */
    public static String filePath;

    private SdkPaths() {
    }

    public static void init(Context context, String path) {
        File dir = path != null && !path.isEmpty() ? new File(path) : new File(context.getFilesDir(), "broadlink");
        dir.mkdirs();
        filePath = dir.getAbsolutePath();
        FilePaths.scriptDir = new File(dir, "script").getAbsolutePath();
        StoragePath.irCodeDir = new File(dir, "ircode").getAbsolutePath();
        new File(FilePaths.scriptDir).mkdirs();
        new File(StoragePath.irCodeDir).mkdirs();
    }

    /** The file's path in the SDK folder. */
    public static String getLocalPath(String name) {
        return filePath == null ? null : new File(filePath, name).getAbsolutePath();
    }

    /** The file's path in the script folder. */
    public static String getDefaultPath(String name) {
        return FilePaths.scriptDir == null ? null : new File(FilePaths.scriptDir, name).getAbsolutePath();
    }
}
