/*
 * A relative layout that places a full-size image view behind its children and fills it from XML
 * attributes: a background color, an image URL, a drawable resource decoded at screen size, and
 * android:scaleType. The attributes are read once in the constructor, and the public setters
 * change the image or color afterwards.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sdkutils.BitmapHelper;

public class BackgroundLayer extends RelativeLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * Indexed by the integer value of the android:scaleType XML enum, so e.g. centerCrop (6) maps
     * to CENTER_CROP.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
        ImageView.ScaleType.MATRIX,
        ImageView.ScaleType.FIT_XY,
        ImageView.ScaleType.FIT_START,
        ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,
        ImageView.ScaleType.CENTER,
        ImageView.ScaleType.CENTER_CROP,
        ImageView.ScaleType.CENTER_INSIDE
    };

    private BelsarioImageView backgroundImage;

    public BackgroundLayer(Context context) {
        this(context, null);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attributes are always read with vzb_backgroundLayerStyle as the default style,
        // whatever defStyleAttr was handed to super.
        initBackgroundImage(context, attrs, R.attr.vzb_backgroundLayerStyle, 0);
    }

    private void initBackgroundImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        backgroundImage = new BelsarioImageView(context);
        // Default scaling, replaced when android:scaleType is set in XML.
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Index 0 puts the image first in drawing order, below any children inflated from XML.
        addView(backgroundImage, 0, layoutParams);

        applyStyleAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Retrieve styled attributes from the specified style resource
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBBackgroundLayer,
                defStyleAttr,
                defStyleRes);

        int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBBackgroundLayer_vzb_color == attr) {
                // Colors the layout itself, not the image view, unlike setColor.
                setBackgroundColor(a.getColor(attr, 0));
            }
            else if (R.styleable.VZBBackgroundLayer_vzb_imageUrl == attr) {
                String url = a.getString(attr);
                setImageURL(url);
            }
            else if (R.styleable.VZBBackgroundLayer_vzb_drawable == attr) {
                // Decoded through setImageResId with screen bounds, not through setImageResource.
                int resourceId = a.getResourceId(attr, 0);
                setImageResId(resourceId);
            }
        }
        a.recycle();

        // Need to parse these attributes a little more low-level
        int scaleTypeInteger = attrs != null ? attrs.getAttributeIntValue(ANDROID_NAMESPACE, "scaleType", -1) : -1;

        // android:scaleType is not part of the custom styleable, so it is read straight from the
        // element's attributes. Values from styles or themes are not seen, and -1 means it is
        // absent or there are no attrs.
        if (scaleTypeInteger >= 0) {
            backgroundImage.setScaleType(SCALE_TYPES[scaleTypeInteger]);
        }


    }

    /**
     * Does nothing when BelsarioContext holds no context. The bitmap is loaded against screen pixel
     * bounds, e.g. 1080 by 1920.
     */
    private void setImageResId(int drawableId) {
        // Resources and display metrics come from the context held by BelsarioContext, not from
        // this view's context.
        Context configuredContext = BelsarioContext.getInstance().getContext();
        if (configuredContext != null) {
            Resources resources = configuredContext.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int maxWidth = displayMetrics.widthPixels;
            int maxHeight = displayMetrics.heightPixels;

            Bitmap bitmap = BitmapHelper.loadResourceBitmap(resources, drawableId, maxWidth, maxHeight);
            backgroundImage.setImageBitmap(bitmap);
        }
    }

    public void setImageURL(String url) {
        backgroundImage.setImageUrl(url);
    }

    public void setColor(@ColorInt int color) {
        // Colors both the image view and the layout, so the color shows behind a transparent image
        // and wherever the image leaves space.
        backgroundImage.setBackgroundColor(color);
        this.setBackgroundColor(color);
    }

    public void setImageDrawble(@DrawableRes int drawableId) {
        // Unlike setImageResId, this loads the resource at full size through ImageView, without
        // screen bounds.
        backgroundImage.setImageResource(drawableId);
    }

    public void setImageDrawable(Drawable drawable) {
        backgroundImage.setImageDrawable(drawable);
    }

}
