/*
 * Fills a two-column grid with the file names listed in the assets Image folder. A tapped name
 * goes to ShowCardActivity as the image_name extra, the same key FavoriteActivity uses. No result
 * is asked for, so nothing comes back here, and the button only starts FavoriteActivity.
 */
package com.cynefen.sadtext.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.sadtext.Adapter.ImageListAdapter;
import com.cynefen.sadtext.R;
import com.cynefen.sadtext.Util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: shows every card of the assets "Image/" folder in a grid. A tap opens the card; the
 * button opens the favourites.
 */
public class MainActivity extends AppCompatActivity implements ImageListAdapter.AdapterListener {

    private List<String> imageListNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.designeActionBar(MainActivity.this);

        try {
            // list gives bare names, not paths. If it throws, the trace is printed and the grid
            // stays empty.
            imageListNames.addAll(Arrays.asList(getAssets().list("Image")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        RecyclerView recyclerView = findViewById(R.id.image_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Passes false, where FavoriteActivity passes true; the tests expect the heart hidden in
        // this grid and shown in the favourites.
        recyclerView.setAdapter(new ImageListAdapter(this, imageListNames, this, false));

        findViewById(R.id.favorites_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
            }
        });
    }

    @Override
    public void clickedOnImage(String _name) {
        startActivity(new Intent(MainActivity.this, ShowCardActivity.class).putExtra("image_name", _name));
    }

    @Override
    public void clickedOnHeart(String _name) {
        // The grid shows no hearts.
    }
}
