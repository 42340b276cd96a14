/*
 * Turns a list of image path strings into rows that show only a round picture. The name text in
 * each row is hidden, and the string at that position is handed to ImgLoader to fill the image
 * view.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseArrayListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.util.ImgLoader;
import com.dranefen.doctor.android.view.CircleImageView;

import java.util.List;

public class ActiveDocAdapter extends BaseArrayListAdapter<String> {

    /**
     * 加载图片
     */
    protected ImageLoader mImageLoader = new ImageLoader(mContext, 10, 1);

    public ActiveDocAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates a row only when none is recycled, caching its two views in a ViewHolder tag so
        // reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_discussmember, null);
            holder = new ViewHolder();
            holder.mIvImage = (CircleImageView) convertView.findViewById(R.id.discuss_doc_pic);
            holder.mTvNmae = (TextView) convertView.findViewById(R.id.discuss_doc_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //隐藏文字
        holder.mTvNmae.setVisibility(View.GONE);

        // Each list entry is passed straight to ImgLoader as the image source.
        String savedFilePath = mDatas.get(position);
        ImgLoader.setImage(savedFilePath, holder.mIvImage,-1,mContext,1);

        return convertView;
    }

    class ViewHolder {
        CircleImageView mIvImage;
        TextView mTvNmae;
    }
}
