/*
 * Shows a titled message with one button. The constructor wires the button so that a click calls
 * the listener's clickLeft, when a listener is set, and then dismisses. setInfo fills the three
 * texts and can be called before or after the listener is set.
 */
package efc.net.efcspace.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.DialogClickListener;

/**
 * 单按钮弹窗: title, message and one button, which calls clickLeft and closes the dialog.
 * Not cancelable: the button is the only way out.
 */
public class SingleBtnDialog extends Dialog {

    private TextView title, message, button;
    private DialogClickListener listener;

    public SingleBtnDialog(Context context) {
        super(context, R.style.MyDialogTheme);
        setContentView(R.layout.dialog_single_btn);
        // Back presses and outside touches are ignored, so only the button closes the dialog.
        setCancelable(false);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_msg);
        button = (TextView) findViewById(R.id.dialog_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickLeft();
                }
                // Dismisses even when no listener is set, so the dialog can always be closed.
                dismiss();
            }
        });
    }

    public void setInfo(String titleText, String messageText, String buttonText) {
        title.setText(titleText);
        message.setText(messageText);
        button.setText(buttonText);
    }

    public void setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
