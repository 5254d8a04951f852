/*
 * Seeds three favourites, then checks both ways FavoriteActivity drops one: a heart tap, and a
 * result from ShowCardActivity after the card is unfavoured there. Each step checks the adapter
 * count and the stored JSON together, so the two must stay in step.
 */
package com.cynefen.sadtext.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.sadtext.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * Measuring with spec 0 (UNSPECIFIED) and laying out at 480x2000 makes the list bind its rows.
     * Before that, findViewHolderForAdapterPosition gives null.
     */
    private static View item(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsFavouritesAndDropsThoseUnfavoured() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MySharedPreference", 0);
        // commit() writes synchronously, so the onCreate below reads all three names.
        prefs.edit().putString("FavoriteList", "[\"card_blue.png\",\"card_green.png\",\"card_orange.png\"]").commit();

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.favorite_recycler);
        assertEquals(3, list.getAdapter().getItemCount());

        View heart = item(list, 0, R.id.recycler_heart);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 was card_blue.png, so removing it leaves green and orange in their order.
        assertEquals("[\"card_green.png\",\"card_orange.png\"]", prefs.getString("FavoriteList", null));

        // Opens card_green.png, unfavours it there and comes back.
        item(list, 0, R.id.recycler_image).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("card_green.png", opened.intent.getStringExtra("image_name"));
        // Built from the very intent FavoriteActivity sent, so the card opens as card_green.png.
        // The like click is expected to unfavour it, and back to set RESULT_OK with the name as
        // source.
        ShowCardActivity card = Robolectric.buildActivity(ShowCardActivity.class, opened.intent).setup().get();
        card.findViewById(R.id.like).performClick();
        card.findViewById(R.id.back).performClick();
        // receiveResult hands the card's result code and intent to onActivityResult under the
        // request code this intent was started with.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("[\"card_orange.png\"]", prefs.getString("FavoriteList", null));

        // A cancelled result with no data must change nothing.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
