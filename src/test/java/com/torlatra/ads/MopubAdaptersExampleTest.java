/*
 * Drives QuaretecAdForMopub and OguryAdForMopab the way the MoPub SDK would, and records every
 * listener callback as a string in one shared list. Each test can then compare the exact order of
 * callbacks with a single toString. The Quaretec event loads from a server started before each
 * test and reports back asynchronously, which is why its steps wait with Waiter; the Ogury event
 * answers synchronously. Presage's ad-available flag lives on a shared getInstance object, so
 * tearDown resets it after every test.
 */
package com.torlatra.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.quaretec.ad.Waiter;
import com.quaretec.services.StandInAdServer;

import io.presage.Presage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plays MoPub's part: creates each custom event, loads and shows it, and reads the listener. */
@RunWith(RobolectricTestRunner.class)
public class MopubAdaptersExampleTest {

    /**
     * Shared by all four callbacks. Each entry is the callback name, with the MoPub error code
     * appended for failures, e.g. "failed NETWORK_TIMEOUT".
     */
    private final List<String> heard = new ArrayList<String>();
    private final CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
        @Override
        public void onInterstitialLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            heard.add("failed " + errorCode);
        }

        @Override
        public void onInterstitialShown() {
            heard.add("shown");
        }

        @Override
        public void onInterstitialDismissed() {
            heard.add("dismissed");
        }
    };
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInAdServer.start();
    }

    @After
    public void tearDown() {
        Presage.getInstance().setAdAvailable(false);
    }

    /**
     * Both overloads pass empty local and server extras, so the events get no configuration keys
     * from MoPub.
     */
    private void load(QuaretecAdForMopub event, Context context) {
        event.loadInterstitial(context, listener, Collections.<String, Object>emptyMap(), Collections.<String, String>emptyMap());
    }

    private void load(OguryAdForMopab event, Context context) {
        event.loadInterstitial(context, listener, Collections.<String, Object>emptyMap(), Collections.<String, String>emptyMap());
    }

    @Test
    public void quaretecLoadsShowsAndIsDismissedOnClose() throws Exception {
        server.serve("<html><body>quaretec ad</body></html>", false);
        QuaretecAdForMopub event = new QuaretecAdForMopub();
        load(event, Robolectric.buildActivity(Activity.class).setup().get());
        Waiter.until(() -> !heard.isEmpty());
        assertEquals("[loaded]", heard.toString());

        event.showInterstitial();
        // Advancing the main looper nine seconds lets the shown dialog's delayed tasks run before
        // the test expects the close button to be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The close button is found by position: it is the second child of the first view under
        // the dialog's content. A layout change that reorders these views breaks this lookup.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        ImageView close = (ImageView) layout.getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("[loaded, dismissed]", heard.toString());
    }

    @Test
    public void quaretecReportsConfigurationAndNetworkErrors() throws Exception {
        // An application context, not an Activity, is expected to fail at once with
        // ADAPTER_CONFIGURATION_ERROR, so no wait is needed.
        load(new QuaretecAdForMopub(), RuntimeEnvironment.getApplication());
        assertEquals("[failed ADAPTER_CONFIGURATION_ERROR]", heard.toString());

        heard.clear();
        // The server is given an empty body and then made to answer 503, which the event must
        // report as NETWORK_TIMEOUT.
        server.serve("", false);
        server.fail(503);
        load(new QuaretecAdForMopub(), Robolectric.buildActivity(Activity.class).setup().get());
        Waiter.until(() -> !heard.isEmpty());
        assertEquals("[failed NETWORK_TIMEOUT]", heard.toString());
    }

    @Test
    public void oguryLoadsAtOnceAndShowsOnlyWhenAnAdIsFound() {
        OguryAdForMopab event = new OguryAdForMopab();
        load(event, RuntimeEnvironment.getApplication());
        assertEquals("[loaded]", heard.toString());

        // With no ad available in Presage, showing fails with UNSPECIFIED instead of showing, and
        // the earlier "loaded" entry stays first.
        event.showInterstitial();
        assertEquals("[loaded, failed UNSPECIFIED]", heard.toString());

        // Setting the flag makes the next show succeed. tearDown clears it again so that later
        // tests start without an ad.
        Presage.getInstance().setAdAvailable(true);
        event.showInterstitial();
        assertEquals("[loaded, failed UNSPECIFIED, shown]", heard.toString());
    }
}
