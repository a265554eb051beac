package selvirix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvirix.ringtonemaker.Activity.MainActivity;
import selvirix.ringtonemaker.Activity.MyCreationActivity;
import selvirix.ringtonemaker.Activity.SelectAudioFileActivity;
import selvirix.ringtonemaker.Activity.WebviewActivity;

/** Jobs 1, 15 and 16: the home screen, its ways out, the more-apps list and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent clickAndGetStarted(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeScreenOpensWithActionBarAndLeadsToEachJob() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(SelectAudioFileActivity.class.getName(),
                clickAndGetStarted(activity, R.id.btnSelectAudio).getComponent().getClassName());
        assertEquals(MyCreationActivity.class.getName(),
                clickAndGetStarted(activity, R.id.btnMyCreations).getComponent().getClassName());
        assertEquals(WebviewActivity.class.getName(),
                clickAndGetStarted(activity, R.id.btnPrivacyPolicy).getComponent().getClassName());
    }

    @Test
    public void moreAppsListShowsNameAndLogo() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.lvMoreApps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Ringtone Maker", ((TextView) list.getChildAt(0).findViewById(R.id.txtname)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imglogo)).getDrawable());
    }
}
