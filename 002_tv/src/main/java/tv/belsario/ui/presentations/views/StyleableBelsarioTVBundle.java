/*
 * Shows a television illustration made of stacked image views and swaps its poster and animated
 * icon as the inherited connection state changes. A loaded poster bitmap is cached unblurred, and
 * each state either shows a blurred version of it or the original. Styling comes from two
 * styleables that apply only the attributes actually set, and public setters replace or tint the
 * phone icon, the television icon and the poster.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurHelper;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Television illustration whose poster and Belsario icon change with the inherited connection state.
 */
public class StyleableBelsarioTVBundle extends TelevisionBaseView {

    private static final String TAG = StyleableBelsarioTVBundle.class.getSimpleName();

    private BelsarioImageView televisionImage;
    private BelsarioImageView televisionIconImage;
    private BelsarioImageView posterImage;

    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView phoneIcon;
    private BelsarioImageView supportedDevicesIcon;
    private BelsarioImageView chainIcon;

    /**
     * Only loadTelevisionPosterImage sets this; it holds the unblurred source, so any state can
     * blur it again or restore it.
     */
    private Bitmap posterBitmap;

    public StyleableBelsarioTVBundle(Context context) {
        super(context);
        initViews(context, null);
    }

    public StyleableBelsarioTVBundle(Context context,
                                   AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context, attributeSet);
    }

    public StyleableBelsarioTVBundle(Context context,
                                   AttributeSet attributeSet,
                                   int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context, attributeSet);
    }

    private void initViews(Context context, AttributeSet attributeSet) {
        // Passing this as the root attaches the inflated children to this view, and the lookups
        // below depend on the ids defined in that layout.
        View view = inflate(context, R.layout.vzb_view_tv_bundle_styleable, this);

        televisionImage = view.findViewById(R.id.vzb_televisionBundle_television);
        televisionIconImage = view.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        posterImage = view.findViewById(R.id.vzb_televisionBundle_televisionPoster);

        belsarioIcon = view.findViewById(R.id.vzb_televisionBundle_belsarioIcon);
        phoneIcon = view.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        supportedDevicesIcon = view.findViewById(R.id.vzb_televisionBundle_supportedDevices);

        chainIcon = view.findViewById(R.id.vzb_televisionBundle_chain);

        // The one-argument constructor passes null here, so views built in code keep the layout's
        // own styling.
        if (attributeSet != null) {
            applyAttributes(context, attributeSet);
        }
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        // This two-argument call reads the XML attributes and the theme but not the default style
        // attribute given to the constructor.
        TypedArray viewAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.VZBTelevisionView);

        // Each hasValue check leaves the layout's own tint or alpha in place when the attribute is
        // not set.
        if (viewAttrs.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int tvColor = viewAttrs.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            televisionImage.setTint(tvColor);
        }
        if (viewAttrs.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float tvAlpha = viewAttrs.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            televisionImage.setAlpha(tvAlpha);
        }
        if (viewAttrs.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            viewAttrs.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }
        if (viewAttrs.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            viewAttrs.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
        }

        viewAttrs.recycle();

        // The bundle-specific attributes are read from a second styleable after the first array
        // has been recycled.
        TypedArray bundleAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.VZBTelevisionBundle);
        if (bundleAttrs.hasValue(R.styleable
                .VZBTelevisionBundle_vzb_phoneIcon)) {
            Drawable drawable = bundleAttrs.getDrawable(
                    R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            phoneIcon.setImageDrawable(drawable);
        }
        if (bundleAttrs.hasValue(R.styleable
                .VZBTelevisionBundle_vzb_phoneIconColor)) {
            int phoneTint = bundleAttrs.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor,
                    Color.WHITE);
            phoneIcon.setTint(phoneTint);
        }
        if (bundleAttrs.hasValue(R.styleable
                .VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            int supportedDevicesTint =
                    bundleAttrs.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor,
                            Color.WHITE);
            supportedDevicesIcon.setTint(supportedDevicesTint);
        }
        if (bundleAttrs.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            int leaderChainColor =
                    bundleAttrs.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, Color.WHITE);
            chainIcon.setTint(leaderChainColor);
        }
        bundleAttrs.recycle();
    }

    public void setPhoneIcon(Drawable icon) {
        phoneIcon.setImageDrawable(icon);
    }

    /**
     * The theme attribute is resolved to a drawable and passed to the drawable overload.
     */
    public void setPhoneIcon(int attr) {
        setPhoneIcon(ViewUtils.resolveThemeDrawable(getContext(), attr));
    }

    /**
     * The colour resource is resolved to an int, and mutate keeps the filter off other users of
     * the same drawable.
     */
    public void setPhoneIconColor(Drawable drawable, @ColorRes int color) {
        @ColorInt
        int itemColor = ContextCompat.getColor(getContext(), color);
        drawable.mutate().setColorFilter(itemColor, PorterDuff.Mode.SRC_ATOP);
        setPhoneIcon(drawable);
    }

    @Override
    public void setTelevisionPosterImage(String url) {
        posterImage.setImageUrl(url);
    }

    @Override
    public void loadTelevisionPosterImage(String url, ICommandCallback<Boolean> cb) {
        posterImage.loadImageUrl(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;
                // state comes from TelevisionBaseView: while connecting the poster shows blurred,
                // and in any other state it shows the original bitmap.
                if (state == DeviceState.CONNECTING_TO_DEVICE) {
                    applyPosterBitmap();
                } else {
                    restorePosterBitmap();
                }
                // The caller is told only after the poster is applied. On failure the error is
                // passed on and posterBitmap keeps its previous value.
                cb.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                cb.onFailure(error);
            }
        });
    }

    @Override
    public void setTelevisionPosterImage(Drawable icon) {
        // Neither poster setter updates posterBitmap, so a later idle state clears this image
        // unless a loaded bitmap exists.
        posterImage.setImageDrawable(icon);
    }

    @Override
    public void setTelevisionIcon(Drawable icon) {
        // A custom television icon replaces the animated Belsario icon, which is hidden.
        belsarioIcon.setVisibility(View.GONE);
        televisionIconImage.setImageDrawable(icon);
    }

    @Override
    public void setTelevisionIconColor(Drawable drawable, @ColorRes int color) {
        @ColorInt
        int itemColor = ContextCompat.getColor(getContext(), color);
        drawable.mutate().setColorFilter(itemColor, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionIconColorAlpha(Drawable drawable, @ColorRes int color, float alpha) {
        // Alpha runs from 0 to 1 and is scaled to the drawable's 0–255 range, so 0.5 gives (int)
        // 127.5 = 127. The tint is applied after that.
        drawable.mutate().setAlpha((int) (alpha * 255f));
        setTelevisionIconColor(drawable, color);
    }

    @Override
    public void hideTelevisionIcon() {
        // Only the television icon is hidden; the animated icon keeps whatever visibility it
        // already has.
        televisionIconImage.setVisibility(View.GONE);
    }

    /**
     * Both icons are hidden so that only the supported-devices image shows in the centre.
     */
    public void showSupportedDevices() {
        belsarioIcon.setVisibility(View.GONE);
        televisionIconImage.setVisibility(View.GONE);
        supportedDevicesIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showDefaultState() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimating();
        // The default and power-on states both animate the icon and blur the cached poster, if one
        // has been loaded.
        applyPosterBitmap();
    }

    @Override
    protected void showConnectedState() {
        // Only the icon style changes; the animation and the poster stay as the previous state
        // left them.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void showIdleState() {
        belsarioIcon.stopAnimating();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        restorePosterBitmap();
    }

    @Override
    protected void showPowerOnState() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimating();
        applyPosterBitmap();
    }

    private void applyPosterBitmap() {
        if (null != posterBitmap) {
            // The blurred result is shown, while posterBitmap keeps the original for
            // restorePosterBitmap.
            Bitmap modifiedBitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            posterImage.setImageBitmap(modifiedBitmap);
        }
    }

    private void restorePosterBitmap() {
        // The image is cleared first, so with no cached bitmap the poster is left empty.
        posterImage.setImageDrawable(null);
        if (null != posterBitmap) {
            posterImage.setImageBitmap(posterBitmap);
        }
    }
}
