/*
 * Robolectric tests of the main activity's deep-link channel and first-frame signal. A handler put
 * in BinaryMessenger.dart records what the activity sends to Dart. askApp calls the handler the
 * activity registered in BinaryMessenger.platform, as the Dart side would. The tests cover the
 * startup phases logged during setup, which intents count as deep links, and the pre-draw gate.
 */
package com.quasaro.evplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.startup.PreDrawGate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHANNEL = "io.evplug/deep_links";

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** Asks the app's handler on the deep-link channel, as the Dart side does. */
    private static List<Object> askApp(String method) {
        // The handler has answered by the time askApp returns, and notImplemented is recorded as a
        // marker string.
        List<Object> answers = new ArrayList<>();
        BinaryMessenger.platform.get(CHANNEL).onMethodCall(new MethodCall(method, null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
        return answers;
    }

    @Test
    public void launchLinkFirstFrameAndNewLinksReachTheDartSide() {
        List<String> dart = new ArrayList<>();
        BinaryMessenger.dart.put(CHANNEL, (call, result) -> dart.add(call.method + " " + call.arguments));
        // Clearing the log first leaves only this launch's phases.
        ShadowLog.clear();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, view("evplug://station/42")).setup();
        MainActivity activity = controller.get();

        List<String> phases = new ArrayList<>();
        ShadowLog.getLogsForTag("EVPlugStartup").forEach(item -> phases.add(item.msg));
        // setup logs the start and end of onCreate, then the first pre-draw, in this order.
        assertEquals(List.of("phase=main_activity_oncreate_start", "phase=main_activity_oncreate_done",
                "phase=first_frame_pre_draw"), phases);
        assertEquals(List.of("evplug://station/42"), askApp("getInitialDeepLink"));
        assertEquals(List.of("notImplemented"), askApp("somethingElse"));
        // The first frame is signalled once, with no arguments.
        assertEquals(List.of("onFirstFrameSafe null"), dart);

        // A second pre-draw sends nothing more. Of the three new intents, only the app-scheme link
        // reaches Dart as onNewDeepLink; the https link to another host and the SEND intent are
        // dropped.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        controller.newIntent(view("io.evplug:charge?station=7"));
        controller.newIntent(view("https://elsewhere.example/station/7"));
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("evplug://station/8")));
        assertEquals(List.of("onFirstFrameSafe null", "onNewDeepLink io.evplug:charge?station=7"), dart);
    }

    @Test
    public void parseDeepLinkAcceptsOnlyTheAppsViewLinks() {
        // Accepted: the two app schemes, and https on the app-link host. Rejected: other hosts,
        // other schemes, no data, actions other than VIEW, and null.
        assertEquals("io.evplug:charge", MainActivity.parseDeepLink(view("io.evplug:charge")));
        assertEquals("evplug://station/42", MainActivity.parseDeepLink(view("evplug://station/42")));
        assertEquals("https://app-links.example/s/1", MainActivity.parseDeepLink(view("https://app-links.example/s/1")));
        assertNull(MainActivity.parseDeepLink(view("https://other.example/s/1")));
        assertNull(MainActivity.parseDeepLink(view("ftp://app-links.example/s/1")));
        assertNull(MainActivity.parseDeepLink(new Intent(Intent.ACTION_VIEW)));
        assertNull(MainActivity.parseDeepLink(new Intent(Intent.ACTION_MAIN, Uri.parse("evplug://station/42"))));
        assertNull(MainActivity.parseDeepLink(null));
    }

    @Test
    public void preDrawGateOfAnotherModeRunsTheLayoutsPreDrawPass() {
        CoordinatorLayout layout = new CoordinatorLayout(RuntimeEnvironment.getApplication());
        // Forcing, measuring and laying out clears the layout request before the gate runs, so a
        // request seen afterwards comes from the gate's pass.
        layout.forceLayout();
        layout.measure(0, 0);
        layout.layout(0, 0, 0, 0);
        assertTrue(new PreDrawGate(layout, 1).onPreDraw());
        assertTrue(layout.isLayoutRequested());
    }
}
