package efc.net.efcspace.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.DialogClickListener;

/**
 * 确认弹窗: title, message and two buttons. The left button calls clickLeft, the right one
 * clickRight, then the dialog closes. Not cancelable, so one of the two is always chosen.
 */
public class PublishDialog extends Dialog implements View.OnClickListener {

    private TextView title, message, left, right;
    private DialogClickListener listener;

    public PublishDialog(Context context) {
        super(context, R.style.MyDialogTheme);
        setContentView(R.layout.dialog_publish);
        setCancelable(false);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_msg);
        left = (TextView) findViewById(R.id.dialog_left);
        right = (TextView) findViewById(R.id.dialog_right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    // An empty message hides its line
    public void setInfo(String titleText, String messageText, String leftText, String rightText) {
        title.setText(titleText);
        message.setText(messageText);
        message.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);
        left.setText(leftText);
        right.setText(rightText);
    }

    public void setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == left) {
                listener.clickLeft();
            } else {
                listener.clickRight();
            }
        }
        dismiss();
    }
}
