// Stands in for KpointAlertDialog, the maker's addition to the SweetAlert library (cn.pedant.SweetAlert): a SweetAlert-like
// dialog telling the points a user got; type 0 (points gained) shows a green badge, type 1 (none or lost) an orange one.
// Its views are built in code, since the library's res is not used.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KpointAlertDialog extends Dialog {

    public interface OnSweetClickListener {
        void onClick(KpointAlertDialog sweetAlertDialog);
    }

    private final LinearLayout mRoot;
    private final TextView mTitle;
    private OnSweetClickListener mConfirmClickListener;

    public KpointAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        mRoot.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        mRoot.setBackgroundDrawable(background);

        TextView badge = new TextView(context);
        badge.setText("积分");
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(18);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(alertType == 0 ? 0xFF8CD4A5 : 0xFFF8BB86);
        badge.setBackgroundDrawable(circle);
        int badgeSize = (int) (64 * density);
        mRoot.addView(badge, new LinearLayout.LayoutParams(badgeSize, badgeSize));

        mTitle = new TextView(context);
        mTitle.setTextColor(0xFF575757);
        mTitle.setTextSize(19);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(0, pad / 2, 0, pad / 2);
        mRoot.addView(mTitle);

        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(KpointAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        mRoot.addView(confirm);

        setContentView(mRoot);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public KpointAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        return this;
    }

    /** Called on "确定" instead of closing the dialog. */
    public KpointAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /** Fades the dialog out, then closes it. */
    public void dismissWithAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(200);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRoot.startAnimation(fadeOut);
    }
}
