/*
 * Shows one device as an icon, a friendly name and a device type, with a layout style choosing
 * which of these are visible and an icon style choosing how the icon is drawn. Both styles, the
 * generic icon, its tint and two left margins are read from XML attributes once while the view is
 * built; setDevice then applies the layout style, sets the icon and fills both texts from the
 * device. The icon is either the shared generic drawable, tinted when a non-transparent color was
 * given, or a per-device drawable from ViewUtils. In the layout editor sample content is shown in
 * place of a device.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

public class DeviceInfoView extends FrameLayout {
    
    // ------------------------------------------------------------------------
    // Member constants
    // ------------------------------------------------------------------------
    public static final int LAYOUT_NAME_ONLY =  0;          // device name
    public static final int LAYOUT_NAME_AND_TYPE = 1;       // device name and type
    public static final int LAYOUT_ICON_AND_NAME = 2;       // icon and name
    public static final int LAYOUT_ICON_NAME_AND_TYPE = 3;  // icon, name and type
    public static final int LAYOUT_ICON_ONLY = 4;           // icon only
    
    /**
     * Lets lint flag ints outside the five layout constants where a LayoutStyle is expected;
     * source retention keeps it out of the compiled classes.
     */
    @IntDef(
            {LAYOUT_NAME_ONLY, LAYOUT_NAME_AND_TYPE, LAYOUT_ICON_AND_NAME, LAYOUT_ICON_NAME_AND_TYPE, LAYOUT_ICON_ONLY}
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutStyle {}
    
    /**
     * Tinted draws the generic drawable; plain, also taken for any unknown value, draws an icon
     * chosen per device.
     */
    public static final int ICON_STYLE_TINTED = 0;
    public static final int ICON_STYLE_PLAIN = 1;
    
    
    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------
    
    // NOTE: Some of the properties are set from XML
    private @LayoutStyle int layoutStyle = LAYOUT_ICON_AND_NAME;
    /**
     * Kept unless the XML sets vzb_iconStyle.
     */
    private int iconStyle = ICON_STYLE_PLAIN;
    
    // UI Controls
    private SquareImageView icon;
    private ViewGroup textContainer;
    private BelsarioTextView friendlyNameView;
    private BelsarioTextView deviceTypeView;
    
    // drawable shown for the tinted icon style
    private Drawable genericDeviceIcon;

    // tint color for the generic device icon
    private int deviceIconColor;
    
    // XML layout parameters
    private float genericIconLeftMargin;   // left margin of the icon in the tinted icon style
    /**
     * Left margin given to the text container in the two layouts that hide the icon; 0 when not
     * set in XML.
     */
    private float textContainerLeftMarginForTextOnly;
    
    /**
     * Last device passed to setDevice; the plain icon style looks its icon up from it.
     */
    private DeviceInstance device;
    
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    public DeviceInfoView(Context context) {
        this(context, null);
    }
    
    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }
    
    public DeviceInfoView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceInfoView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, R.attr.vzb_deviceInfoViewStyle, defStyleRes);
    }
    
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates into this view, so the lookups below find the children it adds.
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_info, this);
        
        // Bind UI controls
        icon = findViewById(R.id.deviceinfo_icon);
        textContainer = findViewById(R.id.deviceinfo_text_container);
        friendlyNameView = findViewById(R.id.deviceinfo_friendly_name);
        deviceTypeView = findViewById(R.id.deviceinfo_device_type);
        
        // Read the styled attributes
        readStyledAttributes(context, attrs, defStyleAttr, defStyleRes);
        
        // The editor has no device, so layout style, a sample icon and a sample name are applied
        // here instead of through setDevice.
        if (this.isInEditMode()) {
            applyLayoutStyle();
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active));
            friendlyNameView.setText("Roku device");
            return;
        }
    }

    /*
     * Changes the size of the icon and scales its bitmap.
     * @param scale scales dimensions by a factor
     */
    public void resizeIcon(float scale) {
        // Both new sides come from the current height, so the icon becomes square; height 48 at
        // scale 1.5 gives 72 by 72, and before layout the height is 0, giving 0 by 0.
        int height = icon.getHeight();
        int width = icon.getWidth();
        int h = (int) (height * scale);
        int w = h;
        
        icon.getLayoutParams().height = h;
        icon.getLayoutParams().width = w;
        Logger.v("DeviceInfoView", String.format("resizing device icon from H-W %d, %d to %d %d", height, width, h, w));

        // Needs the current drawable to be a BitmapDrawable; the bitmap is scaled from its own
        // height, not the view's, so a 96 px bitmap at scale 1.5 becomes 144 by 144, without
        // filtering.
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int wh = (int) (bitmap.getHeight() * scale);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, wh, wh, false);
        icon.setImageBitmap(newBitmap);
    }
    
    private void readStyledAttributes(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBDeviceInfoView, defStyleAttr, defStyleRes);
        
        // Only attributes present in attrs or the applied style show up in this loop, so fields
        // keep their initial values for any attribute not given.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            
            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == attr) {
                layoutStyle = typedArray.getInt(R.styleable.VZBDeviceInfoView_vzb_layoutStyle, LAYOUT_ICON_AND_NAME);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == attr) {
                iconStyle = typedArray.getInt(R.styleable.VZBDeviceInfoView_vzb_iconStyle, ICON_STYLE_PLAIN);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon == attr ) {
                // Wrapping lets DrawableCompat tint the drawable on all API levels.
                genericDeviceIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), typedArray.getResourceId(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon, R.drawable.vzb_ic_media_route_on_mono_dark)));
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == attr ) {
                // If this attribute is absent the field stays 0, which equals Color.TRANSPARENT
                // and makes applyIconStyle skip tinting.
                deviceIconColor = typedArray.getColor(R.styleable.VZBDeviceInfoView_vzb_deviceIconColor, Color.WHITE);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin == attr) {
                genericIconLeftMargin = typedArray.getDimension(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin, 0.0f);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes == attr) {
                textContainerLeftMarginForTextOnly = typedArray.getDimension(R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes, 0.0f);
            }
        }

        // Applied after the loop because the style and the margin may arrive in either order; the
        // cast requires the icon to sit in a LinearLayout.
        if (ICON_STYLE_TINTED == iconStyle) {
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconParams.leftMargin = (int) genericIconLeftMargin;
        }

        // Returns the array to the framework; it must not be read after this.
        typedArray.recycle();
    }
    
    
    // --------------------------------------------------------------------------------
    // APIs
    // --------------------------------------------------------------------------------
    public void setDevice(DeviceInstance evt) {
        device = evt;
        // Layout and icon are applied before the texts; device must be non-null, as its fields are
        // read directly.
        applyLayoutStyle();
        applyIconStyle();
        
        friendlyNameView.setText(device.friendlyName);
        // Both texts are filled even when the layout style hides one of them.
        deviceTypeView.setText(device.getDeviceType().displayName);
    }
    
    
    // --------------------------------------------------------------------------------
    // Private Helpers
    // --------------------------------------------------------------------------------
    private void applyLayoutStyle() {
        // Now decide what to show
        switch (layoutStyle) {
            // layoutStyle has no setter, so it is fixed after construction and the margin set by a
            // text-only case is never undone by another case; values outside the five constants
            // change nothing.
            case LAYOUT_NAME_ONLY: {
                icon.setVisibility(GONE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(GONE);
                LinearLayout.LayoutParams textContainerParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
                textContainerParams.leftMargin = (int) textContainerLeftMarginForTextOnly;
                break;
            }
            case LAYOUT_NAME_AND_TYPE: {
                icon.setVisibility(GONE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(VISIBLE);
                LinearLayout.LayoutParams textContainerParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
                textContainerParams.leftMargin = (int) textContainerLeftMarginForTextOnly;
                break;
            }
            case LAYOUT_ICON_AND_NAME: {
                icon.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(GONE);
                break;
            }
            case LAYOUT_ICON_NAME_AND_TYPE: {
                icon.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(VISIBLE);
                break;
            }
            case LAYOUT_ICON_ONLY: {
                icon.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(GONE);
                deviceTypeView.setVisibility(GONE);
                // LayoutParams here resolves to FrameLayout's, so the container is centred inside
                // this view, leaving the icon alone in the middle.
                LinearLayout deviceInfoContainer = findViewById(R.id.deviceinfo_container);

                LayoutParams containerParams = (LayoutParams) deviceInfoContainer.getLayoutParams();
                containerParams.gravity = Gravity.CENTER;
                break;
            }
        }
    }
    
    private void applyIconStyle() {
        switch (iconStyle) {
            case ICON_STYLE_TINTED: {
                // tint only when a color was provided
                if (Color.TRANSPARENT != deviceIconColor) {
                    // The same drawable instance is tinted and reused for every device shown in
                    // this view.
                    DrawableCompat.setTint(genericDeviceIcon, deviceIconColor);
                }
                this.icon.setImageDrawable(genericDeviceIcon);
                break;
            }
            case ICON_STYLE_PLAIN:
            default: {
                // Plain and any unknown icon style pick a resource from the device through
                // ViewUtils, so setDevice must have stored a device first.
                int deviceIconResId = ViewUtils.getDeviceIcon(device);
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), deviceIconResId));
                break;
            }
        }
    }
}
