// Stands in for the maker's PhotoSelector addition PhotoItemDelete: a picked picture's cell with a delete mark at its
// top right; taps on the picture and on the mark are reported with the cell's position.
package com.photoselector.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;

public class PhotoItemDelete extends FrameLayout {

    public interface onItemClickListener {
        void onItemClick(int position);

        void onItemDelClick(int position);
    }

    private final ImageView mImage;
    private final TextView mDelete;

    public PhotoItemDelete(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        mDelete = new TextView(context);
        mDelete.setText("×");
        mDelete.setTextColor(Color.WHITE);
        mDelete.setGravity(Gravity.CENTER);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(0xFFE53935);
        mDelete.setBackgroundDrawable(mark);
        addView(mDelete, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
    }

    /** Shows the picture of the local file. */
    public void setImageDrawable(PhotoModel photo) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        imageLoader.displayImage("file://" + photo.getOriginalPath(), mImage);
    }

    public void setOnClickListener(final onItemClickListener listener, final int position) {
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelClick(position);
            }
        });
    }
}
