// Stands in for PhotoSelector's PhotoSelectorActivity (com.photoselector): a grid of the device's pictures (MediaStore) to
// pick up to "key_max" (default 1) of, starting from "key_selected_photos"; "完成" returns them as the Serializable
// extra "photos" (ArrayList<PhotoModel>) with RESULT_OK.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {

    private final List<String> mPaths = new ArrayList<String>();
    private final List<String> mSelected = new ArrayList<String>();
    private int mMax;
    private Button mDone;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra("key_max", 1);
        List<PhotoModel> selected = (List<PhotoModel>) getIntent().getSerializableExtra("key_selected_photos");
        if (selected != null) {
            for (PhotoModel photo : selected) {
                mSelected.add(photo.getOriginalPath());
            }
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDone = new Button(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(mDone);
        root.addView(bar);
        if (mPaths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            root.addView(grid(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        updateDone();
    }

    private GridView grid() {
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final int pad = size / 20;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(PhotoSelectorActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setPadding(pad, pad, pad, pad);
                }
                String path = mPaths.get(position);
                // a picked picture is framed in blue
                image.setBackgroundColor(mSelected.contains(path) ? 0xFF2196F3 : 0x00000000);
                ImageLoader.getInstance().displayImage("file://" + path, image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPaths.get(position);
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() < mMax) {
                    mSelected.add(path);
                } else {
                    Toast.makeText(PhotoSelectorActivity.this, "最多选择" + mMax + "张", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });
        return grid;
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + mMax + ")");
    }

    private void done() {
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String path : mSelected) {
            photos.add(new PhotoModel(path));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
