package com.quasaro.evplug;

import channel.DeepLinkChannel;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.startup.PreDrawGate;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {

    public String initialDeepLink;
    public boolean deepLinkHandled;
    public DeepLinkChannel deepLinkChannel;

    /** Returns the URI of a supported VIEW deep link, or null. */
    public static String parseDeepLink(Intent intent) {
        if (intent != null && "android.intent.action.VIEW".equals(intent.getAction())) {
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

    /**
     * Does nothing when the Application is not an EvplugApplication, so logging never throws here.
     */
    public final void markStartupPhase(String phase) {
        Application application = getApplication();
        EvplugApplication app;
        if (application instanceof EvplugApplication) {
            app = (EvplugApplication) application;
        } else {
            app = null;
        }
        if (app != null) {
            app.logStartupPhase(phase);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        markStartupPhase("main_activity_oncreate_start");
        // Parsed before super.onCreate() so the link is already stored when base activity setup
        // runs.
        initialDeepLink = parseDeepLink(getIntent());
        super.onCreate(savedInstanceState);
        markStartupPhase("main_activity_oncreate_done");

        // Observe the first draw of this Activity.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new PreDrawGate(this, 0));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // New intents only forward a link when deepLinkChannel is set; links arriving before that
        // are dropped, not queued.
        super.onNewIntent(intent);
        String uri = parseDeepLink(intent);
        if (uri != null) {
            DeepLinkChannel channel = deepLinkChannel;
            if (channel != null) {
                channel.send("onNewDeepLink", uri, null);
            }
        }
    }
}
