/*
 * Draws a television from stacked image views: the set, a static icon, the animated logo, a poster
 * and an app store overlay. XML attributes tint and fade the set and the overlay. A bitmap from a
 * successful loadPosterImage is kept in posterBitmap and shared by the state hooks. The connecting
 * and powering-on hooks show it passed through BlurHelper.blurBitmap, while the default hook shows
 * it as loaded. The same hooks pick an IconStyle for the animated logo and then start or stop its
 * animation. setTelevisionIcon and showAppStoreIcon each hide the views the other one shows.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
 * A {@link BaseTelevisionView} whose television and app store overlay colors and opacity
 * can be set through styleable attributes.
 */
public class StyleableBelsarioTelevisionView extends BaseTelevisionView {
    private static final String TAG = "StyleableBelsarioTelevisionView";

    private BelsarioImageView television;
    private BelsarioImageView televisionIcon;
    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView televisionPoster;

    private ViewGroup appStoreOverlayContainer;
    private BelsarioImageView appStoreOverlay;
    private BelsarioImageView appStoreIcon;

    /**
     * This stays null until a load succeeds, and setTelevisionPosterImage never changes it. So
     * restorePosterBitmap replaces an image set that way with this bitmap, or leaves the poster
     * empty when none was loaded.
     */
    private Bitmap posterBitmap;

    public StyleableBelsarioTelevisionView(Context context) {
        super(context);
        initViews(context, null);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View masterView = View.inflate(getContext(), R.layout.vzb_view_belsario_television_styleable, this);
        television = masterView.findViewById(R.id.vzb_televisionView_television);
        televisionIcon = masterView.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIcon = masterView.findViewById(R.id.vzb_televisionView_belsarioIcon);
        televisionPoster = masterView.findViewById(R.id.vzb_televisionView_televisionPoster);

        appStoreOverlayContainer = masterView.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlay = masterView.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIcon = masterView.findViewById(R.id.vzb_televisionView_appStoreIcon);

        // attrs is null only from the one-argument constructor, which then keeps the layout's own
        // colors and alpha.
        if (attrs != null)
            applyStyleAttributes(context, attrs);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        // defStyleAttr is not passed in, so only attributes written on the view in XML take
        // effect.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int color = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, -1);
            television.setTint(color);
        }

        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1.0f);
            television.setAlpha(alpha);
        }

        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int color = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, -1);
            appStoreOverlay.setTint(color);
        }

        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float alpha = typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1.0f);
            appStoreOverlay.setAlpha(alpha);
        }

        // the belsario icon color and alpha are read but not applied
        if (typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            typedArray.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, -1);
        }

        typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha);

        typedArray.recycle();

    }

    private void showPosterBitmap() {
        if (posterBitmap != null) {
            // With no loaded bitmap, the poster keeps whatever image it currently shows.
            Bitmap blurredBitmap = BlurHelper.blurBitmap(getContext(), posterBitmap);
            televisionPoster.setImageBitmap(blurredBitmap);
        }
    }

    private void restorePosterBitmap() {
        // The poster is cleared first, so neither the processed copy nor a drawable set earlier
        // remains when no bitmap was loaded.
        televisionPoster.setImageDrawable(null);
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }

    @Override
    public void setTelevisionPosterImage(String imageUrl) {
        televisionPoster.setImageUrl(imageUrl);
    }

    @Override
    public void loadPosterImage(String imageUrl, final ICommandCallback<Boolean> callback) {
        televisionPoster.loadUrl(imageUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;

                // The uiState at the moment the load completes picks the image. Only
                // CONNECTING_TO_DEVICE shows the processed copy. Any other value shows the
                // original, even while showPoweringOnState would show the processed one.
                if (uiState == UiState.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    restorePosterBitmap();
                }

                // The callback is reported only after the image is shown, and it is dereferenced
                // on both paths, so it must not be null. On failure, posterBitmap keeps its
                // earlier value.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // pass error to parent callback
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
        // The overlay and the animated logo are hidden so that the static icon is the one on show.
        hideAppStoreOverlay();
        belsarioIcon.setVisibility(View.GONE);

        televisionIcon.setImageDrawable(drawable);
        televisionIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTelevisionTint(Drawable drawable, @ColorRes int color) {
        // color is a color resource id and is resolved to a color int first. mutate() keeps the
        // filter off other drawables loaded from the same resource, and SRC_ATOP recolors the
        // drawn pixels while keeping their alpha.
        int resolvedColor = ViewUtils.resolveThemeColor(getContext(), color);
        drawable.mutate().setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);

        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionTintAlpha(Drawable drawable, @ColorRes int color, float alpha) {
        // This maps alpha from 0..1 to 0..255 by truncation, so 0.5 gives 127. Alpha is set before
        // tinting, and the second mutate() returns the same drawable, so the alpha survives the
        // color filter.
        int resolvedAlpha = (int) (alpha * 255);
        drawable.mutate().setAlpha(resolvedAlpha);

        setTelevisionTint(drawable, color);
    }

    @Override
    public void refreshView() {
        // currently not needed for StyleableBelsarioTelevisionView
    }

    @Override
    protected void showConnectingState() {
        // setStyle returns early when the style is already DEFAULT, so startAnimation then runs
        // whatever foreground is current.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIcon.startAnimation();

        showPosterBitmap();
    }

    @Override
    protected void showConnectedState() {
        // The animation is neither started nor stopped here, and foreground visibility carries
        // over from the previous state.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void showDefaultState() {
        // Stopping comes before setStyle so that it acts on the drawable that is actually running.
        // After a style change, the view would hold a new drawable instead.
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);

        restorePosterBitmap();
    }

    @Override
    protected void showPoweringOnState() {
        // This follows the same sequence as connecting, but startAnimation only runs if the
        // POWER_ON foreground resource is an AnimationDrawable.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIcon.startAnimation();

        showPosterBitmap();
    }

    public void showAppStoreIcon(Drawable drawable) {
        // Both icons are hidden here. hideAppStoreOverlay does not show them again, so only
        // setTelevisionIcon brings the static icon back.
        belsarioIcon.setVisibility(View.GONE);
        televisionIcon.setVisibility(View.GONE);


        appStoreOverlayContainer.setVisibility(View.VISIBLE);

        appStoreIcon.setImageDrawableTinted(drawable, false);
    }

    public void hideAppStoreOverlay() {
        appStoreOverlayContainer.setVisibility(View.GONE);
    }
}
