package com.amazon.whisperlink.media;

import com.amazon.whisperlink.mediaservice.MediaService;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.Log;

import java.util.Map;

import org.apache.thrift.TException;

/**
 * A base implementation of MediaService interface. Media players can extend this
 * class. Developers can register a BaseMediaServiceListener to handle playback commands.
 */
public abstract class BaseMediaService extends DefaultService implements MediaService.Iface {
    private static final String TAG = "BaseMediaService";
    /**
     * Stays null until a non-null listener is set; each playback call then only logs an error.
     */
    private BaseMediaServiceListener mHandler;

    /**
     * Constructor
     *
     * @param uri Service ID
     */
    protected BaseMediaService(String uri) {
        super(uri);
    }

    /**
     * Set a BaseMediaServiceListener to handle playback commands.
     *
     * @param listener An instance of BaseMediaServiceListener
     */
    public void setMediaServiceListener(BaseMediaServiceListener listener) {
        // A null listener is refused and any listener set earlier is kept, so this cannot be used
        // to clear the handler.
        if (listener != null) {
            mHandler = listener;
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Play current media.
     */
    @Override
    public void play() throws TException {
        Log.debug(TAG, "play");
        if (mHandler != null) {
            mHandler.onPlay();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Pause current media.
     */
    @Override
    public void pause() throws TException {
        Log.debug(TAG, "pause");
        if (mHandler != null) {
            mHandler.onPause();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Stop playback.
     */
    @Override
    public void stop() throws TException {
        Log.debug(TAG, "stop");
        if (mHandler != null) {
            mHandler.onStop();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Play next media.
     */
    @Override
    public void nextMedia() throws TException {
        Log.debug(TAG, "nextMedia");
        if (mHandler != null) {
            mHandler.onNext();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Play previous media.
     */
    @Override
    public void previousMedia() throws TException {
        Log.debug(TAG, "prevMedia");
        if (mHandler != null) {
            mHandler.onPrev();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Seek to the timestamp.
     *
     * @param timeStamp Position to seek to.
     */
    @Override
    public void seekTo(long timeStamp) throws TException {
        Log.debug(TAG, "seekTo");
        if (mHandler != null) {
            mHandler.onSeekTo(timeStamp);
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    /**
     * Process the received message
     */
    @Override
    public void processMessage(int messageId, Map<String, String> args)
            throws TException {
        Log.debug(TAG, "processMessage, type=" + messageId);
        // 1 play, 2 pause, 3 stop, 4 previous, 5 next, 6 seek to "current_position"
        if (messageId == 1) {
            play();
        } else if (messageId == 2) {
            pause();
        } else if (messageId == 3) {
            stop();
        } else if (messageId == 4) {
            previousMedia();
        } else if (messageId == 5) {
            nextMedia();
        } else if (messageId == 6) {
            String timestamp = null;
            // A seek with null args or without a "current_position" key is ignored without a log.
            if (args != null && args.containsKey("current_position")) {
                try {
                    // The value is stored before parsing so the error log can show the text that
                    // failed to parse.
                    timestamp = args.get("current_position");
                    // The position must be a decimal long; text such as "12.5", or a null value
                    // under the key, throws NumberFormatException and only an error is logged.
                    // TException from seekTo is not caught here and reaches the caller.
                    seekTo(Long.parseLong(timestamp));
                } catch (NumberFormatException ne) {
                    Log.error(TAG, "Can't seek to timestamp=" + timestamp, ne);
                }
            }
        }
    }
}
