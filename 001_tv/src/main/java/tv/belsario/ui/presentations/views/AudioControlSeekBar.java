/*
 * A volume slider with a mute button on one side and a step-up button on the other, which both
 * mirrors and drives the volume of a ConfigDeviceController. Every user action (button click, drag
 * or hardware volume key) goes through setSeekProgress, which moves the 0–100 slider and writes
 * the level to the controller as a 0.0–1.0 float. Changes reported by the controller through
 * onVolumeChanged only move the slider. The view stays GONE until a controller that supports
 * volume control is set, while it remembers the visibility callers asked for. The muted flag and
 * volumeBeforeMute are shared by the listeners, so the min button can mute and the max button can
 * restore.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.VolumeListener;

public class AudioControlSeekBar extends FrameLayout implements VolumeListener {

    /**
     * Percentage points added or removed per step, on the 0–100 slider scale.
     */
    public static final int VOLUME_STEP = 5;

    private BelsarioImageView minButton;
    private BelsarioImageView maxButton;
    private BelsarioSeekBar seekBar;

    /**
     * Last visibility requested by callers, re-applied once a controller is set; it can differ
     * from the visibility actually shown.
     */
    private int savedVisibility = View.GONE;
    /**
     * Slider level (0–100) saved when the min button mutes, and restored by the max button while
     * muted.
     */
    private int volumeBeforeMute;
    /**
     * True whenever the slider is at 0, whatever moved it there.
     */
    private boolean muted;

    private ConfigDeviceController deviceController;


    private View.OnClickListener minClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Store back the volume in case need for later
            if (!muted) {
                // Read before zeroing, because once the slider is at 0 the controller reports 0
                // and the prior level is gone; a second click while muted does nothing, so the
                // saved level is kept.
                volumeBeforeMute = getDeviceControllerVolume();
                setSeekProgress(0);
            }
        }
    };

    private View.OnClickListener maxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While muted, restore the saved level instead of stepping up from 0. If muting came
            // from a drag or a volume key, this is whatever the min button last saved, or 0 if it
            // never ran. Otherwise step up with a cap, e.g. 97 becomes 100.
            if (muted) {
                setSeekProgress(volumeBeforeMute);
            }
            else {
                setSeekProgress(increasedVolume(getDeviceControllerVolume()));
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updated for every change, including programmatic ones from onVolumeChanged and
            // setDeviceController, so both buttons see the controller's state.
            muted = (progress == 0);
            // Only user drags reach the controller; setSeekProgress sets the same progress again,
            // which fires no further change, and then writes the level.
            if (fromUser) {
                setSeekProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public AudioControlSeekBar(Context context) {
        this(context, null);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_audioControlSeekBarStyle);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_audio_controller_slider, this);

        minButton = findViewById(R.id.audioControlSlider_min_button);
        minButton.setOnClickListener(minClickListener);

        seekBar = findViewById(R.id.audioControlSlider_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // The slider works in percent, and the controller volume is converted by a factor of 100
        // in both directions.
        seekBar.setMax(100);

        maxButton = findViewById(R.id.audiocontrolslider_max_button);
        maxButton.setOnClickListener(maxClickListener);

        // Hidden until setDeviceController supplies a volume-capable controller; this call also
        // records GONE as the saved visibility.
        setVisibility(GONE);

        // Runs after inflation so the button views exist for tinting.
        applyStyleAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Retrieve styled attributes from the specified style resource

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBAudioControlSeekBar,
                defStyleAttr,
                defStyleRes);

        // Iterates only the attributes actually set in XML or a style; tinting is skipped when a
        // button has no drawable.
        int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor == attr) {
                if (minButton.getDrawable() != null) {
                    int minButtonColor = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor, Color.WHITE);
                    DrawableCompat.setTint(DrawableCompat.wrap(minButton.getDrawable()), minButtonColor);
                }
            } else if (R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor == attr) {
                if (maxButton.getDrawable() != null) {
                    int maxButtonColor = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor, Color.WHITE);
                    DrawableCompat.setTint(DrawableCompat.wrap(maxButton.getDrawable()), maxButtonColor);
                }
            }
        }
        a.recycle();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a volume-capable controller the event is reported as unhandled and is not passed
        // to super.
        if (deviceController == null || !deviceController.supportsVolumeControl()) {
            return false;
        }

        int action = event.getAction();
        switch (event.getKeyCode()) {
            // Only ACTION_DOWN is consumed, so each press or auto-repeat moves one step, and
            // ACTION_UP falls through to super. E.g. volume 3 with VOLUME_DOWN gives max(-2, 0) =
            // 0, which mutes.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    int currentVolume = getDeviceControllerVolume();
                    setSeekProgress(increasedVolume(currentVolume));
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    int currentVolume = getDeviceControllerVolume();
                    setSeekProgress(decreasedVolume(currentVolume));
                    return true;
                }
                break;

        }
        return super.dispatchKeyEvent(event);
    }

    public void setDeviceController(ConfigDeviceController dc) {
        deviceController = dc;
        if (deviceController != null) {
            if (deviceController.supportsVolumeControl()) {
                deviceController.addVolumeListener(this);

                int currentVolume = getDeviceControllerVolume();
                // Sets the slider directly, not through setSeekProgress, so the controller's own
                // level is not written back to it.
                seekBar.setProgress(currentVolume);
            }
        }

        // Re-applies the last requested visibility, so a VISIBLE asked for before the controller
        // arrived takes effect now.
        setVisibility(savedVisibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the hosting RemoteActivity only when the context is one; this is undone
        // in onDetachedFromWindow.
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity)getContext()).registerKeyEventListener(this);
        }

        if (deviceController != null && deviceController.supportsVolumeControl()) {
            deviceController.addVolumeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity)getContext()).unregisterKeyEventLister(this);
        }

        // Removed whether or not the controller supports volume.
        if (deviceController != null) {
            deviceController.removeVolumeListener(this);
        }
    }

    // VolumeListener
    @Override
    public void onVolumeChanged(float volume, boolean isMuted) {
        // Reads the level from the controller instead of the volume argument; setProgress here
        // moves only the slider and writes nothing back.
        if (isMuted) {
            seekBar.setProgress(0);
        }
        else {
            int currentVolume = getDeviceControllerVolume();
            seekBar.setProgress(currentVolume);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        // Shows only when VISIBLE is requested and the controller supports volume; any other
        // request, INVISIBLE included, becomes GONE.
        if (visibility == View.VISIBLE &&
                deviceController != null &&
                deviceController.supportsVolumeControl()) {
            super.setVisibility(View.VISIBLE);
        }
        else {
            // Stay hidden unless a controller with volume support is set
            super.setVisibility(View.GONE);
        }

        savedVisibility = visibility;
    }

    private int getDeviceControllerVolume() {
        if (deviceController == null) {
            return 0;
        } else {
            // Rounds up, so 0.423 gives 42.3, which becomes 43; without a controller the result is
            // 0.
            return (int) Math.ceil(deviceController.getVolume() * 100.0f);
        }
    }

    private int increasedVolume(int currentVolume) {
        return Math.min(currentVolume + VOLUME_STEP, 100);
    }

    private int decreasedVolume(int currentVolume) {
        return Math.max(currentVolume - VOLUME_STEP, 0);
    }



    private void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
        applyVolumeToController(progress);
    }

    /**
     * Without a controller nothing is sent, and muted stays as onProgressChanged left it. Level 0
     * is sent as 0.0f and any other level as progress / 100, e.g. 37 gives 0.37f.
     */
    private void applyVolumeToController(int progress) {
        if (deviceController == null) {
            return;
        }

        muted = (progress == 0);

        if (deviceController != null) {
            deviceController.setVolume(muted ? 0.0f: (Float.valueOf(progress) / 100.0f));
        }
    }
}
