/*
 * A vertical, centred stack that builds its player widgets in code from an id array named by the
 * vzb_widgetOrder style attribute, in the order the array lists them. At runtime the array is read
 * from the BelsarioContext resources first and from this view's own resources if that fails.
 * Layout previews use a fixed four-widget list instead. The created child views are kept in
 * fields, and the public setters and updateStatus forward listeners, device data and playback
 * status to whichever of them exist. A widget that was never listed stays null and is skipped.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ArrayRes;
import androidx.annotation.IdRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ContextThemeWrapper;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.helpers.StyleResolver;
import tv.belsario.utils.Logger;

/**
 * Lays out the following ViewContainers:
 * - Device Details
 * - Media Controls
 * - Extra Controls
 */
public class PlayerControlsStackView extends LinearLayout implements VideoStatusListener {

    /**
     * Log tag used when the widget array falls back to this view's own resources.
     */
    private static final String TAG = "PlayerControlsStackView";

    /**
     * Null until a device-details id appears in the widget order. If the id appears more than
     * once, this holds only the last view created.
     */
    public DeviceInfoView deviceInfoView;
    private PlayerControlsView videoControlsView;
    private VideoControlSeekBar videoSeekBar;
    private AudioControlSeekBar audioSeekBar;

    public PlayerControlsStackView(Context context) {
        this(context, null);
    }

    public PlayerControlsStackView(Context context, AttributeSet attrs) {
        // Passing vzb_playerControlsStackViewStyle as the default style attribute lets a theme
        // supply vzb_widgetOrder when the XML tag does not.
        this(context, attrs, R.attr.vzb_playerControlsStackViewStyle);
    }

    public PlayerControlsStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this overload carries
     * the same limit.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerControlsStackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Orientation and gravity are set before any widget is added. Each weighted child then
        // gets a share of the vertical space, and the device details view, which wraps its width,
        // is centred.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        readStyleAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs,
                R.styleable.VZBPlayerControlsStackView,
                defStyleAttr,
                defStyleRes);

        // getIndexCount only covers attributes that have a value from the tag, style or theme.
        // With no vzb_widgetOrder anywhere, no widget is added and every field stays null.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            if (R.styleable.VZBPlayerControlsStackView_vzb_widgetOrder == attr) {
                // The default array is used only when the attribute's value does not resolve to a
                // resource id.
                @ArrayRes int resId = a.getResourceId(attr, R.array.belsario_player_control_widgets_default);
                addWidgets(resId, attrs, defStyleAttr);
            }
        }
        a.recycle();
    }

    private void addWidgets(@ArrayRes int widgetArrayRes, AttributeSet attrs, int defStyleAttr) {
        @IdRes int[] ids;
        // Layout previews have no BelsarioContext, so a fixed set of four widgets stands in for the
        // configured order.
        if (isInEditMode()) {
            ids = new int[] {
                    R.id.vzb_player_control_device_details,
                    R.id.vzb_player_control_playback_buttons,
                    R.id.vzb_player_control_video_seek_bar,
                    R.id.vzb_player_control_audio_seek_bar
            };
        } else {
            TypedArray widgetArray;
            try {
                // Any exception from the BelsarioContext lookup, such as the array not being found
                // there, is caught. The same array id is then loaded from this view's own context.
                widgetArray = BelsarioContext.getInstance().getContext().getResources()
                        .obtainTypedArray(widgetArrayRes);
            } catch (Exception e) {
                Logger.w(TAG, "Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
                widgetArray = getContext().getResources().obtainTypedArray(widgetArrayRes);
            }

            ids = new int[widgetArray.length()];
            for (int i = 0; i < ids.length; i++) {
                // An entry that is not a resource reference becomes android.R.id.empty. That id
                // matches no branch in addWidgets, so the entry is skipped.
                ids[i] = widgetArray.getResourceId(i, android.R.id.empty);
            }

            widgetArray.recycle();
        }

        addWidgets(ids, attrs, defStyleAttr);
    }

    private void addWidgets(@IdRes int[] ids, AttributeSet attrs, int defStyleAttr) {
        // Ids are handled in array order, which becomes the top-to-bottom order of the stack.
        // Unknown ids are ignored, and a repeated id adds another view of that kind.
        for (int id : ids) {
            if (R.id.vzb_player_control_device_details == id) {
                addDeviceInfoView(id, attrs, defStyleAttr);
            } else if (R.id.vzb_player_control_playback_buttons == id) {
                addVideoControlsView(id);
            } else if (R.id.vzb_player_control_video_seek_bar == id) {
                addVideoSeekBar(id);
            } else if (R.id.vzb_player_control_audio_seek_bar == id) {
                addAudioSeekBar(id);
            } else if (R.id.vzb_player_control_empty == id) {
                addSpacerView();
            }
        }
    }

    private void addDeviceInfoView(@IdRes int id, AttributeSet attrs, int defStyleAttr) {
        // StyleResolver returns the style for vzb_deviceInfoViewStyle. That style becomes the
        // theme of a ContextThemeWrapper, and the DeviceInfoView is built with null attrs and a 0
        // default style, so it takes its look only from that wrapper theme.
        int deviceInfoStyleId = StyleResolver.resolveStyleResourceId(R.styleable.VZBPlayerControlsStackView_vzb_deviceInfoViewStyle, getContext(), attrs, R.styleable.VZBPlayerControlsStackView, defStyleAttr);

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getContext(), deviceInfoStyleId);
        deviceInfoView = new DeviceInfoView(themeWrapper, null, 0);

        deviceInfoView.setId(id);

        // Height 0 with weight 1 shares leftover height equally with the other weighted children.
        // For example, 300 px left over for three weighted children gives 100 px each.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 1);

        addView(deviceInfoView, params);
    }

    private void addVideoControlsView(@IdRes int id) {
        videoControlsView = new PlayerControlsView(getContext());

        videoControlsView.setId(id);

        // The playback buttons take only their natural height, so they are not stretched by the
        // weighted children.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(videoControlsView, params);
    }

    private void addVideoSeekBar(@IdRes int id) {
        videoSeekBar = new VideoControlSeekBar(getContext());

        videoSeekBar.setId(id);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1);

        addView(videoSeekBar, params);
    }

    private void addAudioSeekBar(@IdRes int id) {
        audioSeekBar = new AudioControlSeekBar(getContext());

        audioSeekBar.setId(id);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1);

        addView(audioSeekBar, params);
    }

    /**
     * A spacer also has weight 1, so each vzb_player_control_empty entry takes one equal share of
     * leftover height.
     */
    private void addSpacerView() {
        // Just fill weight space
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1);

        View view = new View(getContext());
        addView(view, params);
    }

    /**
     *  EXPOSED METHODS & LISTENERS BELOW:
     */
    public void setOnDeviceInfoClickListener(OnClickListener listener) {
        // Listeners are applied only to views that already exist. They must be set after
        // construction, and a widget missing from the order silently drops its listener.
        if (null != deviceInfoView) {
            deviceInfoView.setOnClickListener(listener);
        }
    }

    public void setOnVideoControlButtonClickListener(PlayerControlsView.VideoControlListener listener) {
        if (null != videoControlsView) {
            videoControlsView.setOnVideoControlButtonClickListener(listener);
        }
    }

    public void setOnVideoPositionChangeListener(VideoControlSeekBar.OnPositionChangeListener listener) {
        if (null != videoSeekBar) {
            videoSeekBar.setOnVideoPositionChangeListener(listener);
        }
    }

    public void setDevice(Device2 device) {
        // A null device is ignored. The audio seek bar is made visible only here, once it has the
        // device's controller.
        if (device != null) {
            if (deviceInfoView != null) {
                deviceInfoView.setDevice(device);
            }

            if (audioSeekBar != null) {
                audioSeekBar.setDeviceController(device.deviceController);
                audioSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void updateStatus(VideoStatusMessage playerStatus) {
        // A null status is dropped. A valid one reaches only the playback buttons and the video
        // seek bar, never the audio bar or the device details.
        if (null == playerStatus) {
            return;
        }

        if (videoControlsView != null) {
            videoControlsView.updateStatus(playerStatus);
        }

        if (videoSeekBar != null) {
            videoSeekBar.updateStatus(playerStatus);
        }
    }
}
