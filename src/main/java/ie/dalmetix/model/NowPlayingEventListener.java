/*
 * Callback for code that wants each NowPlayingItem as it is received.
 */
package ie.dalmetix.model;

public interface NowPlayingEventListener {
    void nowPlayingEventReceived(NowPlayingItem nowPlayingItem);
}
