package efc.net.efcspace.callback;

/**
 * Six no-argument callbacks for media playback events.
 */
public interface MediaCallback {
    void perpared() ;
    void pause() ;
    void play() ;
    void getNextMusic() ;
    void destory() ;
    void close() ;
}
