/*
 * Robolectric tests of InterstitialAd, a window-based ad built on a set-up Activity for zone5.
 * setUp records the listener's close, loaded and error calls as words in events, so a test can
 * compare the whole sequence as one string. The helpers find the ad's content root and the first
 * child of a given type. Tests then drive the main looper's fake clock to check the close button's
 * countdown and the back key.
 */
package com.quaretec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaretec.data.RequestData;
import com.quaretec.listener.AdListener;
import com.quaretec.services.StandInAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * Kept in call order, so toString gives a string such as "[loaded, close]" to compare.
     */
    private final List<String> events = new ArrayList<String>();
    private StandInAdServer server;
    private InterstitialAd ad;

    @Before
    public void setUp() throws Exception {
        server = StandInAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new InterstitialAd(activity, "zone5");
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onError(String error) {
                events.add("error");
            }

            // Progress is ignored, so events holds only lifecycle calls.
            @Override
            public void onProgressChanged(int progress) {
            }
        });
    }

    private ViewGroup layout() {
        // android.R.id.content is the window's content frame, and its first child is the ad's root
        // layout, which child() searches.
        return (ViewGroup) ad.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private <T extends View> T child(Class<T> type) {
        // Searches only the root's direct children. AssertionError is thrown when none matches, so
        // a missing view fails the test.
        ViewGroup root = (ViewGroup) layout().getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void loadsTheAdWithCustomParametersThenCountsDownToClose() throws Exception {
        server.serve("<html><body>full screen ad</body></html>", false);
        RequestData data = new RequestData();
        data.addRequestData("Gender", "F");
        data.addRequestData("Id", "I7");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // lowercases I to a dotless i
        // The locale changes only around getAd and is restored in finally, so other tests keep the
        // default.
        try {
            ad.getAd(data);
        } finally {
            Locale.setDefault(locale);
        }
        // Waits for the first listener call, which must be loaded alone, with no error.
        Waiter.until(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());
        String request = server.getRequests().get(0);
        assertTrue(request, request.startsWith("/ads/zone5/1@x25?&uuid="));
        // Names are lowercased and values kept: "Gender" with "F" is sent as gender=F. Under the
        // Turkish locale, "Id" must still come out as id.
        assertTrue("values as given, names in lower case", request.contains("&gender=F") && request.contains("&id=I7"));

        ad.show();
        WebView web = child(WebView.class);
        ImageView close = child(ImageView.class);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("full screen ad"));
        // Hidden at once, still hidden after 7 s of fake time, and shown by 9 s, so the countdown
        // ends between the two.
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());

        // Clicking close appends exactly one onAdClose after loaded.
        close.performClick();
        assertEquals("[loaded, close]", events.toString());

        // a store link on a device with no store app leaves the ad as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A store link must still be consumed (returns true) rather than loaded into the WebView,
        // even though no app can open it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=org.example"));
    }

    @Test
    public void backGoesBackInTheAdBeforeClosing() throws Exception {
        ad.show();
        WebView web = child(WebView.class);
        // With history reported, back must call goBack once and keep the ad showing.
        shadowOf(web).setCanGoBack(true);
        ad.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(ad.isShowing());

        shadowOf(web).setCanGoBack(false);
        Thread.sleep(300);
        ad.onBackPressed();
        assertTrue("locked until the countdown ends", ad.isShowing());
        // Nine seconds of looper time passes the point where the first test saw the close button,
        // so back now closes the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(300);
        ad.onBackPressed();
        assertFalse(ad.isShowing());
    }
}
