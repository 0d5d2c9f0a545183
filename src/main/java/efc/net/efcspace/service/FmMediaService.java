/*
 * Plays one audio stream at a time through a single MediaPlayer and lets a bound client drive it
 * through MyBinder. onCreate routes hardware media buttons to FmIntentReceiver and registers
 * RemoteControlReceiver for that receiver's rebroadcasts, so button presses toggle playback, step
 * the music volume or ask the MediaCallback for the next track. Playing requests audio focus and
 * pausing abandons it, while the focus listener pauses, resumes or halves the volume. Clients call
 * setMediaListener before setMediaDataSource, since only the prepared listener installed there
 * sets isPerpare, which the play/pause and next buttons wait for.
 */
package efc.net.efcspace.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import efc.net.efcspace.callback.MediaCallback;
import efc.net.efcspace.receiver.FmIntentReceiver;
import efc.net.efcspace.utils.LogUtils;

import java.io.IOException;

public class FmMediaService extends Service {
    private MediaPlayer mediaPlayer;
    private MyBinder myBinder;
    private AudioManager audioManager;
    private MediaCallback mediaCallback;
    /**
     * Set only when a transient focus loss paused playback, so the next focus gain resumes it.
     */
    private boolean isPausedByFocusLossTransient;
    /**
     * Music volume saved before ducking; 0 means no ducked volume is waiting to be restored.
     */
    private int mVolumeWhenFocusLossTransientCanDuck;
    /**
     * True from onPrepared until closeMedia; the button toggle and next-track events do nothing
     * while it is false.
     */
    private boolean isPerpare;
    private ComponentName cn;
    private RemoteControlReceiver remoteControlReceiver;
    public int status;
    private int volum;
    /**
     * Id of the current source, sent as "fmId" in the "efucai.net.fm" broadcast on play and pause.
     */
    private int id;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        myBinder = new MyBinder();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        cn = new ComponentName(getPackageName(), FmIntentReceiver.class.getName());
        // The media-button receiver is given as a component name, so the system delivers button
        // presses to FmIntentReceiver, which rebroadcasts them to RemoteControlReceiver below.
        audioManager.registerMediaButtonEventReceiver(cn);
        myBinder.registerRemoteControlReceiver();


    }

    @Override
    public void onDestroy() {
        audioManager.unregisterMediaButtonEventReceiver(cn);
        if (myBinder != null) {
            myBinder.abandonAudioFocus();
            myBinder.unRegisterRemoteControlReceiver();
        }
        if (mediaCallback != null) {
            mediaCallback.destory();
        }
        // The player is released last and cannot be used again, so no binder method may be called
        // after onDestroy.
        mediaPlayer.release();
        super.onDestroy();
    }
    /**
     * 音频焦点变化监听
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //你已经得到了音频焦点
                    if (isPausedByFocusLossTransient) myBinder.playMusic();
                    // Restores a duck only if the volume has not changed meanwhile. Ducked from 10
                    // to 5, it returns to 10 while still at 5, but a volume moved to 7 is left
                    // alone.
                    volum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (mVolumeWhenFocusLossTransientCanDuck > 0 && volum == mVolumeWhenFocusLossTransientCanDuck / 2) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeWhenFocusLossTransientCanDuck, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                    isPausedByFocusLossTransient = false;
                    mVolumeWhenFocusLossTransientCanDuck = 0;
                    break;
                // A permanent loss pauses without setting isPausedByFocusLossTransient, so a later
                // gain does not resume playback.
                case AudioManager.AUDIOFOCUS_LOSS:
                    //你已经失去音频焦点很长时间了。你必须停止所有的音频播放

                    myBinder.pauseMusic();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //你暂时失去了音频焦点
                    myBinder.pauseMusic();
                    isPausedByFocusLossTransient = true;
                    break;
                // Ducking halves the music stream volume with integer division, e.g. 7 becomes 3,
                // and only while playing.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //你暂时失去了音频焦点
                    volum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (mediaPlayer.isPlaying()) {

                        // A volume of 0 is not saved, because 0 in
                        // mVolumeWhenFocusLossTransientCanDuck means there is nothing to restore.
                        if (volum > 0) {
                            mVolumeWhenFocusLossTransientCanDuck = volum;
                            // Lower the volume
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeWhenFocusLossTransientCanDuck / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                    }
            }
        }

    };
    public class MyBinder extends Binder {
        public boolean isMediaPlaying() {
            return mediaPlayer.isPlaying();
        }

        public boolean isPerpare() {
            return isPerpare;
        }

        /**
         * Stores the callback in the service field that playMusic, pauseMusic, closeMedia,
         * onDestroy and RemoteControlReceiver also read. A later call replaces the callback and
         * both listeners.
         */
        public void setMediaListener(final MediaCallback mediaCallback) {
            FmMediaService.this.mediaCallback = mediaCallback;
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isPerpare = true;
                    FmMediaService.this.mediaCallback.perpared();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the end of a track the callback is told to pause and then asked for the
                    // next track; the service does not choose it.
                    FmMediaService.this.mediaCallback.pause();
                    FmMediaService.this.mediaCallback.getNextMusic();
                }
            });
        }

        /**
         * Called from onCreate. The receiver is kept in a field so unRegisterRemoteControlReceiver
         * can remove the same instance.
         */
        public void registerRemoteControlReceiver() {
            IntentFilter i = new IntentFilter();
            i.addAction(FmIntentReceiver.MEDIA_BUTTON_CONTROLLE);
            remoteControlReceiver = new RemoteControlReceiver();
            registerReceiver(remoteControlReceiver, i);
        }

        public void unRegisterRemoteControlReceiver() {
            unregisterReceiver(remoteControlReceiver);
            audioManager.unregisterMediaButtonEventReceiver(cn);

        }

        /**
         * Asks for lasting focus on the music stream and returns the AudioManager result; later
         * focus changes arrive at audioFocusChangeListener.
         */
        public int requestAudioFocus() {
            return audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        public void abandonAudioFocus() {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }


        public void setMediaDataSource(String url,int id) {
            // An empty or null url is ignored, and the current source and id stay as they were.
            if (TextUtils.isEmpty(url))return;
            try {
                FmMediaService.this.id=id;
                // reset returns the player to its idle state, the only state in which
                // setDataSource is allowed, whatever the previous source was doing.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                // Prepares in the background and returns at once; onPrepared later sets isPerpare
                // and notifies the callback.
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing while already playing. Focus is requested after start, and the
         * "efucai.net.fm" broadcast is sent only when a callback is set.
         */
        public void playMusic() {
            if (!mediaPlayer.isPlaying()) {
                LogUtils.log("TAG", "playMusic");
                mediaPlayer.start();
                requestAudioFocus();
                if (mediaCallback != null) {
                    mediaCallback.play();
                    Intent intent=new Intent("efucai.net.fm");
                    intent.putExtra("fmId",id);
                    sendBroadcast(intent);
                }

            }
        }

        /**
         * Does nothing unless playing. It sends the same action with the same "fmId" as playMusic,
         * so a receiver cannot tell play from pause by the intent alone.
         */
        public void pauseMusic() {
            if (mediaPlayer.isPlaying()) {
                LogUtils.log("TAG", "pauseMusic");
                mediaPlayer.pause();
                abandonAudioFocus();
                if (mediaCallback != null) {
                    mediaCallback.pause();
                    Intent intent=new Intent("efucai.net.fm");
                    intent.putExtra("fmId",id);
                    sendBroadcast(intent);
                }
            }
        }

        public void closeMedia() {
            if (mediaPlayer != null) {
                // Reset, not released, so the binder can load and play a new source afterwards; the
                // player is released in onDestroy.
                mediaPlayer.reset();
                // After reset the player needs a new setDataSource, so the flag stays false until
                // the next onPrepared.
                isPerpare = false;
                if (mediaCallback != null)
                    mediaCallback.close();
            }
        }

        /**
         * Duration and position are in milliseconds and mean something only once the source is
         * prepared.
         */
        public int getMusicDuration() {
            return mediaPlayer.getDuration();
        }

        public int getPlayProgress() {
            return mediaPlayer.getCurrentPosition();
        }

        public void seekToPosition(int progress) {
            mediaPlayer.seekTo(progress);
        }
    }
    class RemoteControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FmIntentReceiver.MEDIA_BUTTON_CONTROLLE)) {
                // The default -1 matches no case, so an intent without "EVENT" does nothing.
                int event = intent.getIntExtra("EVENT", -1);
                LogUtils.log("event-Service", "e=" + event);
                switch (event) {
                    case FmIntentReceiver.PLAY_OR_PAUSE:

                        if (myBinder != null && isPerpare) {
                            if (mediaPlayer.isPlaying()) {
                                myBinder.pauseMusic();
                            } else {
                                myBinder.playMusic();

                            }
                        }
                        break;
                    // Volume steps by one and stays between 0 and the stream maximum: with a
                    // maximum of 15, a press at 15 changes nothing and a press at 14 gives 15.
                    case FmIntentReceiver.VOLME_UP:
                        if (audioManager != null) {
                            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (vol < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }
                        break;
                    case FmIntentReceiver.VOLME_DOWN:
                        if (audioManager != null) {
                            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (vol > 0) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }
                        break;
                    case FmIntentReceiver.PLAY_NEXT:
                        // Takes the same path as track completion: the callback is told to pause,
                        // then picks the next track.
                        if (mediaCallback != null && isPerpare) {
                            mediaCallback.pause();
                            mediaCallback.getNextMusic();
                        }
                        break;
                }
            }
        }
    }
}
