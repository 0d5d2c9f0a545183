/*
 * Extends the standard player with its own mobile-data notice, which every constructor inflates
 * and adds on top of the player's views. showWifiDialog, which overrides the player's own, reveals
 * the notice. The notice's play button hides it, shows the start button, starts playback and then
 * tells the optional listener. setVideoSize rewrites the notice's text from a format string.
 */
package efc.net.efcspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnWiFiDialogPlayClick;

/**
 * 视频播放器: the standard player plus a mobile-data warning over it. The warning says how much
 * data the video uses; its play button hides it and starts playback.
 */
public class MyVideoView extends StandardGSYVideoPlayer {

    private View wifiView;
    private TextView wifiText;
    private OnWiFiDialogPlayClick onWiFiDialogPlayClick;

    public MyVideoView(Context context) {
        super(context);
        initWifiView(context);
    }

    // 全屏时 GSY 用它复制 player
    public MyVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initWifiView(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWifiView(context);
    }

    private void initWifiView(Context context) {
        // Inflated without attaching, then added as the last child. That puts it after the views
        // the super constructor created, so it draws above them.
        wifiView = LayoutInflater.from(context).inflate(R.layout.video_wifi_tip, this, false);
        wifiText = (TextView) wifiView.findViewById(R.id.wifi_tip_text);
        wifiView.findViewById(R.id.wifi_tip_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiView.setVisibility(View.INVISIBLE);
                getStartButton().setVisibility(View.VISIBLE);
                // Playback is requested before the listener is told, so the listener runs with
                // playback already started.
                startPlayLogic();
                if (onWiFiDialogPlayClick != null) {
                    onWiFiDialogPlayClick.onClickPlayWithoutWifi();
                }
            }
        });
        // Filling in size 0 keeps the notice from being blank before a caller supplies the real
        // size.
        setVideoSize(0);
        addView(wifiView);
    }

    // 视频大小 (M), 显示在非WiFi提示里
    public void setVideoSize(float size) {
        // The resource is a format string that takes the size as a float, for example 12.5 for a
        // 12.5 M video.
        wifiText.setText(getContext().getString(R.string.view_wifi_tip, size));
    }

    // 显示非WiFi提示
    @Override
    public void showWifiDialog() {
        wifiView.setVisibility(View.VISIBLE);
    }

    public View getWifiView() {
        return wifiView;
    }

    public void setOnWiFiDialogPlayClick(OnWiFiDialogPlayClick onWiFiDialogPlayClick) {
        this.onWiFiDialogPlayClick = onWiFiDialogPlayClick;
    }
}
