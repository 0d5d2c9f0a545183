/*
 * Turns hardware media-button broadcasts into a broadcast with action MEDIA_BUTTON_CONTROLLE and
 * an int "EVENT" extra, which FmMediaService's RemoteControlReceiver turns into play, pause,
 * next-track and volume steps. A static timestamp drops any event that arrives less than 300 ms
 * after the previous one, and only key-up events are forwarded.
 */
package efc.net.efcspace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import efc.net.efcspace.utils.LogUtils;

public class FmIntentReceiver extends BroadcastReceiver {
    /**
     * FmMediaService registers RemoteControlReceiver for this same action in onCreate.
     */
    public final static String MEDIA_BUTTON_CONTROLLE = "net.efc.media.controlle";

    /**
     * Milliseconds of the last event that reached a timestamp update. It is static so it outlives
     * each receiver instance, and 0 means no event has been seen yet, which lets the first one
     * through.
     */
    private static long pretime;


    /**
     * Values of the "EVENT" extra; RemoteControlReceiver switches on these same constants.
     */
    public final static int PLAY_OR_PAUSE = 0;
    public final static int PLAY_NEXT = 1;
    public final static int VOLME_UP = 2;
    public final static int VOLME_DOWN = 3;
    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        LogUtils.log("pretime", "pretime="+pretime);
        LogUtils.log("currentTime", "currentTime="+currentTime);
        // Ignore repeated button events arriving within 300 ms
        if(pretime !=0 && currentTime-pretime < 300) {
            // A dropped event still moves the timestamp, so a run of events each under 300 ms
            // apart is dropped whole: after a handled event at 1000, events at 1200 and 1400 are
            // both ignored.
            pretime = currentTime;
            return;
        }
        if( intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // One press sends a key-down and a key-up; only the key-up acts.
            if (event.getAction() != KeyEvent.ACTION_UP) return;
                LogUtils.log("event", "event="+event.getKeyCode());
                // Headset hook, play/pause, play and pause all become the same toggle, so a play
                // key can pause. Any other key code, such as previous track, sends nothing.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:

                        Intent pauseIntent = new Intent(MEDIA_BUTTON_CONTROLLE);
                        pauseIntent.putExtra("EVENT", PLAY_OR_PAUSE);
                        context.sendBroadcast(pauseIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:

                        Intent nextIntent = new Intent(MEDIA_BUTTON_CONTROLLE);
                        nextIntent.putExtra("EVENT", PLAY_NEXT);
                        context.sendBroadcast(nextIntent);

                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        Intent downIntent = new Intent(MEDIA_BUTTON_CONTROLLE);
                        downIntent.putExtra("EVENT", VOLME_DOWN);
                        context.sendBroadcast(downIntent);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        Intent upIntent = new Intent(MEDIA_BUTTON_CONTROLLE);
                        upIntent.putExtra("EVENT",VOLME_UP);
                        context.sendBroadcast(upIntent);
                        break;
                    default:
                        break;
                }
            // Unmapped key codes also record the time.
            pretime = currentTime;
            }
    }
}
