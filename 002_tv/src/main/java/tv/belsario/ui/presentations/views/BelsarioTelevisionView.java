/*
 * Composite view of a single television with an animated icon, a static icon, a poster, a
 * background, and an app store overlay with its own icon. Attributes from one styleable group tint
 * or fade these children at construction. A fetched poster bitmap is stored and shown blurred or
 * plain, depending on the device state held by the base class. The inherited state callbacks
 * switch the icon style and poster form. The overlay and the static icon each hide the animated
 * icon when shown, and setTelevisionIcon hides the overlay again.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurHelper;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * View to represent a Television
 *
 */

public class BelsarioTelevisionView extends TelevisionBaseView {

    private static final String TAG = BelsarioTelevisionView.class.getSimpleName();

    // image views
    private BelsarioImageView television;
    private BelsarioImageView televisionIcon;
    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView televisionBackground;
    private BelsarioImageView televisionPoster;
    // app store icon and overlay
    private ViewGroup appStoreOverlayContainer;
    private BelsarioImageView appStoreOverlay;
    private BelsarioImageView appStoreIcon;

    /**
     * Unblurred poster from the last successful fetch; null until then.
     */
    private Bitmap posterBitmap;

    public BelsarioTelevisionView(Context context) {
        super(context);
        initViews(context, null);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Unlike the seek bar, every constructor here, including this four-argument one, binds the
        // children and reads attributes.
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below find them.
        View view = inflate(getContext(), R.layout.vzb_view_belsario_television, this);
        television = (BelsarioImageView) view.findViewById(R.id.vzb_televisionView_television);
        televisionIcon = (BelsarioImageView) view.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIcon = (BelsarioAnimatedIconView) view.findViewById(R.id.vzb_televisionView_belsarioIcon);
        televisionBackground = (BelsarioImageView) view.findViewById(R.id.vzb_televisionView_televisionBackground);
        televisionPoster = (BelsarioImageView) view.findViewById(R.id.vzb_televisionView_televisionPoster);
        appStoreOverlayContainer = (ViewGroup) view.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlay = (BelsarioImageView) view.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIcon = (BelsarioImageView) view.findViewById(R.id.vzb_televisionView_appStoreIcon);

        // Attributes are applied only when an attribute set is given; without one, the layout's
        // own values stay.
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // read the typed attribute arrays
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        // tv color and alpha
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            television.setTint(tint);
        }
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            // The value goes straight to View.setAlpha, where 0 is transparent and 1 is opaque;
            // the -1 fallback is not reached because hasValue is checked first.
            television.setAlpha(alpha);
        }

        // tv background color
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, Color.WHITE);
            televisionBackground.setTint(tint);
        }

        // overlay color
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, Color.WHITE);
            // The overlay is tinted here even while its container is hidden, so the color is ready
            // when showAppStoreOverlay runs.
            appStoreOverlay.setTint(tint);
        }
        // overlay alpha
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1);
            appStoreOverlay.setAlpha(alpha);
        }

        // belsario animated icon
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
            // TO DO - set tint
        }
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            // TO DO - set alpha
        }

        // The array must be recycled once all values are read.
        ta.recycle();
    }

    //-------------------------------------------------------
    // Poster image
    //-------------------------------------------------------

    @Override
    public void setTelevisionPosterImage(String imageUrl) {
        televisionPoster.setImageUrl(imageUrl);
    }

    @Override
    public void loadTelevisionPosterImage(String imageUrl, final ICommandCallback<Boolean> loadComplete) {

        televisionPoster.fetchBitmap(imageUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The bitmap is stored first so that later state callbacks can redisplay it. It is
                // then shown blurred while connecting and plain in any other state, and
                // loadComplete is told only after that.
                BelsarioTelevisionView.this.posterBitmap = bitmap;

                if (deviceState == DeviceState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    resetPosterImage();
                }
                loadComplete.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Errors are passed on unchanged, and posterBitmap keeps any earlier bitmap.
                loadComplete.onFailure(error);
            }
        });
    }

    //-------------------------------------------------------
    // Poster drawable and television icon
    //-------------------------------------------------------

    @Override
    public void setTelevisionPosterImage(Drawable drawable) {
        televisionPoster.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable drawable) {
        // Hides the overlay and the animated icon and forces the static icon visible, so after
        // this call only the static icon shows, whatever was shown before.
        hideAppStoreOverlay();
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setVisibility(View.VISIBLE);
        televisionIcon.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIconTinted(Drawable drawable, @ColorRes int colorResId) {
        // The color comes from ViewUtils.resolveThemeColor rather than a direct resource read.
        // SRC_ATOP then paints it only over the icon's own pixels.
        int resolvedColor = ViewUtils.resolveThemeColor(getContext(), colorResId);
        drawable.mutate().setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionIconTintedWithAlpha(final Drawable drawable, @ColorRes final int colorResId, float alpha) {
        // Alpha is scaled from 0..1 to the 0..255 drawable range and truncated; for example, 0.25
        // gives 63.75 and then 63.
        drawable.mutate().setAlpha((int) (alpha * 255.f));
        setTelevisionIconTinted(drawable, colorResId);
    }

    @Override
    public void hideTelevisionIcon() {
    }

    //-------------------------------------------------------
    // sub classes can override these methods responding to different device states
    //-------------------------------------------------------

    @Override
    protected void onDisconnected() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        // Shows the blurred poster only if a fetch has succeeded; otherwise the poster stays as it
        // is.
        showPosterBitmap();
    }

    @Override
    protected void onConnected() {
        // Only the icon style changes; the animation and the poster are left unchanged.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void onConnectionLost() {
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        // The animation is stopped before the style is reset, and the plain poster replaces any
        // blurred one.
        resetPosterImage();
    }

    @Override
    protected void onPowerOn() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    //-------------------------------------------------------
    // Internal
    //-------------------------------------------------------

    private void showPosterBitmap() {
        if (null != posterBitmap) {
            // Blurs from the stored original each time, leaving posterBitmap unblurred for
            // resetPosterImage.
            Bitmap bitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(bitmap);
        }
    }

    private void resetPosterImage() {
        // Clearing first means the poster is empty when nothing has been fetched.
        televisionPoster.setImageDrawable(null);
        if (null != posterBitmap) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }

    //-------------------------------------------------------
    // App store overlay methods
    //-------------------------------------------------------

    public void showAppStoreOverlay(Drawable drawable) {
        // Both icons are hidden so that only the overlay container and its app store icon are
        // shown.
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setVisibility(View.GONE);
        appStoreOverlayContainer.setVisibility(View.VISIBLE);
        appStoreIcon.applyDrawable(drawable, false);
    }

    public void hideAppStoreOverlay() {
        // Shows no icon again; setTelevisionIcon is the call here that makes the static icon
        // visible once more.
        appStoreOverlayContainer.setVisibility(View.GONE);
    }

}
