/*
 * Sets up the home screen: three buttons that start other activities through one shared click
 * handler, and a list whose adapter gets three string-array resources copied into ArrayLists.
 */
package selvirix.ringtonemaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import selvirix.ringtonemaker.R;
import selvirix.ringtonemaker.adapter.AppListAdapter;

/**
 * The home screen: the ways into the file list, the creations and the privacy policy, above the
 * more-apps list.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Arrays.asList alone gives a fixed-size list backed by the array, so the entries are copied
     * into a resizable ArrayList.
     */
    private ArrayList<String> stringList(int arrayId) {
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(arrayId)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnSelectAudio).setOnClickListener(this);
        findViewById(R.id.btnMyCreations).setOnClickListener(this);
        findViewById(R.id.btnPrivacyPolicy).setOnClickListener(this);

        ListView moreAppsView = (ListView) findViewById(R.id.lvMoreApps);
        // The arguments go in the order links, logos, names.
        moreAppsView.setAdapter(new AppListAdapter(this, stringList(R.array.more_apps_links),
                stringList(R.array.more_apps_logos), stringList(R.array.more_apps_names)));
    }

    @Override
    public void onClick(View view) {
        // Ids not matched below are ignored; each case starts a screen without finishing this one,
        // so back returns here.
        switch (view.getId()) {
            case R.id.btnSelectAudio:
                startActivity(new Intent(this, SelectAudioFileActivity.class));
                break;
            case R.id.btnMyCreations:
                startActivity(new Intent(this, MyCreationActivity.class));
                break;
            case R.id.btnPrivacyPolicy:
                startActivity(new Intent(this, WebviewActivity.class));
                break;
        }
    }
}
