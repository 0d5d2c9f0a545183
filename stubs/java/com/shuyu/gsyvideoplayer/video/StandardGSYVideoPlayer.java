/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve:
 * the standard player that the app's MyVideoView extends. showWifiDialog is the hook for a
 * mobile-data warning; the stand-in shows none and just plays.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    /** fullFlag 为 true 时是全屏用的 player */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 非 Wi-Fi 时的提示；子类可以显示自己的提示 */
    protected void showWifiDialog() {
        startPlayLogic();
    }
}
