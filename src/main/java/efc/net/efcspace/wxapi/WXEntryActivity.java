/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI and hands the launching intent to
 * handleIntent, and onNewIntent does the same for later intents. The SDK then calls onReq or
 * onResp on this activity. A response closes the screen one second later, and onDestroy dismisses
 * either dialog if it is still showing.
 */
package efc.net.efcspace.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import efc.net.efcspace.activity.BaseAppCompatActivity;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

public class WXEntryActivity extends BaseAppCompatActivity implements IWXAPIEventHandler {

	private IWXAPI api;
    private MessageDialog messageDialog;
    private IconMsgDialog iconMsgDialog;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.log("TAG", "create-WXEntryActivity");
		try {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

			Intent intent = getIntent();
			// handleIntent reads the intent and calls back onReq or onResp on this handler.
			api.handleIntent(intent, this);
		} catch(Exception e){
			e.printStackTrace() ;
			LogUtils.log("TAG", e.toString());
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    LogUtils.log("TAG", "newintent-WXEntryActivity");
	    // Replacing the stored intent makes later getIntent calls return this newer intent, not
	    // the launching one.
	    setIntent(intent);
		api.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq baseReq) {
	    // Requests are only logged, and the screen stays open.
	    LogUtils.log("TAG", "req-WXEntryActivity");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		LogUtils.log("BaseResq", "resq=" + baseResp);

		// Close this entry screen shortly after the WeChat response arrives
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);

	}

    @Override
    protected void onDestroy() {
        // Each dialog is dismissed only if it exists and is still showing, before super.onDestroy
        // runs.
        if (null != messageDialog && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (null != iconMsgDialog && iconMsgDialog.isShowing()) {
            iconMsgDialog.dismiss();
        }
        super.onDestroy();
    }

}
