/*
 * Holds one static map from path to File; getFileMap returns that map itself, so callers change
 * the shared state directly.
 */
package selvirix.ringtonemaker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio files that AudioScanner has found, by path.
 */
public class AudioFileIndex {

    private static final Map<String, File> fileMap = new HashMap<String, File>();

    public static Map<String, File> getFileMap() {
        return fileMap;
    }
}
