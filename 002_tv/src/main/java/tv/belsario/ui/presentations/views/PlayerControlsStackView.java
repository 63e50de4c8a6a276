/*
 * Stacks player control widgets vertically in an order read from a style attribute that names an
 * array of widget ids. Each id in the array adds one child of a known kind, and the child is kept
 * in a field so the public setters can forward listeners, device data and video status to it. A
 * widget absent from the array leaves its field null, and every forwarding method then skips it.
 * In the layout editor a fixed list of four widgets replaces the resource lookup.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ContextThemeWrapper;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.style.StyleResolver;
import tv.belsario.utils.Logger;

public class PlayerControlsStackView extends LinearLayout implements VideoStatusListener {

    private static final String TAG = "PlayerControlsStackView";

    /**
     * Each widget field is set only when its id appears in the order array; a repeated id adds
     * another view and the field keeps the last one.
     */
    private PlayerControlsView playbackButtons;

    private VideoSeekBarView videoSeekBar;

    private AudioControlSeekBar audioSeekBar;

    public DeviceInfoView deviceInfoView;


    public PlayerControlsStackView(Context context) {
        this(context, null);
    }

    public PlayerControlsStackView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.vzb_playerControlsStackViewStyle);
    }

    public PlayerControlsStackView(Context context,
                                   AttributeSet attributeSet,
                                   int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // The three-argument path passes defStyleRes 0, while the API 21 constructor below
        // forwards a real style resource.
        configureLayout(context, attributeSet, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerControlsStackView(Context context,
                                   AttributeSet attributeSet,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);

        configureLayout(context, attributeSet, defStyleAttr, defStyleRes);
    }

    private void configureLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Orientation and gravity are set before any child is added, so the weighted heights below
        // are measured along the vertical axis.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        applyAttributes(context, attributeSet, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context,
                                 AttributeSet attributeSet,
                                 int defStyleAttr,
                                 int defStyleRes) {
        TypedArray obtainStyledAttributes = context.getTheme()
                .obtainStyledAttributes(attributeSet,
                        R.styleable.VZBPlayerControlsStackView,
                        defStyleAttr,
                        defStyleRes);
        // getIndexCount counts only attributes that have values, so if vzb_widgetOrder is unset in
        // the XML, the style and the theme, no widgets are added. The default array passed to
        // getResourceId applies only when the value present is not a resource reference.
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int attrIndex = 0; attrIndex < indexCount; attrIndex++) {
            int index = obtainStyledAttributes.getIndex(attrIndex);
            if (R.styleable.VZBPlayerControlsStackView_vzb_widgetOrder == index) {
                addWidgets(obtainStyledAttributes
                                .getResourceId(index, R.array.belsario_player_control_widgets_default),
                        attributeSet,
                        defStyleAttr);
            }
        }
        obtainStyledAttributes.recycle();
        boolean isInEditMode = isInEditMode();
    }

    private void addWidgets(int widgetArrayResId,
                            AttributeSet attributeSet,
                            int defStyleAttr) {
        TypedArray obtainTypedArray;
        int[] widgetIds;
        int index = 0;
        // In the layout editor a fixed list is used instead of reading the array through
        // BelsarioContext.
        if (isInEditMode()) {
            widgetIds = new int[]{
                    R.id.vzb_player_control_device_details,
                    R.id.vzb_player_control_playback_buttons,
                    R.id.vzb_player_control_video_seek_bar,
                    R.id.vzb_player_control_audio_seek_bar};
        } else {
            // The array is looked up first through the BelsarioContext singleton's resources; if
            // that throws, the view's own context resources are used.
            try {
                obtainTypedArray = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(widgetArrayResId);
            } catch (Exception e) {
                Logger.w(TAG, "Widget array not specified in application's resources, " +
                        "defaulting to Belsario SDK's resources");
                obtainTypedArray = getContext().getResources().obtainTypedArray(widgetArrayResId);
            }
            // Entries that are not resource ids become android.R.id.empty, which matches no branch
            // below and so adds nothing.
            widgetIds = new int[obtainTypedArray.length()];
            while (index < widgetIds.length) {
                widgetIds[index] = obtainTypedArray.getResourceId(index, android.R.id.empty);
                index++;
            }
            // The ids are copied out first, which lets the typed array be recycled before any
            // child is built.
            obtainTypedArray.recycle();
        }
        int length = widgetIds.length;
        index = 0;
        // Children are added in array order, top to bottom. For example, [device_details,
        // playback_buttons, video_seek_bar] puts the device view on top and the seek bar at the
        // bottom.
        while (index < length) {
            int widgetId = widgetIds[index];
            if (R.id.vzb_player_control_device_details == widgetId) {
                addDeviceInfoView(widgetId, attributeSet, defStyleAttr);
            } else if (R.id.vzb_player_control_playback_buttons == widgetId) {
                addPlaybackButtons(widgetId);
            } else if (R.id.vzb_player_control_video_seek_bar == widgetId) {
                addVideoSeekBar(widgetId);
            } else if (R.id.vzb_player_control_audio_seek_bar == widgetId) {
                addAudioSeekBar(widgetId);
            } else if (R.id.vzb_player_control_empty == widgetId) {
                addEmptyView();
            }
            index++;
        }
    }

    private void addDeviceInfoView(@IdRes int viewId,
                                   AttributeSet attributeSet,
                                   int defStyleAttr) {
        int styleResId = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBPlayerControlsStackView_vzb_deviceInfoViewStyle, getContext(),
                attributeSet, R.styleable.VZBPlayerControlsStackView, defStyleAttr);
        this.deviceInfoView = new DeviceInfoView(new ContextThemeWrapper(getContext(), styleResId), null,
                0);
        this.deviceInfoView.setId(viewId);
        // -2 is WRAP_CONTENT. A zero height with weight 1 lets this view share the leftover height
        // equally with the other weighted children.
        LayoutParams layoutParams = new LayoutParams(-2, 0, 1.0f);
        addView(this.deviceInfoView, layoutParams);
    }

    private void addPlaybackButtons(@IdRes int viewId) {
        this.playbackButtons = new PlayerControlsView(getContext());
        this.playbackButtons.setId(viewId);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Not weighted, so the buttons keep their wrapped height and the weighted views split what
        // remains. With three weighted views, each gets a third of it.
        addView(this.playbackButtons, layoutParams);
    }

    private void addVideoSeekBar(@IdRes int viewId) {
        this.videoSeekBar = new VideoSeekBarView(getContext());
        this.videoSeekBar.setId(viewId);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(this.videoSeekBar, layoutParams);
    }

    private void addAudioSeekBar(@IdRes int viewId) {
        this.audioSeekBar = new AudioControlSeekBar(getContext());
        this.audioSeekBar.setId(viewId);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(this.audioSeekBar, layoutParams);
    }

    /**
     * A blank spacer with weight 1, used to take up a share of the height in the chosen order.
     */
    private void addEmptyView() {
        View view = new View(getContext());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener onClickListener) {
        if (this.deviceInfoView != null) {
            this.deviceInfoView.setOnClickListener(onClickListener);
        }
    }

    public void setOnVideoControlButtonClickListener(PlayerControlsView.VideoControlButtonListener listener) {
        if (null != this.playbackButtons) {
            this.playbackButtons.setOnVideoControlButtonClickListener(listener);
        }
    }

    public void setOnVideoPositionChangeListener(VideoSeekBarView.VideoPositionListener listener) {
        if (null != this.videoSeekBar) {
            this.videoSeekBar.setOnVideoPositionChangeListener(listener);
        }
    }

    /**
     * A null device changes nothing. Otherwise the audio bar receives the device's session and is
     * made visible here, and setDevice is the only place that does so.
     */
    public void setDevice(DeviceInstance deviceInstance) {
        if (null != deviceInstance) {
            if (null != this.deviceInfoView) {
                this.deviceInfoView.setDevice(deviceInstance);
            }
            if (null != this.audioSeekBar) {
                this.audioSeekBar.setDeviceController(deviceInstance.session);
                this.audioSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onVideoStatusChanged(VideoStatusMessage videoStatus) {
        // Status goes only to the playback buttons and the video seek bar; the device view and the
        // audio bar do not receive it.
        if (null == videoStatus) {
            return;
        }
        if (null != this.playbackButtons) {
            this.playbackButtons.onVideoStatusChanged(videoStatus);
        }
        if (null != this.videoSeekBar) {
            this.videoSeekBar.onVideoStatusChanged(videoStatus);
        }
    }
}
