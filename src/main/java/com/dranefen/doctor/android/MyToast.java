/*
 * Shows the app's custom pop-ups: animated error, info and success toasts, and point-award dialogs
 * built from a server JSON reply. Each toast method inflates its own layout, starts the icon
 * animations on the new views, puts the message into the title text and shows a short Toast that
 * uses that view. The success path first tries to parse the reply JSON into HttpPostOk and opens a
 * KpointAlertDialog if it holds KPOINTINFO; only when the reply is blank does it fall back to a
 * plain success toast. Methods without a Context argument use the context of the activity that
 * BaseApplication currently holds.
 */
package com.dranefen.doctor.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.KpointAlertDialog;
import cn.pedant.SweetAlert.OptAnimationLoader;
import cn.pedant.SweetAlert.SuccessTickView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranefen.doctor.android.entity.HttpPostOk;

import java.lang.reflect.Type;
import java.util.List;

public class MyToast {
    /**
     * The context of the activity that is current now, read at each call.
     */
    static Context context() {
        // Goes through the BaseApplication singleton each time, so the result follows whichever
        // activity is stored in mBaseActivity at the moment of the call.
        return BaseApplication.getInstance().mBaseActivity.mActivityContext;
    }
    //显示错误提示
    public static void showError(String message, Context context){
        // A null, empty or whitespace-only message shows nothing at all.
        if (message != null && !message.trim().isEmpty()) {
            Animation mErrorInAnim =  OptAnimationLoader.loadAnimation(context, R.anim.error_frame_in);
            AnimationSet mErrorXInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.error_x_in);
            // On API level 10 or lower, the first AlphaAnimation child is taken out of the X
            // icon's set. With children [scale, alpha] the loop stops at idx 1 and removes it;
            // with no alpha child idx ends equal to size and the guard below skips the removal.
            if (Build.VERSION.SDK_INT <= 10) {
                List<Animation> childAnims = mErrorXInAnim.getAnimations();
                int idx = 0;
                for (; idx < childAnims.size(); idx++) {
                    if (childAnims.get(idx) instanceof AlphaAnimation) {
                        break;
                    }
                }
                if (idx < childAnims.size()) {
                    childAnims.remove(idx);
                }
            }

            // Inflated with no parent because the Toast, not a view tree, owns this root view.
            View toastRoot=LayoutInflater.from(context).inflate(R.layout.toast_view_warning, null);
            FrameLayout mErrorFrame = (FrameLayout) toastRoot.findViewById(R.id.error_frame);
            ImageView mErrorX = (ImageView) mErrorFrame.findViewById(R.id.error_x);

            mErrorFrame.startAnimation(mErrorInAnim);
            mErrorX.startAnimation(mErrorXInAnim);

            TextView mTitleTextView = (TextView) toastRoot.findViewById(R.id.title_text);

            // The title view is looked up in the inflated layout; if that layout has no such id
            // the toast still shows, but without text.
            if (mTitleTextView != null) {
                mTitleTextView.setText(message);
            }
            final Toast toast=new Toast(context);
            toast.setGravity(119, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }

    //显示成功提示
    public static void showSuccess(String message, Context context){
        // Passes a null resultMsg, so the three-argument overload skips the JSON branch and goes
        // straight to the tick toast that shows this message.
        showSuccess(null,message,context);
    }
    /**
     * Works like showError but inflates the info layout and animates its warning frame and icon,
     * reusing the error animations.
     */
    public static void showInfo(String message, Context context){
        if (message != null && !message.trim().isEmpty()) {
            Animation mErrorInAnim =  OptAnimationLoader.loadAnimation(context, R.anim.error_frame_in);
            AnimationSet mErrorXInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.error_x_in);
            if (Build.VERSION.SDK_INT <= 10) {
                List<Animation> childAnims = mErrorXInAnim.getAnimations();
                int idx = 0;
                for (; idx < childAnims.size(); idx++) {
                    if (childAnims.get(idx) instanceof AlphaAnimation) {
                        break;
                    }
                }
                if (idx < childAnims.size()) {
                    childAnims.remove(idx);
                }
            }

            View toastRoot=LayoutInflater.from(context).inflate(R.layout.toast_view_info, null);
            FrameLayout mWarningFrame = (FrameLayout) toastRoot.findViewById(R.id.warning_frame);
            ImageView mWarningX = (ImageView) mWarningFrame.findViewById(R.id.warning_x);
            mWarningFrame.startAnimation(mErrorInAnim);
            mWarningX.startAnimation(mErrorXInAnim);

            TextView mTitleTextView = (TextView) toastRoot.findViewById(R.id.title_text);

            if (mTitleTextView != null) {
                mTitleTextView.setText(message);
            }
            final Toast toast=new Toast(context);
            toast.setGravity(119, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }

//显示提示信息
public static void showCustomToast(String message){
    if (message != null && !message.trim().isEmpty()) {
        // Unlike showInfo, the context comes from the current activity rather than from the
        // caller.
        Context context = context();
        Animation mErrorInAnim =  OptAnimationLoader.loadAnimation(context, R.anim.error_frame_in);
        AnimationSet mErrorXInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.error_x_in);
        if (Build.VERSION.SDK_INT <= 10) {
            List<Animation> childAnims = mErrorXInAnim.getAnimations();
            int idx = 0;
            for (; idx < childAnims.size(); idx++) {
                if (childAnims.get(idx) instanceof AlphaAnimation) {
                    break;
                }
            }
            if (idx < childAnims.size()) {
                childAnims.remove(idx);
            }
        }

        View toastRoot=LayoutInflater.from(context).inflate(R.layout.toast_view_info, null);
        FrameLayout mWarningFrame = (FrameLayout) toastRoot.findViewById(R.id.warning_frame);
        ImageView mWarningX = (ImageView) mWarningFrame.findViewById(R.id.warning_x);
        mWarningFrame.startAnimation(mErrorInAnim);
        mWarningX.startAnimation(mErrorXInAnim);

        TextView mTitleTextView = (TextView) toastRoot.findViewById(R.id.title_text);

        if (mTitleTextView != null) {
            mTitleTextView.setText(message);
        }
        final Toast toast=new Toast(context);
        toast.setGravity(119, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }
    }



    //显示错误对话框
    public static void showCustomErrorToast(String message){
       // Shows the error toast on the activity that is current at call time.
       showError(message,context());
    }



    //显示成功对话框
    public static void showSuccess(String resultMsg, String userMsg, Context context){
        // A non-blank resultMsg takes priority: userMsg is then ignored, and if the JSON has no
        // KPOINTINFO nothing is shown.
        if (resultMsg != null && !resultMsg.trim().isEmpty()) {
           HttpPostOk httpPost = new HttpPostOk();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the target type for Gson; for the
            // non-generic HttpPostOk this resolves to that class itself.
            Type type = new TypeToken<HttpPostOk>() {
            }.getType();
            httpPost = gson.fromJson(resultMsg, type);
            if(httpPost.getKPOINTINFO()!=null) {
                int curScore=httpPost.getKPOINTINFO().getVALUE();
                String showText=httpPost.getKPOINTINFO().getINFO();
                // Picks the dialog variant from the score: VALUE 5 gives 0, while VALUE 0 or -3
                // gives 1.
                int i=curScore>0?0:1;
                new KpointAlertDialog(context,i).setTitleText(showText).show();
            }
        }else if(userMsg!=null&&!userMsg.trim().isEmpty()){
            Animation mSuccessBowAnim =  OptAnimationLoader.loadAnimation(context, R.anim.success_bow_roate);

            AnimationSet mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.success_mask_layout);

            View toastRoot=LayoutInflater.from(context).inflate(R.layout.toast_view_success, null);

            FrameLayout mSuccessFrame = (FrameLayout) toastRoot.findViewById(R.id.success_frame);
            SuccessTickView mSuccessTick = (SuccessTickView) mSuccessFrame.findViewById(R.id.success_tick);
            TextView mTitleTextView = (TextView)toastRoot.findViewById(R.id.title_text);
            View mSuccessLeftMask = mSuccessFrame.findViewById(R.id.mask_left);
            View mSuccessRightMask = mSuccessFrame.findViewById(R.id.mask_right);
             // The mask layout animation set must have at least two children. The first goes to
             // the left mask and the second to the right mask.
             mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
             mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));
            // Draws the tick itself, alongside the mask animations.
            mSuccessTick.startTickAnim();
            mSuccessRightMask.startAnimation(mSuccessBowAnim);

            if (mTitleTextView != null) {
                mTitleTextView.setText(userMsg);
            }
            final Toast toast=new Toast(context);
            toast.setGravity(119, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }

    /**
     * 成功
     * @param resultMsg
     * @param userMsg
     * @param isExit
     * @param context
     */
    public static void showSuccess(String resultMsg, String userMsg, Boolean isExit, Context context){
        // Only the JSON branch exists here, so a blank resultMsg shows nothing.
        if (resultMsg != null && !resultMsg.trim().isEmpty()) {
           HttpPostOk httpPost = new HttpPostOk();
            Gson gson = new Gson();
            Type type = new TypeToken<HttpPostOk>() {
            }.getType();
            httpPost = gson.fromJson(resultMsg, type);
            if(httpPost.getKPOINTINFO()!=null) {
                int curScore=httpPost.getKPOINTINFO().getVALUE();
                String showText=httpPost.getKPOINTINFO().getINFO();
                int i=curScore>0?0:1;
               // When isExit is false the dialog only shows; otherwise confirming it also closes
               // the screen.
               if(isExit==false) {
                   new KpointAlertDialog(context, i).setTitleText(showText).show();
               }
                else{
                   // For this branch the context passed in must be an Activity, because the click
                   // handler casts it in order to call finish.
                   new KpointAlertDialog(context, i).setTitleText(showText)
                           .setConfirmClickListener(new KpointAlertDialog.OnSweetClickListener() {
                               @Override
                               public void onClick(KpointAlertDialog sweetAlertDialog) {
                                   (( Activity) context).finish();
                               }
                           }).show();
               }
            }
        }
    }

}
