// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): the tickets of each account, kept in a
// private file of the app.
package oicq.wlogin_sdk.request;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TreeMap;

public class SharedPrefsStore {
    private final Context context;

    public SharedPrefsStore(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /** The stored map of uin to WloginAllSigInfo, or null if none is stored or it is unreadable. */
    @SuppressWarnings("rawtypes")
    public static TreeMap load(Context context, String fileName, long uin) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object map = in.readObject();
            return map instanceof TreeMap ? (TreeMap) map : null;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Writes the map; false if it could not be written. */
    @SuppressWarnings("rawtypes")
    public boolean save(TreeMap map, String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(map);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
