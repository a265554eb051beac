/*
 * Keeps one contacts Cursor open for the activity's whole life: onCreate queries it, the list
 * adapter draws rows from it, and onItemClick moves it to the tapped row to read the name for the
 * toast. The tap writes the launching intent's data Uri, as a string, into that contact's custom
 * ringtone column and then closes the activity.
 */
package selvirix.ringtonemaker.Activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import selvirix.ringtonemaker.R;

/**
 * Lists the contacts by name. A tap gives that contact the ringtone in the intent's data.
 */
public class ChooseContactActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Columns are _ID then DISPLAY_NAME, sorted by name; the cursor adapter needs the _id column,
     * and onItemClick reads the name by index 1.
     */
    private Cursor contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact);

        contacts = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);

        ListView contactsView = (ListView) findViewById(R.id.lvContacts);
        contactsView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        contactsView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cursor must sit on the tapped row before getString(1), which reads whatever row it
        // is on.
        contacts.moveToPosition(position);
        String name = contacts.getString(1);

        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
        // id is the row's _ID, which a cursor adapter reports as the item id, so only the tapped
        // contact is updated.
        getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);

        Toast.makeText(this, "Ringtone assigned to " + name, Toast.LENGTH_SHORT).show();
        finish();
    }
}
