/*
 * Holds one static helper that each screen calls right after setContentView to style its action
 * bar.
 */
package com.cynefen.sadtext.Util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cynefen.sadtext.R;

/**
 * Helpers shared by the app's screens.
 */
public class Utils {

    /**
     * Gives the screen's action bar the drawable actionbar as its background.
     */
    public static void designeActionBar(AppCompatActivity activity) {
        // Needs a theme that provides a support action bar, because otherwise getSupportActionBar
        // gives null and this line throws.
        activity.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.actionbar));
    }
}
