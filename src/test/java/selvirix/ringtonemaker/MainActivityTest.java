/*
 * Checks the home screen's three buttons, the more-apps list built from resources, and the privacy
 * policy WebView with its link and error handling, all under Robolectric. Started activities are
 * only recorded there, so each check reads the intent that would have been sent.
 */
package selvirix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import selvirix.ringtonemaker.Activity.MainActivity;
import selvirix.ringtonemaker.Activity.MyCreationActivity;
import selvirix.ringtonemaker.Activity.SelectAudioFileActivity;
import selvirix.ringtonemaker.Activity.WebviewActivity;

/** The home screen, its ways out, the more-apps list and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent clickAndGetStarted(MainActivity activity, int viewId) {
        // Robolectric queues started intents and getNextStartedActivity takes the oldest, so each
        // click is read before the next one is made.
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeScreenOpensWithActionBarAndLeadsToEachScreen() {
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
        // Runs pending main-looper work so the list has made its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects a single row, carrying the same name as AppData.appName.
        assertEquals(1, list.getChildCount());
        assertEquals("Ringtone Maker", ((TextView) list.getChildAt(0).findViewById(R.id.txtname)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imglogo)).getDrawable());
    }

    @Test
    public void privacyPolicyLoadsWithJavaScriptAndKeepsOnlyWebLinksInside() throws IOException {
        WebviewActivity activity = Robolectric.setupActivity(WebviewActivity.class);
        WebView webView = activity.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(AppData.privacyPolicyUrl, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset named by the URL's last path segment throws IOException if the page is
        // missing from the assets.
        activity.getAssets().open(Uri.parse(AppData.privacyPolicyUrl).getLastPathSegment()).close();
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false lets the WebView load an https page itself; a mailto link is taken over and sent
        // out as an ACTION_VIEW intent with the same data.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mailto:someone@example.org", view.getDataString());

        // A failed load must show the error's description as a toast.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.org/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
