/*
 * Flutter activity that captures deep links and passes them to Dart over the
 * "io.evplug/deep_links" channel. onCreate parses the launch intent before super.onCreate and
 * records startup phases in EvplugApplication. configureFlutterEngine creates the channel and
 * answers getInitialDeepLink from the saved launch link. onNewIntent pushes later links to Dart as
 * onNewDeepLink. A PreDrawGate is added to the decor view's tree observer.
 */
package com.quasaro.evplug;

import io.flutter.plugin.common.MethodChannel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.startup.PreDrawGate;

import base.BaseActivity;

import io.flutter.embedding.engine.FlutterEngine;

public final class MainActivity extends BaseActivity {

    /**
     * Null when the launch intent had no accepted link. It is set once in onCreate and onNewIntent
     * does not change it.
     */
    public String initialDeepLink;
    public boolean deepLinkHandled;
    /**
     * Null until configureFlutterEngine runs, so onNewIntent drops any link that arrives before
     * then.
     */
    public MethodChannel deepLinkChannel;

    /** Returns the URI of a supported VIEW deep link, or null. */
    public static String parseDeepLink(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                if (scheme != null) {
                    if (scheme.equals("io.evplug")) {
                        return data.toString();
                    } else if (scheme.equals("https")) {
                        if ("app-links.example".equals(data.getHost())) {
                            return data.toString();
                        }
                    } else if (scheme.equals("evplug")) {
                        return data.toString();
                    }
                }
            }
        }
        return null;
    }

    public final void markStartupPhase(String phase) {
        // If the Application is some other class, the phase is not recorded.
        if (getApplication() instanceof EvplugApplication app) {
            app.logStartupPhase(phase);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        markStartupPhase("main_activity_oncreate_start");
        // The link is parsed before super.onCreate, so the field is already set when that call
        // returns.
        initialDeepLink = parseDeepLink(getIntent());
        super.onCreate(savedInstanceState);
        markStartupPhase("main_activity_oncreate_done");

        // Observe the first draw of this Activity.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new PreDrawGate(this, 0));
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        deepLinkChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "io.evplug/deep_links");
        // The Dart side asks for the link that opened the app; null when there was none.
        deepLinkChannel.setMethodCallHandler((call, result) -> {
            if ("getInitialDeepLink".equals(call.method)) {
                result.success(initialDeepLink);
            } else {
                result.notImplemented();
            }
        });
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String uri = parseDeepLink(intent);
        if (uri != null) {
            MethodChannel channel = deepLinkChannel;
            if (channel != null) {
                // The null callback means no reply from Dart is awaited.
                channel.invokeMethod("onNewDeepLink", uri, null);
            }
        }
    }
}
