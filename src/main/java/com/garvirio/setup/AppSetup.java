/*
 * Installs one Picasso singleton for the whole process, at most once, so the image helpers'
 * Picasso.get() calls find an instance.
 */
package com.garvirio.setup;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * App-wide setup run once at start. Picasso.get() normally finds its context through a provider
 * from Picasso's own manifest; that manifest is not merged into this app, so the instance that
 * the image helpers use is built and installed here.
 */
public class AppSetup {

    private static boolean picassoReady = false;

    /**
     * Synchronized and guarded by picassoReady, so a second or concurrent call returns at once;
     * the application context is passed so the singleton holds on to no activity.
     */
    public static synchronized void init(Context context) {
        if (picassoReady) return;
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext()).build());
        } catch (IllegalStateException alreadySet) {
            // An instance is already installed; Picasso.get() returns that one.
        }
        picassoReady = true;
    }
}
