/*
 * Draws a television made of stacked image views: the set, a poster, an app-store overlay, an
 * animated icon and a static icon. Layout attributes tint the set and the overlay and set their
 * alpha. loadTelevisionPosterImage caches the fetched poster, and the state hooks from the base
 * class switch the animated icon's style and show that poster blurred or raw. The icon setters and
 * the app-store overlay take turns: showing one hides the others.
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
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurHelper;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Provides additively-styled Television image
 */
public class StyleableBelsarioTelevisionView extends TelevisionBaseView {
    private static final String TAG = StyleableBelsarioTelevisionView.class.getSimpleName();

    private BelsarioImageView televisionImage;
    private BelsarioImageView posterView;
    private ViewGroup appStoreOverlayContainer;
    private BelsarioImageView appStoreOverlayView;
    private BelsarioImageView appStoreIconView;

    private BelsarioAnimatedIconView belsarioIconView;
    private BelsarioImageView televisionIconView;

    /**
     * The last poster from loadTelevisionPosterImage; until one loads it is null, so
     * showProcessedPoster does nothing and showRawPoster leaves the poster empty.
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
        View v = inflate(getContext(), R.layout.vzb_view_belsario_television_styleable, this);

        televisionImage = v.findViewById(R.id.vzb_televisionView_television);
        televisionIconView = v.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIconView = v.findViewById(R.id.vzb_televisionView_belsarioIcon);
        posterView = v.findViewById(R.id.vzb_televisionView_televisionPoster);
        appStoreOverlayContainer = v.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlayView = v.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIconView = v.findViewById(R.id.vzb_televisionView_appStoreIcon);

        // The one-argument constructor passes null, so no attributes are read.
        if (null != attrs) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        // Template main drawables
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            // Because of the hasValue guard, Color.WHITE is never used as an actual default.
            int color = a.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            televisionImage.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float v = a.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            // Tint and alpha go on the drawable present at inflation; setTint does not store its
            // color, so a later setImageDrawable on this view drops them.
            televisionImage.setAlpha(v);
        }

        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int color = a.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, Color.WHITE);
            appStoreOverlayView.setTint(color);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float v = a.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1);
            appStoreOverlayView.setAlpha(v);
        }

        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            // The icon color is read but not applied
            a.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }
        if (a.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            // The icon alpha is not applied
        }

        a.recycle();
    }

    @Override
    public void setTelevisionPosterImage(String posterImage) {
        // Loading by URL without a callback leaves posterBitmap untouched, so state changes will
        // not blur or restore this image.
        posterView.setImageUrl(posterImage);
    }

    @Override
    public void loadTelevisionPosterImage(final String posterImage, final ICommandCallback<Boolean> callback) {
        // callback is invoked without a null check on both paths, so callers must pass one.
        posterView.fetchBitmap(posterImage, new ICommandCallback<Bitmap>() {
            @Override
            public void onFailure(BelsarioError cError) {
                callback.onFailure(cError);
            }

            @Override
            public void onSuccess(Bitmap payload) {
                onBitmapLoaded(payload);
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                posterBitmap = bitmap;
                // A poster that arrives while connecting is shown blurred; in any other state it
                // is shown raw.
                if (currentState == DeviceState.CONNECTING_TO_DEVICE) {
                    showProcessedPoster();
                } else {
                    showRawPoster();
                }
                callback.onSuccess(true);
            }
        });
    }

    @Override
    public void setTelevisionPosterImage(Drawable imageDrawable) {
        posterView.setImageDrawable(imageDrawable);
    }

    @Override
    public void setTelevisionIcon(Drawable iconDrawable) {
        // Showing a static icon hides both the overlay and the animated icon.
        hideAppStoreOverlay();
        belsarioIconView.setVisibility(View.GONE);
        televisionIconView.setImageDrawable(iconDrawable);
        televisionIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTelevisionIconTint(Drawable iconDrawable, @ColorRes int color) {
        // Turns the color resource id into a color value before tinting.
        int tint = ViewUtils.resolveThemeColor(getContext(), color);
        iconDrawable.mutate().setColorFilter(
                tint,
                PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(iconDrawable);
    }

    @Override
    public void setTelevisionIconTint(Drawable iconDrawable, @ColorRes int color, float alpha) {
        // Alpha is a fraction scaled to 0..255, so 0.5 gives 127; the drawable is mutated first
        // and the alpha survives the tint.
        iconDrawable.mutate().setAlpha((int)(alpha * 255.0f));
        setTelevisionIconTint(iconDrawable, color);
    }

    @Override
    public void reset() {
    }

    @Override
    protected void showDefaultState() {
        // The default and power-on states start the animation and blur the poster, the connected
        // state only changes the style, and the disconnected state stops the animation and shows
        // the raw poster.
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        belsarioIconView.start();
        showProcessedPoster();
    }

    @Override
    protected void showConnectedState() {
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.CONNECTED);
    }

    @Override
    protected void showDisconnectedState() {
        belsarioIconView.stop();
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.DEFAULT);
        showRawPoster();
    }

    @Override
    protected void showPowerOnState() {
        belsarioIconView.setStyle(BelsarioAnimatedIconView.IconStyle.POWER_ON);
        belsarioIconView.start();
        showProcessedPoster();
    }

    private void showProcessedPoster() {
        if (null != posterBitmap) {
            // Each call blurs the cached original again and sets the result.
            Bitmap processed = BlurHelper.blurBitmap(getContext(), posterBitmap);
            posterView.setImageBitmap(processed);
        }
    }

    private void showRawPoster() {
        // Clearing first means that, with no cached bitmap, the poster ends up empty rather than
        // still blurred.
        posterView.setImageDrawable(null);
        if (null != posterBitmap) {
            posterView.setImageBitmap(posterBitmap);
        }
    }

    public void showAppStoreOverlay(Drawable icon) {
        belsarioIconView.setVisibility(View.GONE);
        televisionIconView.setVisibility(View.GONE);
        appStoreOverlayContainer.setVisibility(View.VISIBLE);
        // Passing false sets the icon without the tint or alpha configured on appStoreIconView.
        appStoreIconView.setImageDrawableWithEffects(icon, false);
    }

    public void hideAppStoreOverlay() {
        // Hiding the overlay does not bring either icon back; setTelevisionIcon shows the static
        // one.
        appStoreOverlayContainer.setVisibility(View.GONE);
    }
}
