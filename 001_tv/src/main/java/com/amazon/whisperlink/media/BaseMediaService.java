/*
 * Routes remote media-control calls to one registered listener. Each control method logs the call
 * and forwards it to the matching listener callback, or logs an error if no listener is set.
 * processMessage maps a numeric event code to one of those methods and reads the seek position
 * from metadata. Calls do nothing useful until setMediaServiceListener has been given a listener.
 */
package com.amazon.whisperlink.media;

import com.amazon.whisperlink.mediaservice.MediaService;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.Log;

import java.util.Map;

import org.apache.thrift.TException;

public abstract class BaseMediaService extends DefaultService implements MediaService.Iface {
    private static final String TAG = "BaseMediaService";
    /**
     * Stays null until a non-null listener is registered, and every control method checks it
     * before forwarding.
     */
    private BaseMediaServiceListener mHandler;

    protected BaseMediaService(String sid) {
        super(sid);
    }

    /**
     * A null argument is only logged, so any earlier listener stays in place and cannot be cleared
     * here.
     */
    public void setMediaServiceListener(BaseMediaServiceListener listener) {
        if (listener != null) {
            this.mHandler = listener;
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void play() throws TException {
        Log.debug(TAG, "play");
        if (this.mHandler != null) {
            this.mHandler.onPlay();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void pause() throws TException {
        Log.debug(TAG, "pause");
        if (this.mHandler != null) {
            this.mHandler.onPause();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void stop() throws TException {
        Log.debug(TAG, "stop");
        if (this.mHandler != null) {
            this.mHandler.onStop();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void nextMedia() throws TException {
        Log.debug(TAG, "nextMedia");
        if (this.mHandler != null) {
            this.mHandler.onNext();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void previousMedia() throws TException {
        Log.debug(TAG, "prevMedia");
        if (this.mHandler != null) {
            this.mHandler.onPrev();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void seekTo(long position) throws TException {
        Log.debug(TAG, "seekTo");
        if (this.mHandler != null) {
            this.mHandler.onSeekTo(position);
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Codes 1 to 6 map to play, pause, stop, previous, next and seek, in that order. Any other
     * code is ignored after the debug log.
     */
    @Override
    public void processMessage(int event, Map<String, String> metadata) throws TException {
        Log.debug(TAG, "processMessage, type=" + event);
        long position;
        String timeString;
        if (event == 1) {
            play();
        } else if (event == 2) {
            pause();
        } else if (event == 3) {
            stop();
        } else if (event == 4) {
            previousMedia();
        } else if (event == 5) {
            nextMedia();
        } else if (event == 6) {
            timeString = null;
            // A missing map or key skips the seek silently. For example, "15000" parses to 15000
            // and is passed to seekTo.
            if (metadata != null && metadata.containsKey("current_position")) {
                try {
                    timeString = metadata.get("current_position");
                    // A non-numeric or null value makes parseLong throw NumberFormatException,
                    // which is caught and logged rather than propagated.
                    position = Long.parseLong(timeString);
                    seekTo(position);
                } catch (NumberFormatException e) {
                    Log.error(TAG, "Can't seek to timestamp=" + timeString, e);
                }
            }
        }
    }
}
