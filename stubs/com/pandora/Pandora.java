package com.pandora;

import android.util.Log;

/**
 * Stand-in for the Pandora ad library, which is not part of this project: it shows no ad and only
 * logs what it was asked to show.
 */
public class Pandora {

    private static final String TAG = "Pandora";
    private static final Pandora instance = new Pandora();

    public static Pandora get() {
        return instance;
    }

    public void displayAppList() {
        Log.i(TAG, "displayAppList: app list ad asked for");
    }

    public void displayEndSplash() {
        Log.i(TAG, "displayEndSplash: end splash ad asked for");
    }
}
