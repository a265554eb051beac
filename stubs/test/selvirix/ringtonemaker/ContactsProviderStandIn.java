// Stand-in for the phone's contacts provider, which Robolectric lacks: a test registers it under
// ContactsContract.AUTHORITY. It serves each contact's id, display name and custom ringtone, and
// takes updates of the custom ringtone.
package selvirix.ringtonemaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProviderStandIn extends ContentProvider {

    /** The contacts' display names; a contact's id is its place here plus one. */
    public final List<String> names = new ArrayList<>();
    private final Map<Long, String> ringtones = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri, selection and sort order are ignored, so every contact returns in list order,
        // unlike the real provider, which filters by them.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id = 1; id <= names.size(); id++) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(Contacts._ID) ? id
                        : projection[i].equals(Contacts.DISPLAY_NAME) ? names.get((int) id - 1) : ringtones.get(id);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row changed even for an id with no contact, unlike the real provider.
        ringtones.put(ContentUris.parseId(uri), values.getAsString(Contacts.CUSTOM_RINGTONE));
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
