/*
 * Resolves the launcher intent against the manifest and starts MainActivity with it. It then
 * checks that the grid mirrors the asset listing, that a tapped cell opens ShowCardActivity with
 * its name, and that the button opens FavoriteActivity.
 */
package com.cynefen.sadtext.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.sadtext.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as its launcher would: the README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsEveryCardAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.image_recycler);
        List<String> cards = Arrays.asList(app.getAssets().list("Image"));
        // Pins the asset folder to three cards, so adding or removing an image fails here.
        assertEquals(3, cards.size());
        assertEquals(cards.size(), grid.getAdapter().getItemCount());

        // Position 1 is the second cell of the first row in the two-column grid. The test expects
        // its name to be cards.get(1), in listing order.
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        // GONE rather than INVISIBLE, so the grid cell keeps no room for the heart.
        assertEquals(View.GONE, item.findViewById(R.id.recycler_heart).getVisibility());
        item.findViewById(R.id.recycler_image).performClick();
        // getNextStartedActivity takes the recorded intents in order, so the later call sees only
        // the favourites launch.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(cards.get(1), opened.getStringExtra("image_name"));

        activity.findViewById(R.id.favorites_btn).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
