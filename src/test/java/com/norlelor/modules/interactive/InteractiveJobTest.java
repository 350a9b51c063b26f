/*
 * Drives the interactive overlay module: showInteractive adds a SigmaWebView over the activity's
 * content and loads the SDK page, with the player rectangle sent as percentages. The page's
 * parentApp callbacks are forwarded to JS as device events. Layout and ID3 calls are posted to the
 * main thread and reach the page as evaluated JavaScript. removeInteractive detaches the view and
 * clears activity.interactiveView, and ID3 work still queued at that point never reaches the page.
 */
package com.norlelor.modules.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyMap;
import com.norlelor.MainActivity;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric's WebView runs no JavaScript, so the page's side is played by calling the parentApp
 * bridge the page would call, and what the app sends the page is read as the JavaScript it
 * evaluates.
 */
@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class InteractiveJobTest {
    /**
     * The [SDK_VERSION] placeholder is replaced by SigmaWebView.VERSION in the URL the view loads.
     * The page itself is never fetched, since Robolectric's WebView loads nothing.
     */
    private static final String PAGE = "http://127.0.0.1:9/sdk/[SDK_VERSION]/overlay.html";
    private MainActivity activity;
    private RNInteractiveModule module;

    @Before
    public void setUp() {
        // Set before the module is built, so the overlay loads this page.
        System.setProperty("interactive.sdk", PAGE);
        activity = RnBridge.mainActivity(null);
        module = new RNInteractiveModule(RnBridge.context(RuntimeEnvironment.getApplication(), activity));
        // x 0, y 0, 800 x 400, the player 400 x 200 at (200, 100)
        module.showInteractive(0, 0, 800, 400, 400, 200, 200, 100, JavaOnlyMap.of("mediaId", "m1"));
        // The overlay is created on the main thread, so the looper must be idled before
        // activity.interactiveView exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        // Each module call is observed only through the last script the view evaluated.
        return shadowOf(activity.interactiveView).getLastEvaluatedJavascript();
    }

    @Test
    public void overlayOpensOverTheContentAndThePageEventsReachJs() {
        SigmaWebView view = activity.interactiveView;
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(PAGE.replace("[SDK_VERSION]", SigmaWebView.VERSION), shadowOf(view).getLastLoadedUrl());
        // The rectangle is in percent of the view: left 200/800 = 25, top 100/400 = 25, right
        // (200+400)/800 = 75, bottom (100+200)/400 = 75.
        assertEquals("setPlayerViewRect([25,25,75,75])", lastScript());

        // The object registered under "parentApp" stands in for the page calling back into the
        // app.
        SigmaJsInterface page = (SigmaJsInterface) shadowOf(view).getJavascriptInterface("parentApp");
        page.onReady();
        page.onShowOverlay();
        page.onHideOverlay();
        page.onForceFullScreen();
        page.onExitFullScreen();
        shadowOf(Looper.getMainLooper()).idle();
        // None of the page callbacks evaluates new script, so the last script is still the initial
        // rectangle.
        assertEquals("setPlayerViewRect([25,25,75,75])", lastScript());
        // onReady emits no event, so four events are recorded, in call order.
        assertEquals("[RCTDeviceEventEmitter.emit [overlayShow, {}], RCTDeviceEventEmitter.emit [overlayHide, {}], "
                + "RCTDeviceEventEmitter.emit [interactiveViewForceFullScreen, {}], RCTDeviceEventEmitter.emit [interactiveViewExitFullScreen, {}]]",
                RnBridge.js.toString());
    }

    @Test
    public void layoutAndId3DataReachTheOverlayUntilItIsCleared() {
        // Every size is doubled, so the margins and size change but the percentages do not:
        // 400/1600 = 25, 200/800 = 25, (400+800)/1600 = 75, (200+400)/800 = 75.
        module.setLayoutInteractiveView(0, 400, 1600, 800, 800, 400, 400, 200);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.interactiveView.getLayoutParams();
        assertEquals("0 400 1600 800", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        assertEquals("setPlayerViewRect([25,25,75,75])", lastScript());

        module.sendId3("tag 1");
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is wrapped as a JSON object under "value" and percent-encoded. sendId3 calls
        // hlsFragShowingMetadata, while sendId3Instant calls hlsFragParsingMetadata.
        assertEquals("hlsFragShowingMetadata(\"%7B%22value%22%3A%22tag%201%22%7D\")", lastScript());
        module.sendId3Instant("tag 2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hlsFragParsingMetadata(\"%7B%22value%22%3A%22tag%202%22%7D\")", lastScript());

        // Kept because removeInteractive sets activity.interactiveView to null.
        SigmaWebView view = activity.interactiveView;
        module.removeInteractive();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.interactiveView);
        assertNull(view.getParent());
    }

    @Test
    public void id3TagsStillQueuedWhenTheOverlayIsClearedAreDropped() {
        // The reference is taken before removal, which clears the activity's field.
        SigmaWebView view = activity.interactiveView;
        module.sendId3("tag 1");
        module.sendId3Instant("tag 2");
        // Both ID3 sends and the removal are queued before a single idle. Neither tag is
        // evaluated, so the last script stays the initial rectangle.
        module.removeInteractive();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
        assertEquals("setPlayerViewRect([25,25,75,75])", shadowOf(view).getLastEvaluatedJavascript());
    }
}
