/*
 * Drives ShowCardActivity through Robolectric, each test opening card_blue.png with the same
 * image_name extra the list screens send. The tests pin the favourite toggle it shares with
 * FavoriteActivity through FavoriteList, saving a JPEG to Pictures, and sharing a cached PNG
 * through a content URI. They also pin the result sent on back and which ad is asked for on which
 * opening.
 */
package com.cynefen.sadtext.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.sadtext.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowCardActivityTest {

    private static final String CARD = "card_blue.png";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static fields can outlast one test's activities, so each test starts from showedAd true and
     * adCounter 0, the state everySecondOpeningAsksForTheNextAd counts from.
     */
    @Before
    public void resetAdState() throws Exception {
        setStatic("showedAd", true);
        setStatic("adCounter", 0);
    }

    /**
     * Reaches the private statics by reflection. A null target is how Field.set writes a static,
     * and a renamed field fails with NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = ShowCardActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private ShowCardActivity open() {
        Intent intent = new Intent(app, ShowCardActivity.class).putExtra("image_name", CARD);
        return Robolectric.buildActivity(ShowCardActivity.class, intent).setup().get();
    }

    /**
     * Gives the resource id the shadow recorded when the drawable was built.
     */
    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * readNBytes stops early at end of file, so a short file gives fewer bytes and the array check
     * fails rather than throwing.
     */
    private static byte[] head(File file, int length) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return in.readNBytes(length);
        }
    }

    @Test
    public void showsTheCardUnderTheStyledActionBar() {
        ShowCardActivity activity = open();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.card_image)).getDrawable()).getBitmap();
        assertEquals(240, bitmap.getWidth());
        assertEquals(320, bitmap.getHeight());
        // The action bar container keeps its background in the private field mBackground, and that
        // background must come from the drawable that Utils sets.
        assertEquals(R.drawable.actionbar, shadowOf((Drawable) ReflectionHelpers.getField(activity.findViewById(androidx.appcompat.R.id.action_bar_container), "mBackground")).getCreatedFromResId());
    }

    @Test
    public void heartTogglesTheSavedFavouritesAndAFavouriteReopensFilled() {
        ShowCardActivity activity = open();
        activity.findViewById(R.id.like).performClick();
        ImageView heart = activity.findViewById(R.id.heart);
        assertEquals(R.drawable.filled_heart, drawableRes(heart));
        assertEquals("[\"" + CARD + "\"]", app.getSharedPreferences("MySharedPreference", 0).getString("FavoriteList", null));

        // A second instance reads the stored list, so it starts with the filled heart.
        ImageView reopened = open().findViewById(R.id.heart);
        assertEquals(R.drawable.filled_heart, drawableRes(reopened));

        // Clicking the first instance again unfavours the card. The empty list is stored as "[]",
        // not removed.
        activity.findViewById(R.id.like).performClick();
        assertEquals(R.drawable.empty_heart, drawableRes(heart));
        assertEquals("[]", app.getSharedPreferences("MySharedPreference", 0).getString("FavoriteList", null));
    }

    @Test
    public void saveAsksForStorageThenWritesTheJpegAndTellsTheGallery() throws Exception {
        ShowCardActivity activity = open();
        activity.findViewById(R.id.save_btn).performClick();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The first click is expected to ask for both storage permissions.
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(permissions);
        // Calls the callback directly with request code 1, as the system would after the grant.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name) + "/" + CARD);
        // FF D8 opens every JPEG file, so this checks the format and not just that a file exists.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(saved, 2));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The last broadcast must ask the media scanner to index exactly the saved file.
        assertEquals(Uri.fromFile(saved), scan.getData());

        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.saved_message), snackbarText.getText().toString());
    }

    @Test
    public void aFailedSaveIsNotReportedAsSaved() {
        ShowCardActivity activity = open();
        // A directory at the JPEG's path makes opening that file for writing fail.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name) + "/" + CARD).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.save_btn).performClick();

        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void shareSendsTheCachedPngWithTheMessage() throws Exception {
        ShowCardActivity activity = open();
        activity.findViewById(R.id.share).performClick();
        // 89 'P' 'N' 'G' is the PNG signature; the shared copy is expected under images/ in the
        // cache dir.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(new File(app.getCacheDir(), "images/" + CARD), 4));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the cached file exposed through the authority
        // com.cynefen.sadtext.provider, under shared_images.
        assertEquals(Uri.parse("content://com.cynefen.sadtext.provider/shared_images/" + CARD), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With app_name "X", for example, the text is shared_message, a space, X and a newline,
        // then shared_message2, app_link and the package name joined with no separator.
        assertEquals(app.getString(R.string.shared_message) + " " + app.getString(R.string.app_name) + "\n"
                + app.getString(R.string.shared_message2) + app.getString(R.string.app_link) + "com.cynefen.sadtext",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backReturnsTheUnfavouredCardAsSource() {
        ShowCardActivity activity = open();
        activity.findViewById(R.id.back).performClick();
        // The card was not favoured when opened, yet back is expected to return RESULT_OK with it
        // as source. FavoriteActivity then removes a name it does not hold, which leaves its list
        // as it was.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(CARD, shadowOf(activity).getResultIntent().getStringExtra("source"));
    }

    @Test
    public void everySecondOpeningAsksForTheNextAd() {
        List<String> asked = new ArrayList<>();
        // Each of the four openings is a new activity, and adCounter is static, so the count
        // carries across them.
        for (int opening = 1; opening <= 4; opening++) {
            open();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pandora")) {
                // The logged messages under tag Pandora start with the method name, so the text
                // before the first colon names the ad asked for.
                asked.add(opening + ":" + item.msg.split(":")[0]);
            }
            ShadowLog.clear();
        }
        // Odd openings ask for nothing; the second asks for the end splash and the fourth for the
        // app list.
        assertEquals(List.of("2:displayEndSplash", "4:displayAppList"), asked);
    }
}
