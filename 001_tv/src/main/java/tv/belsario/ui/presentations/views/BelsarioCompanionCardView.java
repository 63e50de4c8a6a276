/*
 * Shows a companion ad image in a card that slides in from the bottom, with a label counting down
 * the remaining ad time. Callers pass the current ad to updateCompanion. The first call after
 * construction or after clearCard starts a single image fetch, and that call and every later one
 * decide whether to show the card and refresh its label. The tap handler is installed only when
 * the fetch succeeds. clearCard resets the needsFetch and cardShown flags, so the next ad gets a
 * fresh fetch.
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
import android.widget.ImageView;
import android.widget.TextView;

import ads.CompanionAd;
import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

/**
 * Card showing a companion ad image and the remaining ad time; tapping it opens the click-through URL.
 */

public class BelsarioCompanionCardView extends FrameLayout {

    // Logging
    private static final String logTag = "BelsarioCompanionCardView";

    BelsarioImageView imageView;
    BelsarioTextView textView;

    /**
     * True until updateCompanion starts a fetch. clearCard sets it back, so each ad is fetched
     * once and not on every update.
     */
    boolean needsFetch = true;
    /**
     * Starts true, so a clearCard that comes before any update still runs the reset and the
     * slide-out. It is set true again whenever a fetch starts.
     */
    boolean cardShown = true;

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
        View.inflate(getContext(), R.layout.vzb_view_companion_card, this);
        imageView = findViewById(R.id.companion_image);
        textView = findViewById(R.id.companion_text);
    }

    private void setImageAndClickThrough(final CompanionAd ad) {
        if (isAvailable(ad)) {
            Logger.v(logTag,"Fetching companion card");
            // The fetch reports back through a callback. On failure the image stays empty, so
            // shouldShow keeps returning false and the card never appears for this ad.
            ViewUtils.fetchImage(ad.imageUrl, new ICommandCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Logger.v(logTag,"Companion card fetched");
                    imageView.setImageBitmap(bitmap);
                    // The listener is attached only after the bitmap arrives, so the card has no
                    // tap handler while it has no image.
                    setClickListener(ad);
                }

                @Override
                public void onFailure(BelsarioError error) {}
            });
        } else {
            Logger.v(logTag,"Companion card not available");
        }
    }

    private void setClickListener(final CompanionAd ad) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty URL is ignored, so no intent is built with an empty URI.
                if (ad.clickThroughUrl == null || ad.clickThroughUrl.isEmpty()) {
                    Logger.v(logTag,"Companion click-through not available");
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickThroughUrl));
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Logger.v(logTag,"No handler for companion click-through");
                }
            }
        });
    }

    private void showCard() {
        Logger.v(logTag,"showing companion card");
        this.setVisibility(View.VISIBLE);
        slideIn();
    }

    private boolean isAvailable(CompanionAd ad) {
        Logger.v(logTag, ad.toString());
        String f = ad.imageUrl;
        // Rejects null, empty and the literal "UNKNOWN", so no fetch is started for these values.
        return f != null && !f.isEmpty() && !ad.imageUrl.equals("UNKNOWN");
    }

    private boolean shouldShow(CompanionAd ad) {
        // Should only show card when:
        // 1. Card not being shown
        // 2. Card has image
        // 3. Ad position is greater than 1
        return this.getVisibility() == View.GONE && imageView.getDrawable() != null && ad.position > 1;
    }

    private void slideIn() {
        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_bottom);
        // These durations override whatever the animation resources define: 500 ms in, 300 ms out.
        slide.setDuration(500);
        this.startAnimation(slide);
    }

    private void slideOut() {
        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_out_bottom);
        slide.setDuration(300);
        this.startAnimation(slide);
    }

    /**
     * The fetch check runs before the show check. Unless the fetch completes inside this call, the
     * drawable is still null here, and the card appears on a later call once the image is set and
     * position exceeds 1.
     */
    public void updateCompanion(final CompanionAd ad) {
        if (needsFetch) {
            needsFetch = false;
            cardShown = true;
            setImageAndClickThrough(ad);
        }

        if (shouldShow(ad)) {
            showCard();
        }

        if (this.getVisibility() == View.VISIBLE) {
            // The label is refreshed only while the card is visible. With duration 30 and position
            // 12, the value 18 is formatted.
            textView.setText("Ad: " + StringUtils.getDisplayTimeText(ad.duration - ad.position));
        }
    }

    /**
     * The reset runs at most once per fetched ad because cardShown guards it. The view always ends
     * GONE, which lets shouldShow pass again for the next ad.
     */
    public void clearCard() {
        Logger.v(logTag,"Clearing companion card");

        if (cardShown) {
            cardShown = false;
            needsFetch = true;
            imageView.setImageDrawable(null);
            this.setOnClickListener(null);
            slideOut();
        }

        this.setVisibility(View.GONE);
    }
}
