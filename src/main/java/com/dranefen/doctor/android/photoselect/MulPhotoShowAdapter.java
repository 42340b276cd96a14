/*
 * Grid adapter that shows PhotoModel files as square thumbnails loaded through ImageLoader. An
 * entry whose original path is "answer_add_pic" shows an add icon instead. The constructor works
 * out the item size once from the screen width and column count. Tapping an image opens
 * ImageBrowserActivity with every path and the tapped position, but only when the last entry is
 * not the add placeholder.
 */
package com.dranefen.doctor.android.photoselect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class MulPhotoShowAdapter extends BaseAdapter{
	/**
	 * The default of 3 is always replaced by the public constructor.
	 */
	private int horizentalNum = 3; 
	private AbsListView.LayoutParams itemLayoutParams;// 设置GirdView布局参数
	private List<PhotoModel> photoList;
	private int itemWidth;// GridView每个item的宽度
	protected Context context;
	
	private MulPhotoShowAdapter(Context cot,List<PhotoModel> lis) {
		context = cot;
		photoList = lis;
	}
	/**
	 * A single photo uses one column, so it fills the width instead of a third of it.
	 */
	public MulPhotoShowAdapter(Context cot,List<PhotoModel> lis,int screenWidth,int hor){
		this(cot,lis);
		//添加一张图片不平分
		if(lis.size()==1){
			this.horizentalNum = 1;
		}
		else{
			this.horizentalNum = hor; 
		}
		setItemWidth(screenWidth);
	}
	
	
	/**
	 * Example: screenWidth 1080, 3 columns and 10px spacing give (1080 - 20) / 3 - 10 = 353 - 10 =
	 * 343 with integer division.
	 */
	public void setItemWidth(int screenWidth) {
		// GirdView之间的间距
		int horizontalSpacing = context.getResources()
				.getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
		// 计算gridView每个item的宽度
		this.itemWidth = (screenWidth - (horizentalNum - 1)
				* horizontalSpacing)
				/ horizentalNum-10;
		Log.v("GridView宽度", this.itemWidth + "");
		// Applied only to newly created views, so a later call leaves recycled views at the old
		// size.
		itemLayoutParams = new AbsListView.LayoutParams(
				this.itemWidth, this.itemWidth);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageVIew;
        if(convertView == null) {
        	imageVIew = new ImageView(context);
        	imageVIew.setLayoutParams(itemLayoutParams);
        	imageVIew.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
        	imageVIew = (ImageView) convertView;
        }
		// 初始化图片加载器
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		//添加图片的占位项
		if(photoList.get(position).getOriginalPath().equals("answer_add_pic")){
			imageVIew.setImageDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.add_member));
			
		}else{
			imageLoader.displayImage("file://" +photoList.get(position).getOriginalPath(),imageVIew);
		}
		// The listener is attached only when the list ends with a real photo; a recycled view
		// keeps any listener it already had.
		if(!photoList.get(photoList.size()-1).getOriginalPath().equals("answer_add_pic")){
			imageVIew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Checked again at click time because the list may have changed since the view
					// was bound.
					if(!photoList.get(photoList.size()-1).getOriginalPath().equals("answer_add_pic")){
						Intent intent = new Intent(context,ImageBrowserActivity.class);
						intent.putExtra("image_type", "image_album");
						ArrayList<String> lis = new ArrayList<String>();
						for(PhotoModel pm:photoList){
							lis.add(pm.getOriginalPath());
						}
						intent.putStringArrayListExtra("path", lis);
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
					
				}
			});
		}
		return imageVIew;
	}
	@Override
	public int getCount() {
		return photoList.size();
	}
	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable if the list changes.
		return position;
	}

}
