/*
 * Walks folders depth first by recursion and records each .mp3 file, matched in any letter case,
 * in two shared places.
 */
package selvirix.ringtonemaker;

import java.io.File;
import java.util.Locale;

/**
 * Walks a folder and its subfolders for MP3 files, adding each to AppData.audioFilePaths and to
 * AudioFileIndex.
 */
public class AudioScanner {

    public void scanDirectory(String path) {
        File[] files = new File(path).listFiles();
        // A folder that can't be listed gives null, and is passed over.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file.getPath());
            } else if (file.getName().toLowerCase(Locale.US).endsWith(".mp3")) {
                // Nothing is cleared here, so a second scan of the same folder adds every path
                // again.
                AppData.audioFilePaths.add(file.getPath());
                AudioFileIndex.getFileMap().put(file.getPath(), file);
            }
        }
    }
}
