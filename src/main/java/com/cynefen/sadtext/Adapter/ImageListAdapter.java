/*
 * Binds a list of asset image names to rows that each show the decoded image and an optional
 * heart. Taps on the image or the heart are passed back by name through AdapterListener, so the
 * adapter keeps no selection or favorite state of its own. Each bind decodes the bitmap from the
 * Image/ assets folder on the calling thread.
 */
package com.cynefen.sadtext.Adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.sadtext.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    /**
     * Callbacks receive the asset name of the tapped row, not its position.
     */
    public interface AdapterListener {
        void clickedOnImage(String _name);

        void clickedOnHeart(String _name);
    }

    private List<String> imageListNames = new ArrayList<>();
    private Context context;
    private AdapterListener listener;
    private boolean visibleHeart = false;


    public ImageListAdapter(Context _context, List<String> _list, AdapterListener _listener, boolean visibility) {
        context = _context;
        // Holds the caller's list itself, so that list's size drives getItemCount.
        imageListNames = _list;
        listener = _listener;
        visibleHeart = visibility;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_recycler_adapter, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        // The bitmap is decoded again on each bind, with no caching. A missing asset gives a null
        // bitmap and an empty image.
        viewHolder.image.setImageBitmap(getBitmapFromAsset(imageListNames.get(i)));

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is the position at bind time, captured when the listener is set.
                listener.clickedOnImage(imageListNames.get(i));
            }
        });

        viewHolder.heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.clickedOnHeart(imageListNames.get(i));
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageListNames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView heart;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recycler_image);
            heart = itemView.findViewById(R.id.recycler_heart);
            // Reads the adapter's flag, so heart visibility is the same for every row. GONE also
            // removes the heart's space from the layout.
            if (visibleHeart) {
                heart.setVisibility(View.VISIBLE);
            } else {
                heart.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when the file cannot be opened.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {

            istr = assetManager.open("Image/" + strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
