/*
 * Reads the saved favourite names once in onCreate, from the JSON array under FavoriteList, and
 * hands them to ImageListAdapter, which reports taps through the two AdapterListener callbacks. A
 * heart tap removes a name at once. An image tap opens ShowCardActivity for a result, and
 * onActivityResult removes the name sent back as source. Both paths end in removeFavorite, which
 * changes the in-memory list, refreshes the adapter and writes the whole list back, so the screen
 * and the stored JSON agree.
 */
package com.cynefen.sadtext.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.sadtext.Adapter.ImageListAdapter;
import com.cynefen.sadtext.R;
import com.cynefen.sadtext.Util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the favourite cards that ShowCardActivity keeps under "FavoriteList". A heart, or a card
 * that comes back unfavoured, takes the card off the list.
 */
public class FavoriteActivity extends AppCompatActivity implements ImageListAdapter.AdapterListener {

    /**
     * Tags the ShowCardActivity launch so that onActivityResult acts only on that result.
     */
    private static final int REQUEST_SHOW_CARD = 1;

    private List<String> favoriteList = new ArrayList<>();
    private ImageListAdapter adapter;
    private Gson gson = new Gson();
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Utils.designeActionBar(FavoriteActivity.this);

        sharedPref = getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);
        String jsonText = sharedPref.getString("FavoriteList", null);
        if (jsonText != null) {
            // addAll copies the names into the ArrayList, because the fixed-size list from
            // Arrays.asList would throw on remove. A stored "[]" gives an empty list, the same as
            // a missing key.
            favoriteList.addAll(Arrays.asList(gson.fromJson(jsonText, String[].class)));
        }

        RecyclerView recyclerView = findViewById(R.id.favorite_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImageListAdapter(this, favoriteList, this, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void clickedOnImage(String _name) {
        startActivityForResult(new Intent(FavoriteActivity.this, ShowCardActivity.class).putExtra("image_name", _name), REQUEST_SHOW_CARD);
    }

    @Override
    public void clickedOnHeart(String _name) {
        removeFavorite(_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result may carry null data, and the && stops before data is read.
        if (requestCode == REQUEST_SHOW_CARD && resultCode == RESULT_OK) {
            removeFavorite(data.getStringExtra("source"));
        }
    }

    private void removeFavorite(String _name) {
        favoriteList.remove(_name);
        adapter.notifyDataSetChanged();
        // Removing ["a","b","c"] minus "a" stores ["b","c"]. apply() updates the in-memory
        // preferences at once, so a read right after sees it. An absent name leaves the list
        // unchanged, but the list is still rewritten.
        sharedPref.edit().putString("FavoriteList", gson.toJson(favoriteList)).apply();
    }
}
