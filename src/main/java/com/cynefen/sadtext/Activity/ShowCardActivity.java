/*
 * Shows one card image loaded from the app's assets and lets the user mark it as a favorite, save
 * it or share it. onCreate sets things up in a fixed order. It looks up the views, loads the card
 * name and bitmap from the launching intent, attaches the click handlers, and reads the stored
 * favorite list before the heart icon is drawn from it. Favorites are kept as a JSON string array
 * in shared preferences and are rewritten on every heart tap. Saving to the public Pictures folder
 * goes through a runtime storage-permission check, and back navigation returns the card name to
 * the caller when the card is not a favorite.
 */
package com.cynefen.sadtext.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.cynefen.sadtext.R;
import com.cynefen.sadtext.Util.Utils;
import com.pandora.Pandora;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowCardActivity extends AppCompatActivity {

    private RelativeLayout back;
    private RelativeLayout share;
    private RelativeLayout heartLayout;
    private LinearLayout parent;
    private ImageView saveBtn;
    private ImageView cardImage;
    private ImageView heart;
    private RelativeLayout bannerAd;
    private Bitmap bitmapCardImage;

    /**
     * True once the current card is found in favoriteList. It sets the heart icon, decides what a
     * tap does, and decides what onBackPressed returns.
     */
    private boolean favored = false;

    private String cardsImageName;
    /**
     * Target of the last external save, or null. addPicToGallery scans and announces only when
     * this is set.
     */
    private File imageFilePath = null;
    private List<String> favoriteList = new ArrayList<>();

    private static final int REQUEST_SAVE_TO_GALLERY = 1;
    /**
     * Both are requested together, and index 0 is the read permission, which
     * onRequestPermissionsResult checks.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Gson gson;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * These are static, so both values last across instances for the life of the process and pace
     * ads over successive openings of this screen.
     */
    private static boolean showedAd = true;
    private static int adCounter = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_card);
        context = getApplicationContext();

        // showedAd starts true, so the first opening only clears it. The second raises adCounter
        // to 1 and calls displayEndSplash, and the fourth raises it to 2 and calls displayAppList.
        // The result is an ad on every second opening, with the two kinds alternating.
        if (!showedAd) {

            adCounter++;
            if (adCounter % 2 == 0) {
                Pandora.get().displayAppList();
            } else {
                Pandora.get().displayEndSplash();
            }

            showedAd = true;
        } else {
            showedAd = false;
        }
        Utils.designeActionBar(ShowCardActivity.this);
        // setView must run first because every later step uses the views it finds. setCardsImage
        // must come before the favorite steps, which compare against cardsImageName.
        setView();
        setCardsImage();

        downloadPic();
        setShareBtn();
        // Also creates gson and sharedPref, which setFavoriteList depends on, so this must run
        // before the heart can be tapped.
        getFavoriteList();

        setFavoriteBtn();
        setBackBtn();
    }

    private void setFavoriteBtn() {

        // With an empty or missing list, the heart keeps whatever image the layout gives it.
        if (favoriteList != null && !favoriteList.isEmpty()) {

            for (int i = 0; i < favoriteList.size(); ++i) {

                // The loop stops at the first entry equal to the card name. After that, favored
                // stays true and the loop breaks.
                if (!favored) {

                    if (cardsImageName.equals(favoriteList.get(i))) {
                        favored = true;
                    }
                } else {
                    break;
                }
            }

            if (favored) {
                heart.setImageResource(R.drawable.filled_heart);
            } else {
                heart.setImageResource(R.drawable.empty_heart);
            }
        }

        heartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitFavoriteBtn();
            }
        });

    }

    private void getFavoriteList() {


        gson = new Gson();
        sharedPref = context.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);

        String jsonText = sharedPref.getString("FavoriteList", null);

        // A missing key means no favorites have been stored yet, so the list stays empty.
        if (jsonText != null) {
            String fav[] = gson.fromJson(jsonText, String[].class);

            favoriteList.addAll(Arrays.asList(fav));

        }

    }

    private void hitFavoriteBtn() {

        if (favored) {
            heart.setImageResource(R.drawable.empty_heart);
            // remove(Object) drops only the first entry equal to the name.
            favoriteList.remove(cardsImageName);
            favored = false;
        } else {
            heart.setImageResource(R.drawable.filled_heart);
            favoriteList.add(cardsImageName);
            favored = true;
        }

        setFavoriteList();
    }

    public void setFavoriteList() {

        // The whole list is serialized each time and replaces the earlier array under the same
        // key. apply writes it asynchronously.
        String jsonText = gson.toJson(favoriteList);

        editor = sharedPref.edit();

        editor.putString("FavoriteList", jsonText);
        editor.apply();

    }


    private void setShareBtn() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A share tap first writes the JPEG copy to the public Pictures folder, then
                // shares a separate PNG copy from the cache.
                saveImageExternally();
                shareImage();
            }
        });
    }

    private void shareImage() {

        try {
            File cachePath = new File(context.getCacheDir(), "images");
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }
            // The cache copy keeps the asset file name, so each card overwrites only its own
            // earlier copy.
            FileOutputStream stream = new FileOutputStream(cachePath + "/" + cardsImageName);
            bitmapCardImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File imagePath = new File(context.getCacheDir(), "images");
        File newFile = new File(imagePath, cardsImageName);
        // The authority string must match a FileProvider declared for the app. The read-grant flag
        // below lets the receiving app open the URI.
        Uri contentUri = FileProvider.getUriForFile(context, "com.cynefen.sadtext.provider", newFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.shared_message) + " " + getResources().getString(R.string.app_name)
                        +"\n"+getResources().getString(R.string.shared_message2)+getResources().getString(R.string.app_link)+getPackageName());

        // The chooser lets the user pick the target app on every share.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void downloadPic() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when the asset failed to decode.
                if (bitmapCardImage != null) {

                    // This either saves at once when write permission is held, or leaves the save
                    // to onRequestPermissionsResult.
                    verifyStoragePermissions(ShowCardActivity.this);

                }
            }
        });
    }

    private void saveImageExternally() {

        // The target folder is a subfolder named after the app inside the shared Pictures
        // directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));

        imageFilePath = null;

        // Create the storage directory if it does not exist
        boolean isCreated = true;
        // isCreated stays true when the folder already exists, so mkdirs runs only for a missing
        // folder.
        if (!mediaStorageDir.exists()) {
            isCreated = mediaStorageDir.mkdirs();
        }

        if (isCreated) {

            // imageFilePath is null when the folder can't be made and is cleared when the write
            // throws, so addPicToGallery reports no failed save.
            imageFilePath = new File(mediaStorageDir, cardsImageName);

            try {
                OutputStream fOut = new FileOutputStream(imageFilePath);
                // Written as JPEG at full quality, unlike the PNG cache copy used for sharing.
                bitmapCardImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                imageFilePath = null;
            }
        }

    }

    private void addPicToGallery() {
        if (imageFilePath != null) {

            makeSnackBar();

            // The scan broadcast asks the media scanner to index the new file so it shows up in
            // gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFilePath);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        }
    }

    private void setView() {
        saveBtn = findViewById(R.id.save_btn);
        cardImage = findViewById(R.id.card_image);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        heartLayout = findViewById(R.id.like);
        parent = findViewById(R.id.linear_parent);
        heart = findViewById(R.id.heart);
        bannerAd = findViewById(R.id.show_card_advertise_layout);
    }

    private void setCardsImage() {
        // The launching intent must carry the asset file name under image_name. The same name is
        // the key stored in the favorite list and returned on back.
        cardsImageName = getIntent().getStringExtra("image_name");
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        try {

            // On an IOException, bitmapCardImage stays null, the image view below is cleared, and
            // the save button does nothing.
            istr = assetManager.open("Image/" + cardsImageName);
            bitmapCardImage = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        cardImage.setImageBitmap(bitmapCardImage);
    }

    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only the write permission is checked here, though both permissions are requested.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_SAVE_TO_GALLERY
            );
        } else {
            saveImageExternally();

            addPicToGallery();
        }
    }

    private void makeSnackBar() {

        Typeface font = ResourcesCompat.getFont(context, R.font.medium_font);

        SpannableString savedMessage = new SpannableString(context.getString(R.string.saved_message));
        savedMessage.setSpan(font, 0, savedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Snackbar snackbar = Snackbar.make(parent, savedMessage, Snackbar.LENGTH_LONG);

        View view = snackbar.getView();

        // snackbar_text is the material library's id for the snackbar's message view.
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(font);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        view.setBackground(getResources().getDrawable(R.drawable.actionbar));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setTextColor(ContextCompat.getColor(context, R.color.snackBar_text_color));
        snackbar.show();
    }

    private void setBackBtn() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Saving proceeds only when at least two results come back and the first, the read
        // permission, was granted. A cancelled request gives empty arrays and does nothing.
        if (requestCode == REQUEST_SAVE_TO_GALLERY) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageExternally();

                addPicToGallery();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // For a card that is not a favorite, the caller gets RESULT_OK with its name under source.
        // For a favorite, the default back handling runs instead.
        if (!favored) {

            setResult(RESULT_OK, new Intent().putExtra("source", cardsImageName));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
