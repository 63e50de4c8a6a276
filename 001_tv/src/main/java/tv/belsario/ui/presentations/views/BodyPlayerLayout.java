/*
 * Builds the player body view: an image with a status overlay stacked on it, centred playback
 * controls, and video and audio seek bars, all added in code on top of an inflated layout.
 * Construction inflates the layout, adds the status overlay to the overlay container, reads styled
 * attributes, creates the three controls and shows only those named in the widget array, then
 * applies the default image. onMeasure and onLayout replace the constraint sizes and positions:
 * the image gets the height left after the seek bars, scaled to the drawable's aspect ratio, and
 * the overlay container takes exactly the image's bounds. loadImageUrl starts an asynchronous
 * fetch whose ImageLoadCallback and BitmapRunnable write imageView, the drawable size fields and
 * the overlay colour back into this object's package-private fields. updateStatus forwards each
 * status message to the overlay, playback controls and video seek bar.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Objects;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * BodyPlayerLayout is the layout for the body of the player screen.
 * It holds the image, the status overlay, the playback controls and the seek bars.
 */

public class BodyPlayerLayout extends ConstraintLayout implements VideoStatusListener {


    private static final String LOG_TAG = "BodyPlayerLayout";

    private VideoStatusOverlay statusOverlay;
    private VideoControlSeekBar videoSeekBar;
    private AudioControlSeekBar audioSeekBar;
    private PlayerControlsView playbackControlsView;
    /**
     * Package-private so BitmapRunnable can set its bitmap, tag and read the resulting drawable.
     */
    BelsarioImageView imageView;
    ConstraintLayout overlayContainer;
    /**
     * Size of the drawable currently shown, set by applyDefaultImage or BitmapRunnable; onMeasure
     * treats the image as square while either is 0.
     */
    int drawableIntrinsicWidth;
    int drawableIntrinsicHeight;

    private int defaultImageResId;
    private int defaultImageTint;
    private boolean hasDefaultImageTint;
    private float defaultImageAlpha;
    /**
     * Upper bound on width/height for a fetched bitmap to replace the current image; read from the
     * style, default 1.0.
     */
    float maxAllowedAspectRatio;
    /**
     * Colour BitmapRunnable paints on overlayContainer after each successful fetch; defaults to
     * transparent.
     */
    int overlayDimmerColor;

    /**
     * When true and the audio bar is visible, onLayout puts the audio bar above the image instead
     * of below the video bar.
     */
    private boolean showAudioControlsAboveImage;

    public BodyPlayerLayout(Context context) {
        this(context, null);
    }


    public BodyPlayerLayout(Context context, AttributeSet attrs) {
        // Uses the vzb_bodyPlayerLayoutStyle theme attribute as the source of default styling.
        this(context, attrs, R.attr.vzb_bodyPlayerLayoutStyle);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passes 0 as the default style resource, so only the theme attribute supplies defaults.
        initViews(context, attrs, defStyleAttr, 0);
    }


    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int resourceId) {
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_body_player, this);
        int actionBarHeight = getActionBarHeight(context);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.d(LOG_TAG, "paddingLeft = " + paddingLeft + " paddingTop = " + paddingTop + " paddingRight = " + paddingRight + " paddingBottom = " + paddingBottom + " actionBarHeight = " + actionBarHeight);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        imageView = findViewById(R.id.body_player_image);
        overlayContainer = findViewById(R.id.body_player_overlay_container);
        statusOverlay = new VideoStatusOverlay(context);
        statusOverlay.setId(R.id.vzb_body_player_layout_video_status);
        overlayContainer.addView(statusOverlay, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // Cloning captures the container's current constraints so applyTo only adds these four;
        // pinning all four edges of a WRAP_CONTENT child centres the overlay inside the container.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(overlayContainer);
        constraintSet.connect(statusOverlay.getId(), ConstraintSet.TOP, overlayContainer.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(statusOverlay.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(statusOverlay.getId(), ConstraintSet.START, overlayContainer.getId(), ConstraintSet.START, 0);
        constraintSet.connect(statusOverlay.getId(), ConstraintSet.END, overlayContainer.getId(), ConstraintSet.END, 0);

        constraintSet.applyTo(overlayContainer);
        // Must run after imageView and overlayContainer are found: setWidgets, called from here,
        // constrains the video seek bar to overlayContainer's id, and applyDefaultImage below
        // reads the resource id, tint and alpha set here.
        applyAttributeSet(context, attrs, defStyleAttr, resourceId);
        applyDefaultImage();
    }


    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Logger.d(LOG_TAG, "applyAttributeSet");
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBBodyPlayerLayout, defStyleAttr, defStyleRes);
        // A value of -1 means "not set" for the image and alpha. applyDefaultImage skips each step
        // whose value is still -1, and the tint when it is not set (-1 is also opaque white).
        defaultImageResId = a.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawable, -1);
        hasDefaultImageTint = a.hasValue(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint);
        defaultImageTint = a.getColor(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint, -1);
        defaultImageAlpha = a.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableAlpha, -1);
        // With the default of 1.0, BitmapRunnable accepts only bitmaps no wider than tall unless
        // the style sets a larger ratio.
        maxAllowedAspectRatio = a.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_imageMaxAllowedAspectRatio, 1.0f);
        overlayDimmerColor = a.getColor(R.styleable.VZBBodyPlayerLayout_vzb_imageOverlayDimmerColor, Color.TRANSPARENT);
        showAudioControlsAboveImage = a.getBoolean(R.styleable.VZBBodyPlayerLayout_vzb_showAudioControlsSeekbarAboveImage, false);
        // When the attribute is absent, the SDK's default widget array is used.
        setWidgets(a.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_widgetList, R.array.belsario_v3_player_control_widgets_default));
        a.recycle();
    }

    /**
     * Set the list of widgets specified as resource array. The widget types are specified.
     * <p>
     * Example API usage:
     * <Add the BodyPlayerLayout in your ui xml file first>
     * <....
     *      app:vzb_widgetList="@array/my_widget_types" />
     * ....>
     *
     * <In your values.xml, your array resource>
     * <    <array name="my_widget_types">
     *              <item>@id/vzb_player_control_playback_buttons</item>
     *              <item>@id/vzb_player_control_audio_seek_bar</item>
     *      </array>
     * >
     * @param resourceResId id of the array resource listing the widget ids
     **/

    private void setWidgets(int resourceResId) {
        TypedArray widgetNames;
        int[] widgetsToInitialize;
        try{
            // The array is first looked up through the application context held by BelsarioContext.
            // If that lookup throws, it is resolved again through this view's own context.
            widgetNames = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(resourceResId);

        }catch (Exception e){
           Logger.w(LOG_TAG,"Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
            widgetNames = getContext().getResources().obtainTypedArray(resourceResId);
        }
        // Entries that are not resource ids become android.R.id.empty, which matches none of the
        // three ids below and so is ignored.
        widgetsToInitialize = new int[widgetNames.length()];
        for (int i = 0; i < widgetsToInitialize.length; i++) {
            widgetsToInitialize[i] = widgetNames.getResourceId(i, android.R.id.empty);
        }
        widgetNames.recycle();

        // All three controls are created whatever the list holds; onMeasure and onLayout read them
        // without null checks, so they must exist. The list only decides visibility. The video bar
        // is constrained to overlayContainer, which is already found by the time this runs.
        addPlaybackControls(R.id.vzb_player_control_playback_buttons);
        addAudioSeekBar(R.id.vzb_player_control_audio_seek_bar);
        addVideoSeekBar(R.id.vzb_player_control_video_seek_bar);

        // Everything starts GONE; an id listed twice just sets VISIBLE again, and an empty array
        // leaves all three hidden.
        playbackControlsView.setVisibility(GONE);
        audioSeekBar.setVisibility(GONE);
        videoSeekBar.setVisibility(GONE);

        for (int i = 0; i < widgetsToInitialize.length; i++) {
            if (R.id.vzb_player_control_playback_buttons == widgetsToInitialize[i]) {
                playbackControlsView.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_audio_seek_bar == widgetsToInitialize[i]) {
                audioSeekBar.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_video_seek_bar == widgetsToInitialize[i]) {
                videoSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns the theme's actionBarSize converted to pixels, or 0 when the theme does not resolve
     * it.
     */
    private int getActionBarHeight(Context context) {
        int resolvedValue = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            resolvedValue = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return resolvedValue;
    }

    private void applyDefaultImage() {
        if (defaultImageResId != -1) {
            // mutate gives this drawable its own state, so the tint and alpha below do not change
            // other users of the same resource; requireNonNull throws if the resource yields no
            // drawable.
            Drawable drawable = DrawableCompat.wrap(
                            Objects.requireNonNull(ContextCompat.getDrawable(getContext(), defaultImageResId)))
                    .mutate();

            // Tint is applied only when the attribute was present, since -1 is a valid colour
            // (opaque white).
            if (hasDefaultImageTint) {
                DrawableCompat.setTint(drawable, defaultImageTint);
            }

            if (defaultImageAlpha != -1) {
                // Alpha is a 0..1 float scaled to 0..255 and truncated, e.g. 0.5 gives 127.
                drawable.setAlpha((int) (defaultImageAlpha * 255));
            }

            imageView.setImageDrawable(drawable);
            // Get and log the width and height
            drawableIntrinsicWidth = drawable.getIntrinsicWidth();
            drawableIntrinsicHeight = drawable.getIntrinsicHeight();
            Logger.d(LOG_TAG, "default image loaded - drawableIntrinsicWidth = " + drawableIntrinsicWidth + ", drawableIntrinsicHeight = " + drawableIntrinsicHeight);
            // Tag the image view with the default image resource
            imageView.setTag(getResources().getString(defaultImageResId));
        }
    }

    /**
     * Pinned to all four edges of this layout; onLayout later re-centres it horizontally in the
     * padded width and vertically on the image.
     */
    private void addPlaybackControls(@IdRes int id) {
        playbackControlsView = new PlayerControlsView(getContext());
        playbackControlsView.setId(id);
        this.addView(playbackControlsView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        constraintSet.applyTo(this);
    }

    private void addVideoSeekBar(@IdRes int id) {
        videoSeekBar  = new VideoControlSeekBar(getContext(),null, R.attr.vzb_videoControlSeekBarStyleV3);
        videoSeekBar.setId(id);
        this.addView(videoSeekBar, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // onLayout later moves the bar so its top sits on the image's bottom edge, centred in the
        // padded width.
        constraintSet.connect(videoSeekBar.getId(),ConstraintSet.BOTTOM, overlayContainer.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.connect(videoSeekBar.getId(),ConstraintSet.START, this.getId(),ConstraintSet.START,0);
        constraintSet.connect(videoSeekBar.getId(),ConstraintSet.END, this.getId(),ConstraintSet.END,0);
        constraintSet.applyTo(this);

    }

    private void addAudioSeekBar(@IdRes int id){
        audioSeekBar  = new AudioControlSeekBar(getContext(),null, R.attr.vzb_seekBarAudioStyleV3);
        audioSeekBar.setId(id);
        this.addView(audioSeekBar, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Pinned to the bottom of this layout; onLayout re-places it either above the image or
        // under the video bar.
        constraintSet.connect(audioSeekBar.getId(),ConstraintSet.BOTTOM,this.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.connect(audioSeekBar.getId(),ConstraintSet.START,this.getId(),ConstraintSet.START,0);
        constraintSet.connect(audioSeekBar.getId(),ConstraintSet.END,this.getId(),ConstraintSet.END,0);
        constraintSet.applyTo(this);
    }

    public void loadImageUrl(String imageURL) {

        Logger.d(LOG_TAG, "loadImageURL with url = " + imageURL);
        // A null or empty URL is ignored and leaves the current image in place.
        if (imageView == null || TextUtils.isEmpty(imageURL)) {
            return;
        }
        // Need to call this method to retrieve an image from URL
        ViewUtils.fetchImage(imageURL, new ImageLoadCallback(this,imageURL));
    }

    public void setOnVideoControlButtonClickListener(PlayerControlsView.VideoControlListener videoControlListener){
        if(playbackControlsView != null) {
            playbackControlsView.setOnVideoControlButtonClickListener(videoControlListener);
        }

    }

    public void setOnVideoPositionChangeListener(VideoControlSeekBar.OnPositionChangeListener onPositionChangeListener){
        if(videoSeekBar != null) {
            videoSeekBar.setOnVideoPositionChangeListener(onPositionChangeListener);
        }
    }

    /**
     * Only the device's controller reaches the audio seek bar; a null device leaves any earlier
     * controller in place.
     */
    public void setDevice(Device2 mCurrentDevice){

        if ((mCurrentDevice != null) && (audioSeekBar != null)) {
            audioSeekBar.setDeviceController(mCurrentDevice.deviceController);
        }

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child by its constraints first; the code below re-measures the seek
        // bars, image, overlay and controls with its own specs, and the final setMeasuredDimension
        // keeps the size super chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int usableWidth = measuredWidth - paddingLeft - paddingRight;
        final int usableHeight = measuredHeight - paddingTop - paddingBottom;
        Logger.v(LOG_TAG, "onMeasure()" +
                "\nmeasuredWidth = " + measuredWidth +
                "\nmeasuredHeight = " + measuredHeight +
                "\npaddingLeft = " + paddingLeft +
                "\npaddingTop = " + paddingTop +
                "\npaddingRight = " + paddingRight +
                "\npaddingBottom = " + paddingBottom +
                "\nusableWidth = " + usableWidth +
                "\nusableHeight = " + usableHeight);
        if (videoSeekBar.getVisibility() == VISIBLE) {
            // Allow video control SeekBar to break out of the confines of the heightMeasureSpec
            // Other than that it follows the usual rules of making the optimal size for it
            int tmpWidthMeasureSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
            int tmpHeightMeasureSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);

            videoSeekBar.measure(tmpWidthMeasureSpec, tmpHeightMeasureSpec);
        }

        if (audioSeekBar.getVisibility() == VISIBLE) {
            // Use the complete width available to the BodyPlayerLayout
            int tmpWidthMeasureSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.EXACTLY);
            // Allow audio control SeekBar to break out of the confines of the parent's heightMeasureSpec
            // Other than that it follows the usual rules of making the optimal size for it
            int tmpHeightMeasureSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);

            audioSeekBar.measure(tmpWidthMeasureSpec, tmpHeightMeasureSpec);
        }

        // GONE bars are not re-measured above, so their heights here come from the earlier
        // super.onMeasure pass.
        final int videoControlsSeekBarHeight = videoSeekBar.getMeasuredHeight();
        final int audioControlsSeekBarHeight = audioSeekBar.getMeasuredHeight();

        // The image gets the space left after the video and audio control seekbars,
        // keeping the aspect ratio of the current drawable

        float imageAspectRatio = 1.0f;
        // With no drawable size recorded yet the image is measured as square.
        if ((drawableIntrinsicHeight != 0) && (drawableIntrinsicWidth != 0)) {
            imageAspectRatio = 1.0f * drawableIntrinsicWidth/ drawableIntrinsicHeight;
        }

        final int allottedHeightForImage = usableHeight - videoControlsSeekBarHeight - audioControlsSeekBarHeight;
        // Example: usable 1200x1000, bars 80 and 120, drawable 1600x800 (ratio 2.0): allotted 800,
        // width 1600 clipped to 1200, height 600, which is under 800 so kept. A square drawable
        // would get 800x800.
        int imageWidthToUse = (int) (allottedHeightForImage * imageAspectRatio);
        imageWidthToUse = Math.min(imageWidthToUse, usableWidth);
        int imageHeightToUse = (int) (imageWidthToUse/imageAspectRatio);
        // Need to do this to restrict the height
        imageHeightToUse = Math.min(imageHeightToUse,allottedHeightForImage);
        int tmpWidthMeasureSpec = MeasureSpec.makeMeasureSpec(imageWidthToUse, MeasureSpec.EXACTLY);
        int tmpHeightMeasureSpec = MeasureSpec.makeMeasureSpec(imageHeightToUse, MeasureSpec.EXACTLY);
        imageView.measure(tmpWidthMeasureSpec, tmpHeightMeasureSpec);

        // The overlay container gets exactly the image's size so the dimmer and status overlay
        // cover only the image.
        overlayContainer.measure(tmpWidthMeasureSpec, tmpHeightMeasureSpec);

        // The playback controls may use up to the entire usable width and height
        int tmpWidthSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
        int tmpHeightSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
        playbackControlsView.measure(tmpWidthSpec, tmpHeightSpec);

        // Keeps the size super.onMeasure chose; only the children's measurements change above.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super places children by their constraints; the layout calls below then override the
        // positions of the image, overlay, playback controls and seek bars.
        super.onLayout(changed, left, top, right, bottom);

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int usableWidth = measuredWidth - paddingLeft - paddingRight;
        final int usableHeight = measuredHeight - paddingTop - paddingBottom;

        final int audioControlsSeekBarHeight = audioSeekBar.getMeasuredHeight();
        final int videoControlsSeekBarHeight = videoSeekBar.getMeasuredHeight();
        final int imageHeight = imageView.getMeasuredHeight();

        // Padding is added back rather than subtracted: height 1000 with no padding, bars 80 and
        // 120 and image 600 gives 200; with top and bottom padding of 20 each it gives
        // 1000-(800-40)=240.
        final int unusedVerticalSpace =
                measuredHeight - ((audioControlsSeekBarHeight + videoControlsSeekBarHeight + imageHeight) - paddingTop - paddingBottom);

        Logger.v(LOG_TAG, "onLayout() measuredWidth = " + measuredWidth +
                "\nmeasuredHeight = " + measuredHeight +
                "\npaddingLeft = " + paddingLeft +
                "\npaddingTop = " + paddingTop +
                "\npaddingRight = " + paddingRight +
                "\npaddingBottom = " + paddingBottom +
                "\nusableWidth = " + usableWidth +
                "\nusableHeight = " + usableHeight);

        int audioControlsSeekBarWidth = audioSeekBar.getMeasuredWidth();
        int audioControlsSeekBarTop = 0;
        // Above-image mode: the audio bar's top is half the unused space, e.g. 100 of 200, and the
        // image then starts at the bar's bottom.
        if (showAudioControlsAboveImage && (audioSeekBar.getVisibility() == VISIBLE)) {
            // Note: we can allow the Seekbar to overshoot the vertical constraints and also
            // allow it to break through the padding constraints...Also the goal is center out the Seekbar
            // within unused vertical space
            audioControlsSeekBarTop = unusedVerticalSpace/2;
            // The audio bar was measured to exactly usableWidth, so starting at paddingLeft it
            // spans the padded area.
            int audioControlsSeekBarRight = audioControlsSeekBarWidth + paddingLeft;
            int audioControlsSeekBarBottom = audioControlsSeekBarTop + audioControlsSeekBarHeight;
            audioSeekBar.layout(paddingLeft, audioControlsSeekBarTop, audioControlsSeekBarRight, audioControlsSeekBarBottom);
            Logger.v(LOG_TAG, "onLayout()\naudioControlsSeekBarWidth = " + audioControlsSeekBarWidth +
                    "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                    "\naudioControlsSeekBarLeft = " + paddingLeft +
                    "\naudioControlsSeekBarTop = " + audioControlsSeekBarTop +
                    "\naudioControlsSeekBarRight = " + audioControlsSeekBarRight +
                    "\naudioControlsSeekBarBottom = " + audioControlsSeekBarBottom);
        }


        // Note that we can allow the imageview to break through padding constraints and occupy
        // entire width of the parent layout width
        int imageWidth = imageView.getMeasuredWidth();
        int imageViewVerticalOffset = 0;
        // Otherwise the image top is half the unused space, so image, video bar and audio bar
        // stack as one centred block: 800 of content in 1000 runs from 100 to 900.
        if(!showAudioControlsAboveImage || audioSeekBar.getVisibility() != VISIBLE) {
            imageViewVerticalOffset = unusedVerticalSpace / 2;
        }else{
            imageViewVerticalOffset = audioControlsSeekBarTop+ audioControlsSeekBarHeight;
        }
        // Centred across the full measured width, ignoring padding, e.g. (1920-1200)/2 = 360.
        int imageLeft = (measuredWidth - imageWidth)/2;
        int imageTop = imageViewVerticalOffset;
        int imageRight = imageLeft + imageWidth;
        int imageBottom = imageTop + imageHeight;
        imageView.layout(imageLeft, imageTop, imageRight, imageBottom);
        Logger.v(LOG_TAG, "onLayout()\nimageWidth = " + imageWidth +
                "\nimageHeight = " + imageHeight +
                "\nimageLeft = " + imageLeft +
                "\nimageTop = " + imageTop +
                "\nimageRight = " + imageRight +
                "\nimageBottom = " + imageBottom);

        // The overlay takes the image's bounds, matching the size it was given in onMeasure.
        overlayContainer.layout(imageLeft, imageTop, imageRight,imageBottom);

        int playbackControlsViewWidth = playbackControlsView.getMeasuredWidth();
        int playbackControlsViewHeight = playbackControlsView.getMeasuredHeight();
        int playbackControlsViewLeft = paddingLeft + (usableWidth - playbackControlsViewWidth) / 2;
        // Controls are centred on the image vertically, not on the whole layout, so they move with
        // the image.
        int playbackControlsViewTop = imageTop + ((imageHeight - playbackControlsViewHeight) / 2);
        int playbackControlsViewRight = playbackControlsViewLeft + playbackControlsViewWidth;
        int playbackControlsViewBottom = playbackControlsViewTop + playbackControlsViewHeight;
        playbackControlsView.layout(playbackControlsViewLeft, playbackControlsViewTop, playbackControlsViewRight, playbackControlsViewBottom);
        Logger.v(LOG_TAG, "onLayout()\nplaybackControlsViewWidth = " + playbackControlsViewWidth +
                "\nplaybackControlsViewHeight = " + playbackControlsViewHeight +
                "\nplaybackControlsViewLeft = " + playbackControlsViewLeft +
                "\nplaybackControlsViewTop = " + playbackControlsViewTop +
                "\nplaybackControlsViewRight = " + playbackControlsViewRight +
                "\nplaybackControlsViewBottom = " + playbackControlsViewBottom);

        final int videoControlsSeekBarWidth = videoSeekBar.getMeasuredWidth();
        final int videoControlsSeekBarLeft = paddingLeft + (usableWidth - videoControlsSeekBarWidth) / 2;
        // The video bar always sits directly under the image.
        final int videoControlsSeekBarTop = imageBottom;
        final int videoControlsSeekBarRight = videoControlsSeekBarLeft + videoControlsSeekBarWidth;
        final int videoControlsSeekBarBottom = videoControlsSeekBarTop + videoControlsSeekBarHeight;
        videoSeekBar.layout(videoControlsSeekBarLeft, videoControlsSeekBarTop, videoControlsSeekBarRight, videoControlsSeekBarBottom);
        Logger.v(LOG_TAG, "onLayout()\nvideoControlsSeekBarWidth = " + videoControlsSeekBarWidth +
                "\nvideoControlsSeekBarHeight = " + videoControlsSeekBarHeight +
                "\nvideoControlsSeekBarLeft = " + videoControlsSeekBarLeft +
                "\nvideoControlsSeekBarTop = " + videoControlsSeekBarTop +
                "\nvideoControlsSeekBarRight = " + videoControlsSeekBarRight +
                "\nvideoControlsSeekBarBottom = " + videoControlsSeekBarBottom);

        // Below-image mode: the audio bar starts at the video bar's bottom, left-aligned at
        // paddingLeft.
        if (!showAudioControlsAboveImage && (audioSeekBar.getVisibility() == VISIBLE)) {
            // Note: we can allow the Seekbar to overshoot the vertical constraints and also
            // allow it to break through the padding constraints
            audioControlsSeekBarTop = videoControlsSeekBarBottom;
            int audioControlsSeekBarRight = audioControlsSeekBarWidth + paddingLeft;
            int audioControlsSeekBarBottom = audioControlsSeekBarTop + audioControlsSeekBarHeight;
            audioSeekBar.layout(paddingLeft, audioControlsSeekBarTop, audioControlsSeekBarRight, audioControlsSeekBarBottom);
            Logger.v(LOG_TAG, "onLayout()\naudioControlsSeekBarWidth = " + audioControlsSeekBarWidth +
                    "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                    "\naudioControlsSeekBarLeft = " + paddingLeft +
                    "\naudioControlsSeekBarTop = " + audioControlsSeekBarTop +
                    "\naudioControlsSeekBarRight = " + audioControlsSeekBarRight +
                    "\naudioControlsSeekBarBottom = " + audioControlsSeekBarBottom);
        }
    }


    /*************************************************************************
     * VideoStatusListener
     *************************************************************************/
    @Override
    public void updateStatus(VideoStatusMessage message) {
        // Status goes to three children; the audio seek bar receives none.
        if(statusOverlay != null) {
            statusOverlay.updateStatus(message);
        }
        if(playbackControlsView != null) {
            playbackControlsView.updateStatus(message);
        }
        if(videoSeekBar != null){
            videoSeekBar.updateStatus(message);
        }
    }
}
