/*
 * Holds process-wide static state that the activities read and write instead of passing it in
 * intents.
 */
package selvirix.ringtonemaker;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * State shared by the screens: the listed audio files, the row picked in them, and the app's own
 * names and addresses.
 */
public class AppData {

    public static String privacyPolicyUrl = "file:///android_asset/privacy_policy.html";

    /**
     * The one list that the file list, the creations list and the editor all read by position.
     */
    public static final ArrayList<String> audioFilePaths = new ArrayList<String>();

    /**
     * Set by the file list before the editor starts; it is meaningful only while audioFilePaths
     * keeps the order it had when the row was picked.
     */
    public static int selectedAudioIndex;

    public static String appName = "Ringtone Maker";

    public static String developerName = "Selvirix";

    /**
     * Where the editor saves and the creations screen reads. Computed on each call, because the
     * external storage folder may change.
     */
    public static File getCreationsFolder() {
        // appName also names this folder, so changing it moves where creations are saved and read.
        return new File(Environment.getExternalStorageDirectory(), appName);
    }
}
