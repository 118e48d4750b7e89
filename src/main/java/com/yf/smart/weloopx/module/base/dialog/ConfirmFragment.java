/*
 * Shows a confirm dialog with up to two buttons and reports the outcome to a ConfirmListener.
 * Static helpers, or ConfirmBuilder, pack the text, layout id and button flags into the argument
 * Bundle, and onCreateView unpacks them to inflate a layout and wire the buttons. A button click
 * sets confirmed, calls the listener and dismisses the dialog. onDetach reports false when the
 * dialog goes away without a click. The listener is either set directly or taken from getCallback
 * when the view is built.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.UiUtils;

public class ConfirmFragment extends BaseFragment {
    /**
     * This is set by either button before dismissing, so onDetach does not report the dialog a
     * second time.
     */
    private  boolean confirmed=false;
    private String confirmTag,title,message,leftButtonText,rightButtonText;
    /**
     * It is read from argument key "4" and defaults to false. The right button reports its inverse
     * and the left button reports it as is.
     */
    private  boolean changeSwitch = false;
    private TextView titleView,messageView;
    private ConfirmListener listener;
    /**
     * It is read from argument key "textHorizontal" and defaults to true. A value of false
     * left-aligns the message.
     */
    private boolean textHorizontal = true;

    /**
     * Each static helper puts the caller's tag in the Bundle under "ConfirmFragment" but shows the
     * dialog under the fixed fragment tag "ConfirmFragment". This helper writes no layout key, so
     * the default layout is used.
     */
    public static void showConfirm(FragmentManager FM, String tag, String message,boolean isShowRightButton,boolean isShowLeftButton){

        Bundle args=new Bundle();
        args.putString("ConfirmFragment",tag);
        args.putString("message",message);
        args.putBoolean("IS_SHOW_RIGHT_BUTTON",isShowRightButton);
        args.putBoolean("IS_SHOW_LEFT_BUTTON",isShowLeftButton);
        ConfirmFragment fragment=new ConfirmFragment();
        fragment.setArguments(args);
        UiUtils.showDialogByTag(fragment, FM, "ConfirmFragment");
    }

    //自定义左右按钮
    public static void showConfirmWithButtons(FragmentManager FM, String tag, String message, String leftButtonText, String rightButtonText,int layoutId){

        Bundle args=new Bundle();
        args.putString("ConfirmFragment",tag);
        args.putString("message",message);
        // Key "1" carries the layout id. A value of 0, or no value, gives the default layout, 7
        // gives the second layout, and any other value is inflated as a layout id.
        args.putInt("1",layoutId);
        args.putString("LEFT_BUTTON_TEXT",leftButtonText);
        args.putString("RIGHT_BUTTON_TEXT",rightButtonText);
        ConfirmFragment fragment=new ConfirmFragment();
        fragment.setArguments(args);
        UiUtils.showDialogByTag(fragment, FM, "ConfirmFragment");
    }

    //携带标题
    public static void showConfirmWithTitle(FragmentManager FM, String tag, String title, String message, String leftButtonText, String rightButtonText,int layoutId){
        Bundle args=new Bundle();
        args.putString("ConfirmFragment",tag);
        args.putString("title",title);
        args.putString("message",message);
        args.putInt("1",layoutId);
        args.putString("LEFT_BUTTON_TEXT",leftButtonText);
        args.putString("RIGHT_BUTTON_TEXT",rightButtonText);
        ConfirmFragment fragment=new ConfirmFragment();
        fragment.setArguments(args);
        UiUtils.showDialogByTag(fragment, FM, "ConfirmFragment");
    }

    /**
     * Only the right button's text is given, so a visible left button shows its default label.
     */
    public static void showConfirmFull(FragmentManager FM, String tag, String title, String message,int layoutId, boolean isShowRightButton, boolean isShowLeftButton, String rightButtonText){
        Bundle args=new Bundle();
        args.putString("ConfirmFragment",tag);
        args.putString("message",message);
        args.putString("title",title);
        args.putInt("1",layoutId);
        args.putBoolean("IS_SHOW_RIGHT_BUTTON",isShowRightButton);
        args.putBoolean("IS_SHOW_LEFT_BUTTON",isShowLeftButton);
        args.putString("RIGHT_BUTTON_TEXT",rightButtonText);
        ConfirmFragment fragment=new ConfirmFragment();
        fragment.setArguments(args);
        UiUtils.showDialogByTag(fragment, FM, "ConfirmFragment");
    }

    //自定义布局
    public static void showConfirmWithLayout(FragmentManager FM, String tag, String message, int resid, boolean isShowRightButton, boolean isShowLeftButton){
        Bundle args=new Bundle();
        args.putString("ConfirmFragment",tag);
        args.putString("message",message);
        args.putInt("1",resid);
        args.putBoolean("IS_SHOW_RIGHT_BUTTON",isShowRightButton);
        args.putBoolean("IS_SHOW_LEFT_BUTTON",isShowLeftButton);

        ConfirmFragment fragment=new ConfirmFragment();
        fragment.setArguments(args);
        UiUtils.showDialogByTag(fragment, FM, "ConfirmFragment");
    }

    /**
     * The right button is forced visible, and the default layout is named explicitly.
     */
    public static void showConfirmWithRightText(FragmentManager FM, String tag, String message, String rightText, boolean isShowLeftButton){
        Bundle args = new Bundle();
        args.putString("ConfirmFragment", tag);
        args.putString("message", message);
        args.putInt("1", R.layout.confirm_dialog);
        args.putBoolean("IS_SHOW_RIGHT_BUTTON", true);
        args.putBoolean("IS_SHOW_LEFT_BUTTON", isShowLeftButton);
        args.putString("RIGHT_BUTTON_TEXT", rightText);

        ConfirmFragment fragment = new ConfirmFragment();
        fragment.setArguments(args);
        UiUtils.showDialogByTag(fragment, FM, "ConfirmFragment");
    }

    /**
     * A listener set before onCreateView stops it from falling back to getCallback.
     */
    protected void setListener(ConfirmFragment.ConfirmListener l) {
        listener = l;
    }

    @Override
    protected View onCreateView() {
        Bundle args=getArguments();
        confirmTag=args.getString("ConfirmFragment");
        title=args.getString("title","");
        message=args.getString("message");
        textHorizontal = args.getBoolean("textHorizontal", true);
        // 0 使用默认布局，7 使用第二种布局，其余按布局 id 使用
        int resId=args.getInt("1", 0);
        if (resId == 0) {
            resId=R.layout.confirm_dialog;
        } else if (resId == 7) {
            resId = R.layout.confirm_dialog2;
        }

        // Both flags default to true, so a Bundle without them shows both buttons.
        boolean isShowRightButton=args.getBoolean("IS_SHOW_RIGHT_BUTTON", true);
        boolean isShowLeftButton=args.getBoolean("IS_SHOW_LEFT_BUTTON", true);
        changeSwitch = args.getBoolean("4",false);
        Logger.log("ConfirmFragment","  isChangeSwitch = " + changeSwitch);
        // getCallback is tried only when a button can fire. A failed cast is printed and leaves
        // listener null, so clicks just dismiss and onDetach reports nothing.
        if((isShowRightButton||isShowLeftButton)&&listener==null) {
            try {
                listener = (ConfirmFragment.ConfirmListener) getCallback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View view= getActivity().getLayoutInflater().inflate(resId, null);
        titleView = (TextView) view.findViewById(R.id.rv_tv_title);

        TextView sureBtn=(TextView)view.findViewById(R.id.rv_tv_sure);
        View deviceTv = view.findViewById(R.id.cdv_tv_device_name);
        if (sureBtn != null) {
            // A hidden button gets no click handler. The label is read only when the button is
            // visible, with "确认" as its default.
            if(!isShowRightButton)
            {
                sureBtn.setVisibility(View.GONE);
            }
            else {
                rightButtonText = args.getString("RIGHT_BUTTON_TEXT", "确认");
                sureBtn.setText(rightButtonText);
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmed=true;
                        // With changeSwitch at its default of false, the right button reports
                        // true.
                        if(listener!=null)
                            listener.onConfirm(confirmTag,!changeSwitch);
                        dismissDialog();
                    }
                });
            }
        }
        TextView cancelBtn=(TextView)view.findViewById(R.id.rv_tv_cancel);
        if (cancelBtn!=null) {
            if(!isShowLeftButton)
            {
                cancelBtn.setVisibility(View.GONE);
                // Hiding the left button also hides the device-name view, when the layout has one.
                if (deviceTv != null) deviceTv.setVisibility(View.GONE);
            }
            else {
                leftButtonText = args.getString("LEFT_BUTTON_TEXT", "返回");
                cancelBtn.setText(leftButtonText);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmed=true;
                        // The left button reports changeSwitch as is, which is false by default.
                        // That is the same value a dismissal without a click reports.
                        if(listener!=null)
                            listener.onConfirm(confirmTag,changeSwitch);
                        dismissDialog();
                    }
                });
            }
        }
        // The vertical divider sits between two buttons, so it is hidden when either button is
        // hidden.
        if (!isShowLeftButton || !isShowRightButton) {
            View line = view.findViewById(R.id.ad_view_ver_line);
            if (line != null) line.setVisibility(View.GONE);
        }

        messageView = (TextView) view.findViewById(R.id.rv_tv_msg);
        // This lets a long message scroll inside its TextView.
        messageView.setMovementMethod(new ScrollingMovementMethod());

        showTitle();
        showMessage();
        return view;
    }

    private void showTitle() {
        // The title is hidden first, so an empty or absent title (the default is "") leaves no
        // blank header.
        titleView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    private void showMessage() {
        if (messageView == null) return;
        // A null message hides the view, but an empty string leaves it visible.
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        if (!this.textHorizontal) {
            messageView.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This runs on any detach without a click, such as back or an outside touch. The listener
        // then hears false, which callers cannot tell apart from a left-button click with
        // changeSwitch false.
        if(!confirmed&&listener!=null)
            listener.onConfirm(confirmTag,false);
    }

    /**
     * The listener receives the dialog's tag and a boolean whose meaning depends on which button
     * fired and on key "4".
     */
    public interface ConfirmListener{
        void onConfirm(String tag, boolean isChangedSwitch);
    }
}
