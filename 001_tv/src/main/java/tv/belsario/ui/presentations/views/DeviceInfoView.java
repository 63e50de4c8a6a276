/*
 * Displays one device as an optional icon beside a friendly name and a device-type label, arranged
 * by a layout style and an icon style read from XML attributes. Construction only inflates the
 * child views and reads the attributes. Nothing is styled until setDevice, which applies the
 * layout, then picks the icon, then fills both labels. In the layout editor a sample icon and name
 * are shown instead, so the view can be previewed without a device. resizeIcon can later scale the
 * current icon, provided it is a bitmap.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

public class DeviceInfoView extends FrameLayout {
    // Public Constants

    public final static int LAYOUT_NAME_ONLY = 0;
    public final static int LAYOUT_NAME_AND_TYPE = 1;
    public final static int LAYOUT_ICON_AND_NAME = 2;
    public final static int LAYOUT_ICON_NAME_AND_TYPE = 3;
    public final static int LAYOUT_CENTERED = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutStyle {}

    /**
     * Values for iconStyle: GENERIC shows the attribute-supplied genericIcon, and any other value
     * looks up an icon for the device through ViewUtils.
     */
    public final static int ICON_STYLE_GENERIC = 0;
    public final static int ICON_STYLE_DEVICE_TYPE = 1;

    // First-class views

    private SquareImageView iconView;
    private ViewGroup textContainer;
    private BelsarioTextView friendlyNameView;
    private BelsarioTextView deviceTypeView;

    // View properties

    private int layoutStyle = LAYOUT_ICON_AND_NAME;

    private int iconStyle = ICON_STYLE_DEVICE_TYPE;

    private Drawable genericIcon;
    private int deviceIconColor;
    /**
     * Dimensions in pixels as read from the attributes; they are truncated to int when copied into
     * layout params.
     */
    private float genericIconLeftMargin;
    private float textContainerLeftMargin;

    private Device2 device;

    // Constructor

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(21)
    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, R.attr.vzb_deviceInfoViewStyle, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        /* Add views */

        View v = LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_info, this);

        iconView = v.findViewById(R.id.deviceinfo_icon);
        textContainer = v.findViewById(R.id.deviceinfo_text_container);
        friendlyNameView = v.findViewById(R.id.deviceinfo_friendly_name);
        deviceTypeView = v.findViewById(R.id.deviceinfo_device_type);

        /* Read layout attributes */

        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        /* Initialize the layout */

        if (isInEditMode()) {
            applyLayoutStyle();
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active));
            friendlyNameView.setText("Roku device");
            return;
        }

    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // getIndexCount covers only attributes that have a value, so an unset attribute leaves its
        // field at the initializer value above.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceInfoView, defStyleAttr, defStyleRes);
        int indexCount = a.getIndexCount();

        for (int i = 0; i < indexCount; ++i) {

            int index = a.getIndex(i);

            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == index) {

                layoutStyle = a.getInt(R.styleable.VZBDeviceInfoView_vzb_layoutStyle, LAYOUT_ICON_AND_NAME);

            } else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == index) {

                iconStyle = a.getInt(R.styleable.VZBDeviceInfoView_vzb_iconStyle, ICON_STYLE_DEVICE_TYPE);

            } else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon == index) {

                // The drawable is wrapped with DrawableCompat so that the setTint call in
                // applyIcon works through the compat path.
                genericIcon = DrawableCompat.wrap(
                        ContextCompat.getDrawable(getContext(),
                                a.getResourceId(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon,
                                                R.drawable.vzb_ic_media_route_on_mono_dark)));

            } else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == index) {

                deviceIconColor = a.getColor(R.styleable.VZBDeviceInfoView_vzb_deviceIconColor, Color.WHITE);

            } else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin == index) {

                genericIconLeftMargin = a.getDimension(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin, .0f);

            } else if (R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes == index) {

                textContainerLeftMargin = a.getDimension(R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes, .0f);
            }
        }

        // The generic-icon margin is applied once here, at inflation, by editing the icon's
        // existing params object in place rather than in applyIcon.
        if (iconStyle == ICON_STYLE_GENERIC) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            params.leftMargin = (int) genericIconLeftMargin;
        }

        // The TypedArray must be recycled after its last read and not used afterwards.
        a.recycle();
    }

    /**
     * Text-only styles shift the text container by textContainerLeftMargin because no icon sits
     * before it. A layoutStyle value outside 0 to 4 changes nothing and keeps the inflated
     * layout's visibilities.
     */
    private void applyLayoutStyle() {

        switch (layoutStyle) {

            case LAYOUT_NAME_ONLY:
            {
                iconView.setVisibility(View.GONE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
                params.leftMargin = (int) textContainerLeftMargin;
                break;
            }

            case LAYOUT_NAME_AND_TYPE:
            {
                iconView.setVisibility(View.GONE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
                params.leftMargin = (int) textContainerLeftMargin;
                break;
            }

            case LAYOUT_ICON_AND_NAME:
            {
                iconView.setVisibility(View.VISIBLE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.GONE);
                break;
            }

            case LAYOUT_ICON_NAME_AND_TYPE:
            {
                iconView.setVisibility(View.VISIBLE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.VISIBLE);
                break;
            }

            case LAYOUT_CENTERED:
            {
                iconView.setVisibility(View.VISIBLE);
                friendlyNameView.setVisibility(View.GONE);
                deviceTypeView.setVisibility(View.GONE);

                LinearLayout llContainer = findViewById(R.id.deviceinfo_container);
                // The container sits directly in this FrameLayout, so its params are FrameLayout
                // params; centering them leaves the icon alone in the middle.
                FrameLayout.LayoutParams params = (LayoutParams) llContainer.getLayoutParams();
                params.gravity = Gravity.CENTER;
                break;
            }

            default:
                break;
        }
    }

    private void applyIcon() {

        if (iconStyle != ICON_STYLE_GENERIC) {

            iconView.setImageDrawable(
                    ContextCompat.getDrawable(getContext(),
                        ViewUtils.getDeviceIcon(device)));

        } else {

            // A color of 0 means no tint, so fully transparent black cannot be chosen. The same
            // genericIcon instance is tinted each time, so the tint persists across calls.
            if (deviceIconColor != 0) {
                DrawableCompat.setTint(genericIcon, deviceIconColor);
            }

            iconView.setImageDrawable(genericIcon);
        }
    }

    /**
     * Both sides become the current laid-out height times scale; for example, a 48 px tall icon at
     * scale 1.5 becomes 72 x 72, and before layout the height is 0, so both sides become 0. The
     * bitmap is rescaled the same way from its own height to a square without filtering, and the
     * cast requires the current drawable to be a BitmapDrawable.
     */
    public void resizeIcon(float scale) {
        int h1 = iconView.getHeight();
        int w1 = iconView.getWidth();
        int iconDimension = (int)(iconView.getHeight() * (scale));
        iconView.getLayoutParams().height = iconDimension;
        iconView.getLayoutParams().width = iconDimension;
        Logger.v(DeviceInfoView.class.getSimpleName(), String.format("resizing device icon from H-W %d, %d to %d %d", h1, w1, iconDimension, iconDimension));
        Bitmap bitmap = ((BitmapDrawable)iconView.getDrawable()).getBitmap();
        int iconSize = (int)(bitmap.getHeight() * scale);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
        iconView.setImageBitmap(scaledIcon);
    }

    // Accessors

    public void setDevice(Device2 device) {

        // device must not be null, since its fields are read below; it is kept so that applyIcon
        // can look up its icon.
        this.device = device;

        applyLayoutStyle();
        applyIcon();

        // Both labels are filled whichever ones the layout style has hidden.
        friendlyNameView.setText(this.device.friendlyName);
        deviceTypeView.setText(this.device.getDeviceType().displayName);
    }
}
