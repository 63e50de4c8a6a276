/*
 * Builds a composite view of a television, a phone and a chain from one inflated layout. It styles
 * those parts from XML attributes and switches the poster and the animated icon to match the UI
 * state. Construction inflates the layout, caches each child, then applies any attributes given.
 * loadPosterImage keeps the downloaded bitmap in posterBitmap. The state hooks redraw that bitmap
 * blurred for connecting and powering on, and plain for the default state. Icon setters mutate a
 * drawable before tinting it and swap it in for the animated icon.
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

public class BelsarioTVBundle extends BaseTelevisionView {

    @SuppressWarnings("unused")
    private static final String TAG = BelsarioTVBundle.class.getSimpleName();

    // view elements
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
     * Last unblurred poster delivered by a successful loadPosterImage, or null until one succeeds;
     * a failed load keeps the previous value. showPosterBitmap and clearPosterImage both read it,
     * so a state change can redraw the poster without loading it again.
     */
    private Bitmap posterBitmap;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public BelsarioTVBundle(Context context) {
        super(context);
        // Only this constructor passes null attrs, so a view built in code keeps the tints and
        // alphas set in the layout.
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

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children to this view. The lookups
        // must finish before applyAttributes runs, because it writes through the cached fields.
        View rootView = View.inflate(context, R.layout.vzb_view_tv_bundle, this);

        // find view IDs
        television = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_television);
        televisionIcon = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        televisionPoster = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_televisionPoster);
        televisionBackground = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_televisionBackground);
        belsarioIcon = (BelsarioAnimatedIconView) rootView.findViewById(R.id.vzb_televisionBundle_belsarioIcon);

        phone = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_phone);
        phoneIcon = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        phoneBackground = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_phoneBackground);
        supportedDevices = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_supportedDevices);

        chain = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionBundle_chain);

        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Two styleable groups are read in turn: first the shared television group, then the
        // bundle-only phone and chain group. Each TypedArray is recycled before the next is
        // obtained. Only attributes present in the XML or style are applied; absent ones leave the
        // layout's own look.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            television.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = a.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1f);
            television.setAlpha(alpha);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, Color.WHITE);
            televisionBackground.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            // read but not applied to the animated icon
            a.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            a.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1f);
        }
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionBundle);
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneColor, Color.WHITE);
            phone.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha)) {
            float alpha = a.getFloat(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha, -1f);
            phone.setAlpha(alpha);
        }
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor, Color.WHITE);
            phoneBackground.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
            Drawable icon = a.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            phoneIcon.setImageDrawable(icon);
        }
        // The phone icon colour is read after the phone icon, so the tint is set once any
        // XML-supplied drawable is already in place.
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, Color.WHITE);
            phoneIcon.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, Color.WHITE);
            supportedDevices.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, Color.WHITE);
            chain.setTint(color);
        }
        a.recycle();
    }

    // ------------------------------------------------------------------------
    // BaseTelevisionView Implementation
    // ------------------------------------------------------------------------

    @Override
    public void setTelevisionPosterImage(String url) {
        // Sets the poster from a URL without touching posterBitmap. The next clearPosterImage, run
        // for the default state, empties this image or replaces it with the stored bitmap.
        televisionPoster.setImageUrl(url);
    }

    @Override
    public void loadPosterImage(String url, final ICommandCallback<Boolean> callback) {
        // On success the bitmap is stored first, so later state changes can reuse it. It is then
        // drawn blurred only while uiState is CONNECTING_TO_DEVICE and plain in any other state.
        // The caller hears true only after the poster is updated. On failure posterBitmap keeps
        // its old value and the error is passed on unchanged.
        televisionPoster.loadUrl(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;
                if (uiState == UiState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    clearPosterImage();
                }
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void setTelevisionPosterImage(Drawable drawable) {
        televisionPoster.setImageDrawable(drawable);
    }

    public void setPhoneIcon(Drawable drawable) {
        phoneIcon.setImageDrawable(drawable);
    }

    /**
     * The drawable that ViewUtils.resolveThemeDrawable returns for attrId with this view's context
     * is handed to setPhoneIcon.
     */
    public void setPhoneIcon(int attrId) {
        setPhoneIcon(ViewUtils.resolveThemeDrawable(getContext(), attrId));
    }

    public void setPhoneIconWithColor(Drawable drawable, @ColorRes int colorId) {
        // colorId is read as a plain colour resource. mutate() gives the drawable its own state,
        // so the SRC_ATOP filter does not reach other drawables loaded from the same resource.
        // SRC_ATOP recolours the opaque pixels and keeps the transparent ones.
        int color = ContextCompat.getColor(getContext(), colorId);
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setPhoneIcon(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable drawable) {
        // Supplying a static icon hides the animated one. televisionIcon's own visibility is left
        // as it is.
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionTint(Drawable drawable, @ColorRes int colorId) {
        // The tinted, mutated drawable goes through setTelevisionIcon, so the animated icon is
        // hidden as well.
        int color = ContextCompat.getColor(getContext(), colorId);
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionTintAlpha(Drawable drawable, @ColorRes int colorId, float alpha) {
        // alpha is expected in 0..1 and is scaled to the drawable's 0..255 range. For example, 0.5
        // gives (int) 127.5 = 127. The drawable is mutated before the alpha is set, and
        // setTelevisionTint then tints the same drawable.
        drawable.mutate().setAlpha((int) (255f * alpha));
        setTelevisionTint(drawable, colorId);
    }

    @Override
    public void refreshView() {
        // Hides only the static television icon; the animated icon and the poster are left as they
        // are.
        televisionIcon.setVisibility(View.GONE);
    }

    /**
     * Hides both television icons before showing the supported-devices image; no other code in
     * this class changes supportedDevices' visibility.
     */
    public void showSupportedDevices() {
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);
        supportedDevices.setVisibility(VISIBLE);
    }

    // ------------------------------------------------------------------------
    // Poster Image - Show/Hide Blurred Bitmap
    // ------------------------------------------------------------------------

    private void showPosterBitmap() {
        // Blurs again on every call through BlurHelper, with no cached result. With no poster
        // loaded yet, the current image stays.
        if (posterBitmap != null) {
            Bitmap blurredBitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(blurredBitmap);
        }
    }

    private void clearPosterImage() {
        // Clear first, then show the original (unblurred) bitmap
        televisionPoster.setImageDrawable(null);
        // With no stored bitmap the poster ends empty, which also drops an image set through
        // either setTelevisionPosterImage.
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }

    // ------------------------------------------------------------------------
    // BaseTelevisionView Implementation
    // ------------------------------------------------------------------------

    @Override
    protected void showConnectingState() {
        // Connecting and powering on both start the animation and blur the poster; only the icon
        // style differs.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    @Override
    protected void showConnectedState() {
        // Only the icon style changes; the animation and the poster stay as the previous state
        // left them.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void showDefaultState() {
        // The animation is stopped before the style is reset, then the unblurred poster is
        // restored.
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        clearPosterImage();
    }

    @Override
    protected void showPoweringOnState() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

}
