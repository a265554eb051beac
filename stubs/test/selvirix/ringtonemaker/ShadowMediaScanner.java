// Stand-in for the phone's media scanner: Robolectric's records a scan and never calls back. This
// one registers each file with MediaStore, as the scanner does, and completes the scan with the
// content Uri that MediaStore gives.
package selvirix.ringtonemaker;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            // Ignores the mime types and calls back at once, not later as the real scanner does.
            callback.onScanCompleted(path, context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values));
        }
    }
}
