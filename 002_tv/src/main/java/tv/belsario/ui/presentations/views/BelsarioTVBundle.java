/*
 * Composite view that inflates a picture of a television and a phone, each with icons and
 * backgrounds, plus a supported-devices image and a chain image, and keeps a reference to each
 * child. At construction, attributes from two styleable groups tint or fade those children. A
 * poster can be set directly or fetched as a bitmap. A fetched bitmap is stored and shown either
 * blurred or plain, depending on the device state held by the base class. The state callbacks from
 * TelevisionBaseView switch the animated icon style and swap the poster between its blurred and
 * plain forms.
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

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurHelper;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * View to represent Television connecting to Phone
 *
 */

public class BelsarioTVBundle extends TelevisionBaseView {

    private static final String TAG = BelsarioTVBundle.class.getSimpleName();

    // image views
    private BelsarioImageView television;
    private BelsarioImageView televisionIcon;
    private BelsarioImageView televisionPoster;
    private BelsarioImageView televisionBackground;
    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView phone;
    private BelsarioImageView phoneIcon;
    private BelsarioImageView phoneBackground;
    private BelsarioImageView supportedDevices;
    private BelsarioImageView chain;

    /**
     * Last poster fetched by loadTelevisionPosterImage, kept unblurred so later state changes can
     * show it either blurred or plain; null until a fetch succeeds.
     */
    private Bitmap posterBitmap;

    public BelsarioTVBundle(Context context) {
        super(context);
        // With null attrs, readAttributes is skipped and the children keep the look given in the
        // layout.
        initViews(context, null);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below search them.
        View view = inflate(context, R.layout.vzb_view_tv_bundle, this);
        // tv and icons
        television = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_television);
        televisionIcon = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        televisionPoster = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_televisionPoster);
        televisionBackground = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_televisionBackground);
        belsarioIcon = (BelsarioAnimatedIconView) view.findViewById(R.id.vzb_televisionBundle_belsarioIcon);

        // phone and icons
        phone = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_phone);
        phoneIcon = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        phoneBackground = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_phoneBackground);
        supportedDevices = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_supportedDevices);

        // chain
        chain = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_chain);

        // Without an attribute set there is nothing to read, so construction stops after the child
        // references are bound.
        if (attrs != null) {
            // read the typed attribute arrays
            readAttributes(context, attrs);
        }
    }

    /**
     * Each attribute is applied only when hasValue reports it, so unset attributes leave the
     * layout's own tint and alpha in place.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        // read attributes common to the TV views
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        // tv color and alpha
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            television.setTint(tint);
        }
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            // The float goes straight to View.setAlpha, where 0 is fully transparent and 1 is
            // opaque.
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            television.setAlpha(alpha);
        }

        // tv background color
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, Color.WHITE);
            televisionBackground.setTint(tint);
        }

        // belsario animated icon
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
            // TO DO - set tint
        }
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
            // TO DO - set alpha
        }

        // Recycled before ta is reassigned to the bundle-specific group.
        ta.recycle();

        // read attributes unique to TelevisionBundle
        ta = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionBundle);

        // phone color and alpha
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneColor, Color.WHITE);
            phone.setTint(tint);
        }
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha, -1);
            phone.setAlpha(alpha);
        }

        // phone background color
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor, Color.WHITE);
            phoneBackground.setTint(tint);
        }

        // phone icon
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
            // The phone icon image is replaced first, so the icon color read below is applied
            // after the new image is in place.
            Drawable drawable = ta.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            phoneIcon.setImageDrawable(drawable);
        }

        // phone icon color
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, Color.WHITE);
            phoneIcon.setTint(tint);
        }

        // supported devices drawable
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, Color.WHITE);
            supportedDevices.setTint(tint);
        }

        // Tints the chain image that sits between the television and the phone in the layout.
        if (ta.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            int tint = ta.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, Color.WHITE);
            chain.setTint(tint);
        }

        ta.recycle();
    }

    public void setPhoneIcon(Drawable drawable) {
        phoneIcon.setImageDrawable(drawable);
    }
    public void setPhoneIcon(int resId) {
        // Converts resId to a drawable through ViewUtils.resolveThemeDrawable, then delegates, so
        // setPhoneIcon(Drawable) is the single place the image is set.
        Drawable drawable = ViewUtils.resolveThemeDrawable(getContext(), resId);
        setPhoneIcon(drawable);
    }
    public void setPhoneIconTinted(Drawable drawable, @ColorRes int colorResId) {
        // colorResId names a color resource that is read as an ARGB value. SRC_ATOP paints that
        // color only where the icon has pixels and keeps the icon's alpha. mutate keeps the filter
        // off other drawables that share the same state.
        int resolvedColor = ContextCompat.getColor(getContext(), colorResId);
        drawable.mutate().setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        setPhoneIcon(drawable);
    }

    //-------------------------------------------------------
    // Poster image
    //-------------------------------------------------------

    @Override
    public void setTelevisionPosterImage(String imageUrl) {
        // The image view loads the URL itself. posterBitmap is not touched, so the state callbacks
        // work only with a bitmap fetched by loadTelevisionPosterImage.
        televisionPoster.setImageUrl(imageUrl);
    }

    @Override
    public void loadTelevisionPosterImage(String imageUrl, final ICommandCallback<Boolean> loadComplete) {

        // The bitmap is stored before it is shown. While the base class state is
        // CONNECTING_TO_DEVICE the blurred copy is displayed; in any other state the plain bitmap
        // is displayed. loadComplete receives true only after the image view is updated, and a
        // failure passes its error through unchanged.
        televisionPoster.fetchBitmap(imageUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                BelsarioTVBundle.this.posterBitmap = bitmap;
                if (deviceState == DeviceState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    resetPosterImage();
                }
                loadComplete.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                loadComplete.onFailure(error);
            }
        });
    }

    //-------------------------------------------------------
    // Poster drawable and television icon
    //-------------------------------------------------------

    @Override
    public void setTelevisionPosterImage(Drawable drawable) {
        // Like the URL form, this leaves posterBitmap as it was.
        televisionPoster.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable drawable) {
        // Hides the animated icon so the static icon takes its place. televisionIcon's own
        // visibility is not changed here, so after hideTelevisionIcon it stays hidden.
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIconTinted(Drawable drawable, @ColorRes int colorResId) {
        int resolvedColor = ContextCompat.getColor(getContext(), colorResId);
        // Tinted the same way as setPhoneIconTinted, then shown through setTelevisionIcon, which
        // also hides the animated icon.
        drawable.mutate().setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionIconTintedWithAlpha(final Drawable drawable, @ColorRes final int colorResId, float alpha) {
        // Alpha is expected in 0..1 and scaled to the 0..255 drawable range, for example 0.5
        // becomes 127. The drawable is mutated before the alpha is set, then tinted.
        drawable.mutate().setAlpha((int) (alpha * 255.f));
        setTelevisionIconTinted(drawable, colorResId);
    }

    @Override
    public void hideTelevisionIcon() {
        televisionIcon.setVisibility(View.GONE);
    }

    //-------------------------------------------------------
    // other specific views
    //-------------------------------------------------------

    public void showSupportedDevices() {
        // Hides both television icons so the supported-devices image is the only thing shown on
        // the screen area.
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setVisibility(View.GONE);
        supportedDevices.setVisibility(View.VISIBLE);
    }

    //-------------------------------------------------------
    // sub classes can override these methods responding to different device states
    //-------------------------------------------------------

    @Override
    protected void onDisconnected() {
        // Restarts the default animation and shows the blurred poster. If nothing has been fetched
        // yet, the poster is left as it is.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    @Override
    protected void onConnected() {
        // Only the icon style changes; the animation state and the poster are left as they are.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void onConnectionLost() {
        // The animation is stopped before the style is reset. The plain poster then replaces any
        // blurred one.
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        resetPosterImage();
    }

    @Override
    protected void onPowerOn() {
        // Uses the power-on style with animation and, like onDisconnected, shows the blurred
        // poster.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    //-------------------------------------------------------
    // Internal
    //-------------------------------------------------------

    private void showPosterBitmap() {
        if (null != posterBitmap) {
            // Blurs from the stored original each time and shows only the result. posterBitmap
            // itself is not reassigned, so resetPosterImage still has the original.
            Bitmap bitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(bitmap);
        }
    }

    private void resetPosterImage() {
        // Clearing first means the poster ends up empty when no bitmap has been fetched.
        televisionPoster.setImageDrawable(null);
        if (null != posterBitmap) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }
}
