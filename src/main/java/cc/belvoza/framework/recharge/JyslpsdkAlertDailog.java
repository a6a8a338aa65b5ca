/*
 * A two-button alert whose title, message and button texts are kept in fields and bound to the
 * views of the jyslpsdk_alert_dialog layout in onCreate. Each button dismisses the dialog first
 * and then tells the listener: ok through onclick, cancel through onCancelclick.
 */
package cc.belvoza.framework.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.belvoza.framework.util.ResourcesUtil;

/**
 * 提示框：标题、内容与确定/取消两个按钮，按钮回调监听后关闭
 */
public class JyslpsdkAlertDailog extends Dialog {

    public interface GameDialogListener {
        void onclick();

        void onCancelclick();
    }

    private String mTitle = "";
    private String mMessage = "";
    private String mOkText = "";
    private String mCancelText = "";
    /**
     * Cancel is shown by default; false hides it with GONE, so it takes no room in the layout.
     */
    private boolean mCancelShow = true;
    private GameDialogListener mListener;

    public JyslpsdkAlertDailog(Activity activity) {
        super(activity);
    }

    /**
     * The texts reach the views only in onCreate, so calls made after the dialog was first shown
     * do not change what it displays.
     */
    public void replaceResource(String title, String message, String okText, String cancelText) {
        mTitle = title;
        mMessage = message;
        mOkText = okText;
        mCancelText = cancelText;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * The listener may stay null; then both buttons only close the dialog.
     */
    public void setDialogListener(GameDialogListener listener) {
        mListener = listener;
    }

    public void setCancelButtonShow(boolean show) {
        mCancelShow = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time through ResourcesUtil, so the
        // layout must contain all four ids used below.
        setContentView(ResourcesUtil.getLayoutId(getContext(), "jyslpsdk_alert_dialog"));
        ((TextView) findViewById(ResourcesUtil.getViewID(getContext(), "jysl_dialog_title"))).setText(mTitle);
        ((TextView) findViewById(ResourcesUtil.getViewID(getContext(), "jysl_dialog_message"))).setText(mMessage);
        TextView ok = findViewById(ResourcesUtil.getViewID(getContext(), "jysl_dialog_ok"));
        ok.setText(mOkText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the listener call, so the dialog is already closed when the
                // listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.onclick();
                }
            }
        });
        TextView cancel = findViewById(ResourcesUtil.getViewID(getContext(), "jysl_dialog_cancel"));
        cancel.setText(mCancelText);
        cancel.setVisibility(mCancelShow ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancelclick();
                }
            }
        });
    }
}
