/*
 * Builds a single television view from one inflated layout, styles it from XML attributes, and
 * drives the poster and the animated icon from the UI state. Each constructor inflates and caches
 * the children, then applies attributes when any were given. A successful loadPosterImage stores
 * the bitmap in posterBitmap. The state hooks redraw that bitmap blurred for connecting and
 * powering on, and plain for the default state. The static television icon and the app store
 * overlay exclude each other: setting an icon hides the overlay, and showing the overlay hides
 * both icons.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
 * Single-television variant. It has an app store overlay instead of the phone and chain parts;
 * otherwise its poster and state handling match BelsarioTVBundle.
 */
public class BelsarioTelevisionView extends BaseTelevisionView {

    @SuppressWarnings("unused")
    private final static String TAG = BelsarioTelevisionView.class.getSimpleName();

    // view elements
    private BelsarioImageView television;
    private BelsarioImageView televisionIcon;
    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView televisionPoster;
    private BelsarioImageView televisionBackground;
    private ViewGroup appStoreOverlayContainer;
    private BelsarioImageView appStoreOverlay;
    private BelsarioImageView appStoreIcon;

    /**
     * Unblurred poster from the last successful loadPosterImage, or null before one succeeds. The
     * state hooks reuse it, so no state change triggers another download.
     */
    private Bitmap posterBitmap;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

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

    /**
     * The four-argument View constructor exists only from API level 21, so this overload can only
     * be used there.
     */
    @TargetApi(21)
    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------

    private void initViews(Context context, AttributeSet attrs) {
        // Children attach to this view and must be looked up before applyAttributes, which writes
        // through these fields.
        View rootView = View.inflate(getContext(), R.layout.vzb_view_belsario_television, this);

        // find view IDs
        television = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_television);
        televisionIcon = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIcon = (BelsarioAnimatedIconView) rootView.findViewById(R.id.vzb_televisionView_belsarioIcon);
        televisionBackground = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_televisionBackground);
        televisionPoster = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_televisionPoster);
        appStoreOverlayContainer = (ViewGroup) rootView.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlay = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIcon = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_appStoreIcon);

        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Only attributes present are applied. Here the app store overlay's colour and alpha come
        // from the shared television group, and no second styleable is read.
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
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, Color.WHITE);
            appStoreOverlay.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float alpha = a.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1f);
            appStoreOverlay.setAlpha(alpha);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            // read but not applied to the animated icon
            a.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }
        a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha);
        a.recycle();
    }

    // ------------------------------------------------------------------------
    // BaseTelevisionView Implementation
    // ------------------------------------------------------------------------

    @Override
    public void setTelevisionPosterImage(String url) {
        // Bypasses posterBitmap; entering the default state later empties this image or replaces
        // it with the stored bitmap.
        televisionPoster.setImageUrl(url);
    }

    @Override
    public void loadPosterImage(String url, final ICommandCallback<Boolean> callback) {
        // The bitmap is stored before use, then shown blurred only while uiState is
        // CONNECTING_TO_DEVICE and plain otherwise. The callback gets true only after the poster
        // is updated. A failure leaves posterBitmap unchanged and forwards the error as is.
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

    @Override
    public void setTelevisionIcon(Drawable drawable) {
        // The overlay and the animated icon are hidden, and televisionIcon is made visible
        // explicitly. A static icon therefore reappears even after showAppStoreOverlay has hidden
        // it.
        hideAppStoreOverlay();
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setVisibility(View.VISIBLE);
        televisionIcon.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionTint(Drawable drawable, @ColorRes int colorId) {
        // Here colorId is resolved through the theme, unlike BelsarioTVBundle, which reads a plain
        // colour resource.
        int color = ViewUtils.resolveThemeColor(getContext(), colorId);
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionTintAlpha(Drawable drawable, @ColorRes int colorId, float alpha) {
        // alpha in 0..1 maps to 0..255, for example 0.25 gives 63. The drawable is mutated before
        // the alpha is set, so other users of the same resource keep their alpha.
        drawable.mutate().setAlpha((int) (255f * alpha));
        setTelevisionTint(drawable, colorId);
    }

    @Override
    public void refreshView() { /* Nothing to do */ }

    // ------------------------------------------------------------------------
    // BaseTelevisionView Implementation
    // ------------------------------------------------------------------------

    @Override
    protected void showConnectingState() {
        // Connecting and powering on share the start of the animation and the blurred poster; only
        // the icon style differs.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    @Override
    protected void showConnectedState() {
        // Changes only the style; the animation and the poster keep whatever the previous state
        // set.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void showDefaultState() {
        // Stops the animation, resets the style, then puts back the unblurred poster.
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

    // ------------------------------------------------------------------------
    // Poster Image - Show/Hide Blurred Bitmap
    // ------------------------------------------------------------------------

    private void showPosterBitmap() {
        // A new blur is computed on each call. Before any successful load the poster is left
        // unchanged.
        if (posterBitmap != null) {
            Bitmap blurredBitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(blurredBitmap);
        }
    }

    private void clearPosterImage() {
        // Clear first, then show the original (unblurred) bitmap
        televisionPoster.setImageDrawable(null);
        // Without a stored bitmap the poster stays cleared, which also removes an image set by
        // either setTelevisionPosterImage.
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }

    // ------------------------------------------------------------------------
    // App Store Overlay
    // ------------------------------------------------------------------------

    public void showAppStoreOverlay(Drawable icon) {
        // Both icons are hidden before the container appears.
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);
        appStoreOverlayContainer.setVisibility(VISIBLE);
        appStoreIcon.setImageDrawableTinted(icon, false);
    }

    public void hideAppStoreOverlay() {
        // Only the container is hidden; neither icon is made visible again here, though
        // setTelevisionIcon shows the static one.
        appStoreOverlayContainer.setVisibility(GONE);
    }

}
