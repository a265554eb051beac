/*
 * Rebuilds the shared path list from the creations folder each time this screen is created and
 * shows it through a CreationAdapter.
 */
package selvirix.ringtonemaker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import selvirix.ringtonemaker.AppData;
import selvirix.ringtonemaker.AudioScanner;
import selvirix.ringtonemaker.R;
import selvirix.ringtonemaker.adapter.CreationAdapter;

/**
 * Lists the files in the creations folder. AppData.audioFilePaths is refilled with them and handed
 * to the adapter itself, so the tone actions and the row buttons read the same list.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        // scanDirectory only appends, so the list is emptied first; otherwise paths from the file
        // list screen would stay mixed in. Any selectedAudioIndex taken from that screen now
        // points into this list.
        AppData.audioFilePaths.clear();
        new AudioScanner().scanDirectory(AppData.getCreationsFolder().getPath());

        ListView creationsView = (ListView) findViewById(R.id.lvCreations);
        creationsView.setAdapter(new CreationAdapter(AppData.audioFilePaths, this));
    }
}
