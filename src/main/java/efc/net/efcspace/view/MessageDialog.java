package efc.net.efcspace.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import efc.net.efcspace.R;

/**
 * 提示弹窗: shows one message. It stays until the user closes it (back or touch outside);
 * callers that want it gone dismiss it themselves.
 */
public class MessageDialog extends Dialog {

    private TextView message;

    public MessageDialog(Context context) {
        super(context, R.style.MyDialogTheme);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(true);
        message = (TextView) findViewById(R.id.dialog_msg);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }
}
