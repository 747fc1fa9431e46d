// Stand-in for the Facebook Audience Network's media view events.
package com.facebook.ads;

public interface MediaViewListener {
    void onPause(MediaView mediaView);

    void onVolumeChange(MediaView mediaView, float volume);

    void onComplete(MediaView mediaView);

    void onFullscreenBackground(MediaView mediaView);

    void onFullscreenForeground(MediaView mediaView);

    void onExitFullscreen(MediaView mediaView);

    void onEnterFullscreen(MediaView mediaView);

    void onPlay(MediaView mediaView);
}
