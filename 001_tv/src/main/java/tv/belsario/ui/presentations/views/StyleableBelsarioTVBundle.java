/*
 * A television illustration assembled from the vzb_view_tv_bundle_styleable layout: TV frame,
 * icon, poster, animated Belsario icon, phone icon, supported-devices image and chain image. XML
 * attributes can tint or replace some of these images. State hooks switch the animated icon's
 * style and run or stop its animation. A poster bitmap loaded through loadPosterImage is cached
 * and shown blurred in the connecting and powering-on states, and unblurred otherwise.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurHelper;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class StyleableBelsarioTVBundle extends BaseTelevisionView {

    private static final String TAG = "StyleableBelsarioTVBundle";
    private BelsarioImageView televisionView;
    private BelsarioImageView televisionIconView;
    private BelsarioImageView televisionPosterView;
    private BelsarioAnimatedIconView belsarioIconView;
    private BelsarioImageView phoneIconView;
    private BelsarioImageView supportedDevicesView;
    private BelsarioImageView leaderChainView;
    /**
     * Unblurred last result of loadPosterImage, and null until a load succeeds. Each state switch
     * rebuilds the poster from this copy.
     */
    private Bitmap posterBitmap;

    public StyleableBelsarioTVBundle(Context context) {
        super(context);
        initViews(context, null);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Create view for layout
        View rootView = View.inflate(context, R.layout.vzb_view_tv_bundle_styleable, this);

        // Get references to interior layout views
        televisionView = rootView.findViewById(R.id.vzb_televisionBundle_television);
        // Each lookup expects its id inside the inflated layout, which is attached to this view as
        // its root.
        televisionIconView = rootView.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        televisionPosterView = rootView.findViewById(R.id.vzb_televisionBundle_televisionPoster);
        belsarioIconView = rootView.findViewById(R.id.vzb_televisionBundle_belsarioIcon);
        phoneIconView = rootView.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        supportedDevicesView = rootView.findViewById(R.id.vzb_televisionBundle_supportedDevices);
        leaderChainView = rootView.findViewById(R.id.vzb_televisionBundle_chain);

        // Apply any default styling defined in the attribute set
        if (attrs != null) {
            // The one-argument constructor passes null attrs, so no XML styling is applied.
            applyStyles(context, attrs);
        }
    }

    /**
     * Reads two styleable groups in turn, recycling each TypedArray before getting the next.
     * Values come from the tag, its style or the theme, with no default style attribute. Only
     * attributes with hasValue are applied, so unset ones keep the layout defaults.
     */
    private void applyStyles(Context context, AttributeSet attrs) {
        // VZBTelevisionView
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.VZBTelevisionView);

        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            // The -1 fallback is never used, because hasValue has already been checked.
            int color = a.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, -1);
            this.televisionView.setTint(color);
        }

        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = a.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            // Alpha applies to the whole television frame view, not just its tint.
            this.televisionView.setAlpha(alpha);
        }

        // The Belsario icon color and alpha are read but not applied to the animated icon
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            a.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, -1);
        }

        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            a.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
        }

        a.recycle();

        // VZBTelevisionBundle
        a = context.obtainStyledAttributes(
                attrs, R.styleable.VZBTelevisionBundle);

        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
            // The drawable from XML replaces the phone icon set in the layout.
            Drawable phoneIcon = a.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            this.phoneIconView.setImageDrawable(phoneIcon);
        }

        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, -1);
            this.phoneIconView.setTint(color);
        }

        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, -1);
            this.supportedDevicesView.setTint(color);
        }

        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, -1);
            this.leaderChainView.setTint(color);
        }

        a.recycle();
    }

    /**
     *  INTERNAL METHODS & LISTENERS BELOW:
     */
    private void showPosterBitmap() {
        if(posterBitmap != null) {
            // The blur is computed from the cached original on each call, so repeated calls do not
            // stack blur on blur.
            Bitmap blurredBitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            televisionPosterView.setImageBitmap(blurredBitmap);
        }
    }

    private void hidePosterBitmap() {
        // Clears the poster first, then shows the unblurred original. With no cached bitmap, the
        // poster is left empty.
        televisionPosterView.setImageDrawable(null);
        if (posterBitmap != null) {
            televisionPosterView.setImageBitmap(posterBitmap);
        }
    }

    public void setPhoneIcon(Drawable icon) {
        phoneIconView.setImageDrawable(icon);
    }

    public void setPhoneIcon(@AttrRes int themeAttr) {
        setPhoneIcon(ViewUtils.resolveThemeDrawable(getContext(), themeAttr));
    }

    /**
     * Mutating first keeps the colour filter off other drawables that share the same constant
     * state. SRC_ATOP paints the tint over the icon's opaque pixels only.
     */
    public void setPhoneIconTint(Drawable icon, @ColorRes int color) {
        int tint = ContextCompat.getColor(getContext(), color);
        icon.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        setPhoneIcon(icon);
    }

    /**
     *  EXPOSED METHODS & LISTENERS BELOW:
     */
    @Override
    public void setTelevisionPosterImage(String url) {
        // A URL set here does not update posterBitmap, so state changes will not blur or restore
        // it.
        televisionPosterView.setImageUrl(url);
    }

    @Override
    public void loadPosterImage(String url, final ICommandCallback<Boolean> callback) {
        // On success, the bitmap is cached, shown blurred or plain depending on the inherited
        // uiState, and only then reported as true to the caller.
        televisionPosterView.loadUrl(url, new ICommandCallback<Bitmap>() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;
                // Only CONNECTING_TO_DEVICE blurs on load. Any other state shows the plain image
                // until a state hook runs again.
                if (uiState == UiState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    hidePosterBitmap();
                }
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed load leaves any earlier posterBitmap in place.
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void setTelevisionPosterImage(Drawable drawable) {
        televisionPosterView.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable icon) {
        // Hides the animated Belsario icon so the given icon replaces it.
        belsarioIconView.setVisibility(GONE);
        televisionIconView.setImageDrawable(icon);
    }

    @Override
    public void setTelevisionTint(Drawable icon, @ColorRes int color) {
        int tint = ContextCompat.getColor(getContext(), color);
        icon.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(icon);
    }

    @Override
    public void setTelevisionTintAlpha(Drawable icon, @ColorRes int color, float alpha) {
        // Alpha is expected in the range 0–1 and scaled to 0–255 with truncation. For example, 0.5
        // gives 127.
        int alpha255 = (int) (alpha * 255);
        // Mutated before the alpha is set, so other users of the same resource keep their alpha.
        icon.mutate().setAlpha(alpha255);
        // The order is alpha, then tint, then setTelevisionIcon, which also hides the animated
        // icon.
        setTelevisionTint(icon, color);
    }

    @Override
    public void refreshView() {
        // Hides only the static television icon. The animated icon and poster are left unchanged.
        televisionIconView.setVisibility(GONE);
    }

    /**
     * Swaps both icons for the supported-devices image.
     */
    public void showSupportedDevices() {
        belsarioIconView.setVisibility(GONE);
        televisionIconView.setVisibility(GONE);
        supportedDevicesView.setVisibility(VISIBLE);
    }

    @Override
    protected void showConnectingState() {
        // Connecting runs the default-style animation over a blurred poster.
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIconView.startAnimation();
        showPosterBitmap();
    }

    @Override
    protected void showConnectedState() {
        // Only the icon style changes. The animation and poster stay as the previous state left
        // them.
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void showDefaultState() {
        // The default state stops the animation and restores the unblurred poster.
        belsarioIconView.stopAnimation();
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        hidePosterBitmap();
    }

    @Override
    protected void showPoweringOnState() {
        // Powering on animates the power-on style and blurs the poster, like the connecting state.
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIconView.startAnimation();
        showPosterBitmap();
    }
}
