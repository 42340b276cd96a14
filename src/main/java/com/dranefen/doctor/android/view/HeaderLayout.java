/*
 * A header bar view that inflates a shared header layout into itself and exposes its title, left
 * button, right button and count badge. Both constructors call init, which inflates and adds the
 * layout and then runs initViews to fill the widget fields, so every setter relies on that order
 * having finished. The right button starts disabled, and each right-side setter re-enables it
 * before showing text or an icon. Icon setters clear the button text and attach a drawable sized
 * to its minimum width and height.
 */
package com.dranefen.doctor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.R;

/**
 * Header部分 自定义布局
 *
 */
public class HeaderLayout extends LinearLayout {
    private LayoutInflater mInflater;
    /**
     * Root of the inflated header layout; every child lookup goes through it rather than through
     * this layout.
     */
    private View mHeader;
    public  Button mHeaderLeftBtn;
    public  Button mHeaderRightBtn;
    public  TextView mHeaderTitle;
    /**
     * Badge view found by header_right_count and driven only by setRightCount.
     */
    public HandyTextView mMsgCount;

    public HeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflating with a null parent means the layout root's own layout params are ignored, and
     * addView then applies this LinearLayout's defaults.
     */
    @SuppressLint("InflateParams")
    public void init(Context context){
        mInflater = LayoutInflater.from(context);
        //通过layout填充器得到要指定到上子布局
        mHeader = mInflater.inflate(R.layout.common_headerbar,null);
        addView(mHeader);
        initViews();
    }

    /**
     * Each cast assumes the id maps to that widget type, or a ClassCastException follows; a
     * missing id leaves the field null, and the setEnabled call below would then throw.
     */
    public void initViews(){
        mHeaderTitle = (TextView) findViewByHeaderId(R.id.header_title);
        mHeaderLeftBtn = (Button) findViewByHeaderId(R.id.header_left_btn);
        mHeaderRightBtn = (Button) findViewByHeaderId(R.id.header_right_btn);
        mMsgCount = (HandyTextView) findViewByHeaderId(R.id.header_right_count);
        // Keeps the right button disabled so it fires no clicks until a right-side setter enables
        // it.
        mHeaderRightBtn.setEnabled(false);
    }

    public Button getLeftBtn(){
        return this.mHeaderLeftBtn;
    }

    public Button getRightBtn(){
        return this.mHeaderRightBtn;
    }

    //设置标题名称
    public void setHeaderTitle(String title){
        mHeaderTitle.setText(title);
    }

    /**
     * 设置左按钮
     */
    public void setLeftBtnText(String str) {
        mHeaderLeftBtn.setVisibility(View.VISIBLE);
        mHeaderLeftBtn.setText(str);
    }

    /**
     * 设置右按钮
     */
    public void setRightBtnText(String str){
        mHeaderRightBtn.setEnabled(true);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText(str);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.white));
    }

    //左要按钮
    public void setBackArrow(){
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        Drawable mdFourthLeft = getResources().getDrawable(R.drawable.header_arrow_left);
        mdFourthLeft.setBounds(0,0, mdFourthLeft.getMinimumWidth(), mdFourthLeft.getMinimumHeight());
        mHeaderLeftBtn.setCompoundDrawables(mdFourthLeft, null,null,null);
        mHeaderLeftBtn.setVisibility(View.VISIBLE);
        // Text is cleared so only the arrow shows; a later setLeftBtnText restores text but leaves
        // the arrow in place.
        mHeaderLeftBtn.setText("");
    }

    //右要按钮
    public void setNextArrow(){
        mHeaderRightBtn.setEnabled(true);
        Drawable mdFourthLeft = getResources().getDrawable(R.drawable.header_arrow_right);
        mdFourthLeft.setBounds(0,0, mdFourthLeft.getMinimumWidth(), mdFourthLeft.getMinimumHeight());
        // Putting the icon in the right slot also sets the other three slots to null, replacing
        // any earlier compound drawables.
        mHeaderRightBtn.setCompoundDrawables(null, null,mdFourthLeft,null);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText("");
    }

    /**
     * Uses the same steps as setNextArrow with a different icon; since each icon setter replaces
     * all four slots, the last one called wins.
     */
    public void setHistory() {
        mHeaderRightBtn.setEnabled(true);
        Drawable mdFourthLeft = getResources().getDrawable(R.drawable.history);
        mdFourthLeft.setBounds(0,0, mdFourthLeft.getMinimumWidth(), mdFourthLeft.getMinimumHeight());
        mHeaderRightBtn.setCompoundDrawables(null, null,mdFourthLeft,null);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText("");
    }

    public void setEdit(){
        mHeaderRightBtn.setEnabled(true);
        Drawable mdFourthLeft = getResources().getDrawable(R.drawable.write_spitslot);
        mdFourthLeft.setBounds(0, 0, mdFourthLeft.getMinimumWidth(), mdFourthLeft.getMinimumHeight());
        mHeaderRightBtn.setCompoundDrawables(null, null, mdFourthLeft, null);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText("");
    }

    public void setMenuMoreIcon(){
        mHeaderRightBtn.setEnabled(true);
        Drawable mdFourthLeft = getResources().getDrawable(R.drawable.more1);
        mdFourthLeft.setBounds(0,0, mdFourthLeft.getMinimumWidth(), mdFourthLeft.getMinimumHeight());
        mHeaderRightBtn.setCompoundDrawables(null, null,mdFourthLeft,null);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText("");
    }

    public void setMenuShareIcon(){
        mHeaderRightBtn.setEnabled(true);
        Drawable mdFourthLeft = getResources().getDrawable(R.drawable.more);
        mdFourthLeft.setBounds(0, 0, mdFourthLeft.getMinimumWidth(), mdFourthLeft.getMinimumHeight());
        mHeaderRightBtn.setCompoundDrawables(null, null, mdFourthLeft, null);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText("");
    }

    /**
     * For example, 3 shows "3", while 0 or a negative count hides the badge with INVISIBLE, so it
     * still takes up layout space.
     */
    public void setRightCount(int count){
        if(count>0){
            mMsgCount.setVisibility(VISIBLE);
            mMsgCount.setText(count+"");
        }else{
            mMsgCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Searches only inside the inflated header, so ids outside it return null, and a call before
     * init throws because mHeader is still null.
     */
    public View findViewByHeaderId(int id){
        return mHeader.findViewById(id);
    }
}
