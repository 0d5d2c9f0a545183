package efc.net.efcspace.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import efc.net.efcspace.R;

/**
 * 成功提示: a tick above a message, like "登录成功". Closed by the user or by the caller.
 */
public class IconMsgDialog extends Dialog {

    private TextView message;

    public IconMsgDialog(Context context) {
        super(context, R.style.MyDialogTheme);
        setContentView(R.layout.dialog_icon_msg);
        setCanceledOnTouchOutside(true);
        message = (TextView) findViewById(R.id.dialog_msg);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }
}
