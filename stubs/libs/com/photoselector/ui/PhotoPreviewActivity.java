// Stands in for the maker's fork of PhotoSelector's PhotoPreviewActivity: swipes through the extras' "photos"
// (List<PhotoModel>) from "position". Without "USER_ID" the paths are local files; with it they are server file names,
// fetched from the app's server (host: system property doctor.api.host, port: doctor.api.port, else "PORT") as
// "USER_ID"/"USER_PSW".
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;

import java.util.List;

public class PhotoPreviewActivity extends Activity {

    private List<PhotoModel> mPhotos;
    private String mUrlHeader;
    private TextView mIndex;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mPhotos = (List<PhotoModel>) extras.getSerializable("photos");
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        String userId = extras.getString("USER_ID");
        if (userId == null) {
            mUrlHeader = "file://";
        } else {
            imageLoader.setUser(userId, extras.getString("USER_PSW"));
            mUrlHeader = "http://" + System.getProperty("doctor.api.host", "www.doctor-service.example") + ":"
                    + Integer.getInteger("doctor.api.port", extras.getInt("PORT", 8080)) + "/api/FileAPI/GetThumbImage?fileName=";
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoPreviewActivity.this);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                ImageLoader.getInstance().displayImage(mUrlHeader + mPhotos.get(position).getOriginalPath(), image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        root.addView(pager);
        mIndex = new TextView(this);
        mIndex.setTextColor(Color.WHITE);
        root.addView(mIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        int position = extras.getInt("position");
        pager.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        mIndex.setText((position + 1) + "/" + mPhotos.size());
    }
}
