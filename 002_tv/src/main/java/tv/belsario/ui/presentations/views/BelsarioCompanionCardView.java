/*
 * Shows a companion card during an ad, driven by repeated updateCard calls that pass the current
 * AdStatus. The first update after construction or after clear starts an image fetch; when the
 * bitmap arrives it is set together with a click-through listener. Later updates slide the card in
 * once an image is present and the position is above 1, and refresh the remaining-time text while
 * the card is visible. clear undoes the setup and hides the card, so the next update sets it up
 * again; the needsSetup and active flags carry this state between calls.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import tv.belsario.R;
import playback.AdStatus;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

public class BelsarioCompanionCardView extends FrameLayout {
    private static final String TAG = BelsarioCompanionCardView.class.getSimpleName();
    /**
     * Both are looked up in initViews from the inflated layout; every later method assumes those
     * ids exist there.
     */
    BelsarioImageView imageView;
    BelsarioTextView textView;

    // Checks to make sure that the card resets fully if an ad is ever cleared midway
    boolean needsSetup = true;
    /**
     * Starts true, so a clear before any update still runs the full reset and slide-out.
     */
    boolean active = true;

    public BelsarioCompanionCardView(Context context) {
        super(context);
        initViews();
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this FrameLayout,
        // which is why the findViewById calls below find them.
        inflate(getContext(), R.layout.vzb_view_companion_card, this);
        imageView = findViewById(R.id.companion_image);
        textView = findViewById(R.id.companion_text);
    }


    public void updateCard(final AdStatus adStatus) {
        // needsSetup is cleared before the fetch, so further updates during the same ad do not
        // fetch the image again.
        if(needsSetup) {
            needsSetup = false;
            active = true;
            setImageAndClickThrough(adStatus);
        }

        if(shouldShowCard(adStatus)) {
            show();
        }

        if(getVisibility() == VISIBLE) {
            // Remaining time is duration minus position; for example, duration 30 and position 12
            // pass 18 to the formatter.
            textView.setText("Ad: " + StringUtils.getDisplayTimeText(adStatus.duration - adStatus.position));
        }
    }

    public void clear() {
        Logger.v(TAG, "Clearing companion card");
        // The guard keeps repeated clears from restarting the slide-out, while the card is set
        // GONE on every call.
        if (active) {
            active = false;
            needsSetup = true;
            // With the drawable gone, shouldShowCard stays false until a new image has been
            // fetched.
            imageView.setImageDrawable(null);
            setOnClickListener(null);
            slideOut();
        }
        setVisibility(GONE);
    }

    private void setImageAndClickThrough(final AdStatus adStatus) {
        // Without a usable URL nothing is fetched, the drawable stays null and the card is never
        // shown for this ad.
        if(hasCompanionImage(adStatus)) {
            Logger.v(TAG, "Fetching companion card");
            ViewUtils.fetchImage(adStatus.companionImageUrl, new ICommandCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap payload) {
                    onBitmapLoaded(payload);
                }

                @Override
                public void onFailure(BelsarioError cError) {

                }

                public void onBitmapLoaded(Bitmap bitmap) {
                    Logger.v(TAG, "Companion card fetched");
                    imageView.setImageBitmap(bitmap);
                    // The listener is attached only after the image arrives, so a card without an
                    // image has no click-through.
                    setClickListener(adStatus);
                }
            });
        } else {
            Logger.v(TAG, "Companion card not available");
        }
    }

    private void setClickListener(final AdStatus adStatus) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at tap time from the captured AdStatus, not when the listener is
                // attached.
                if (adStatus.companionClickUrl == null || adStatus.companionClickUrl.isEmpty()) {
                    Logger.v(TAG, "Companion click-through not available");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adStatus.companionClickUrl));
                try {
                    // ActivityNotFoundException is raised when no installed app handles the URL;
                    // it is caught and logged, so the tap has no effect.
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.v(TAG, "No handler for companion click-through");
                }
            }
        });
    }

    private void show() {
        Logger.v(TAG, "showing companion card");
        setVisibility(VISIBLE);
        slideIn();
    }



    private boolean hasCompanionImage(AdStatus adStatus) {
        Logger.v(TAG, adStatus.toString());
        // The literal "UNKNOWN" counts as no image, just as null and empty do.
        return  adStatus.companionImageUrl != null
                && !adStatus.companionImageUrl.isEmpty()
                && !adStatus.companionImageUrl.equals("UNKNOWN");
    }

    private boolean shouldShowCard(AdStatus adStatus) {
        // Requiring GONE means show and its slide-in run once per hide rather than on every
        // update.
        return getVisibility() == GONE
                && imageView.getDrawable() != null
                && adStatus.position > 1;
    }

    private void slideIn() {
        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_bottom);
        // These fixed durations, 500 ms in and 300 ms out, replace whatever the animation
        // resources declare.
        slide.setDuration(500);
        startAnimation(slide);
    }

    private void slideOut() {
        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_out_bottom);
        slide.setDuration(300);
        startAnimation(slide);
    }
}
