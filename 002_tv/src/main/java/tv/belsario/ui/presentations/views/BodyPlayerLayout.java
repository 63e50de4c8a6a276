/*
 * Constraint layout that shows an image with an overlay on top of it. A video status view sits
 * inside the overlay, and playback buttons, a video seek bar and an audio seek bar are laid out
 * around the image. Styled attributes choose the default image with its tint and alpha, the widest
 * aspect ratio a loaded image may have, the overlay dimmer colour, where the audio bar goes, and
 * which widgets start visible. The layout is built in the constructor in a fixed order: inflate,
 * find the image and overlay, add the status view, read the attributes (which also creates the
 * three widgets), then apply the default image. onMeasure sizes the image to fill the height the
 * seek bars leave free while keeping the drawable's aspect ratio. onLayout then stacks the bars
 * and the image vertically and puts the playback buttons in the middle of the image. Video status
 * updates are passed on to the status view, the playback buttons and the video seek bar.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Objects;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Player layout showing an image with a video status overlay, playback controls
 * and video/audio seek bars.
 */
public class BodyPlayerLayout extends ConstraintLayout implements VideoStatusListener {

    private static final String TAG = "BodyPlayerLayout";

    /**
     * Found in the inflated layout. It holds the video status view, takes the dimmer colour, and
     * is measured and laid out to exactly the image's bounds.
     */
    private ConstraintLayout overlayContainer;
    private VideoStatusView videoStatusView;
    private PlayerControlsView playbackControlsView;
    private VideoSeekBarView videoSeekBar;
    private AudioControlSeekBar audioSeekBar;
    private BelsarioImageView backgroundImage;
    /**
     * Intrinsic size of the image now shown. applyDefaultImage sets it, and so does an accepted
     * URL load. onMeasure reads it to get the aspect ratio, and treats a value of 0 (the state
     * before any image) as a ratio of 1.
     */
    private int drawableIntrinsicWidth;
    private int drawableIntrinsicHeight;

    /*
     * Attributes for configurable properties
     */
    @DrawableRes
    private int defaultImageResId;
    /**
     * Only applied when hasDefaultImageTint is true.
     */
    @ColorInt
    private int defaultImageTint;
    private boolean hasDefaultImageTint;
    /**
     * Opacity from 0 to 1 that applyDefaultImage turns into 0 to 255. A value of -1 means the
     * drawable's own alpha is kept.
     */
    private float defaultImageAlpha;
    /**
     * Widest width/height ratio a URL image may have and still replace the default image. It
     * defaults to 1, so by default only square or portrait images are shown.
     */
    private float maxAllowedAspectRatio;
    /**
     * Given to the overlay after every successful URL fetch.
     */
    @ColorInt
    private int overlayDimmerColor;
    /**
     * When true and the audio bar is visible, onLayout places the audio bar above the image.
     * Otherwise the audio bar goes below the video seek bar.
     */
    private boolean showAudioControlsAboveImage;

    public BodyPlayerLayout(Context context) {
        this(context, null);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_bodyPlayerLayoutStyle);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A defStyleRes of 0 means the style comes only from the theme attribute passed in as
        // defStyleAttr.
        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The layout is inflated straight into this view, so the image and overlay looked up below
        // are direct descriptions of that layout's contents.
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_body_player, this);

        int actionBarHeight = getActionBarHeight(context);
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();

        Logger.d(TAG, "paddingLeft = " + paddingLeft + " paddingTop = " + paddingTop + " paddingRight = " + paddingRight + " paddingBottom = " + paddingBottom + " actionBarHeight = " + actionBarHeight);
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Both views must be found before applyAttributes runs, because it builds the seek bars
        // and the video seek bar is constrained to the overlay's id.
        backgroundImage = (BelsarioImageView) findViewById(R.id.body_player_image);
        overlayContainer = findViewById(R.id.body_player_overlay_container);

        // The status view needs an id so the ConstraintSet connections below can refer to it.
        videoStatusView = new VideoStatusView(context);
        videoStatusView.setId(R.id.vzb_body_player_layout_video_status);

        LayoutParams clientViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        overlayContainer.addView(videoStatusView, clientViewParams);

        // The set is cloned from the overlay's current constraints so the views already in it keep
        // theirs. Only the status view's four edges are added, which centres it in the overlay.
        ConstraintSet overlayContainerConstraintSet = new ConstraintSet();
        overlayContainerConstraintSet.clone(overlayContainer);

        overlayContainerConstraintSet.connect(videoStatusView.getId(), ConstraintSet.TOP, overlayContainer.getId(), ConstraintSet.TOP, 0);
        overlayContainerConstraintSet.connect(videoStatusView.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        overlayContainerConstraintSet.connect(videoStatusView.getId(), ConstraintSet.START, overlayContainer.getId(), ConstraintSet.START, 0);
        overlayContainerConstraintSet.connect(videoStatusView.getId(), ConstraintSet.END, overlayContainer.getId(), ConstraintSet.END, 0);

        overlayContainerConstraintSet.applyTo(overlayContainer);

        applyAttributes(context, attrs, defStyleAttr, defStyleRes);

        // This has to follow applyAttributes, because it reads the image id, tint and alpha that
        // applyAttributes stores.
        applyDefaultImage();

    }

    private void applyAttributes(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Logger.d(TAG, "applyAttributeSet");
        Resources.Theme theme = context.getTheme();
        // Values are looked up in this order: the XML attributes, then the theme style named by
        // defStyleAttr, then defStyleRes.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.VZBBodyPlayerLayout, defStyleAttr, defStyleRes);

        // -1 marks "not set" for each default here but the tint; applyDefaultImage compares
        // against the same -1.
        defaultImageResId = ta.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawable, -1);
        // The tint is told apart by hasValue, as -1 is also opaque white (0xFFFFFFFF).
        hasDefaultImageTint = ta.hasValue(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint);
        defaultImageTint = ta.getColor(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint, -1);
        defaultImageAlpha = ta.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableAlpha, -1);
        maxAllowedAspectRatio = ta.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_imageMaxAllowedAspectRatio, 1);
        overlayDimmerColor = ta.getColor(R.styleable.VZBBodyPlayerLayout_vzb_imageOverlayDimmerColor, Color.TRANSPARENT);
        showAudioControlsAboveImage = ta.getBoolean(R.styleable.VZBBodyPlayerLayout_vzb_showAudioControlsSeekbarAboveImage, false);
        // If the attribute is missing, the SDK's default widget list is used. setWidgets is called
        // here, before the TypedArray is recycled.
        int resourceResId = ta.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_widgetList, R.array.belsario_v3_player_control_widgets_default);
        setWidgets(resourceResId);

        ta.recycle();

    }

    /**
     * Always creates all three control widgets and hides them. It then shows only those whose ids
     * appear in the given array resource. Ids that match none of the three are ignored, and an id
     * listed twice does nothing more.
     */
    private void setWidgets(int resource) {
        TypedArray resourceWidgets;

        // The application's resources are tried first. If the lookup throws, the array is read
        // from this view's own context instead.
        try {
            resourceWidgets = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(resource);
        } catch (Exception e) {
            Logger.w(TAG, "Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
            // if the widget array is not defined in the application, use the SDK's one.
            resourceWidgets = getContext().getResources().obtainTypedArray(resource);
        }

        int[] resourceArray = new int[resourceWidgets.length()];
        for (int i = 0; i < resourceArray.length; i++) {
            // An entry that is not a resource gives android.R.id.empty, which matches none of the
            // widget ids below.
            resourceArray[i] = resourceWidgets.getResourceId(i, android.R.id.empty);
        }
        resourceWidgets.recycle();

        //Add the control widgets
        addPlaybackControls(R.id.vzb_player_control_playback_buttons);
        addAudioSeekBar(R.id.vzb_player_control_audio_seek_bar);
        addVideoSeekBar(R.id.vzb_player_control_video_seek_bar);

        //Set default visibility of the widgets as gone
        playbackControlsView.setVisibility(GONE);
        audioSeekBar.setVisibility(GONE);
        videoSeekBar.setVisibility(GONE);

        //Set visibility of the widgets to visible, received from the resource array
        for (int resId : resourceArray) {
            // Each entry is compared against all three widget ids, so the order of the array does
            // not change the result.
            if (R.id.vzb_player_control_playback_buttons == resId) {
                playbackControlsView.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_audio_seek_bar == resId) {
                audioSeekBar.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_video_seek_bar == resId) {
                videoSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Turns the theme's actionBarSize dimension into pixels using this view's display metrics. It
     * returns 0 when the theme does not define the attribute.
     */
    private int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private void applyDefaultImage(){
        if (defaultImageResId != -1) {
            // The drawable is wrapped and mutated so that setting tint and alpha does not change
            // the shared state of other drawables made from the same resource. requireNonNull
            // throws if the resource cannot be loaded.
            Drawable resIcon = DrawableCompat.wrap(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), defaultImageResId)))
                    .mutate();
            if (hasDefaultImageTint) {
                DrawableCompat.setTint(resIcon, defaultImageTint);
            }

            if (defaultImageAlpha != -1) {
                // For an alpha of 0.5, 0.5 * 255 = 127.5, which the cast truncates to 127.
                resIcon.setAlpha((int) (defaultImageAlpha * 255));
            }
            backgroundImage.setImageDrawable(resIcon);

            // Stored so that onMeasure fits the image box to this drawable's shape until a URL
            // image replaces it.
            drawableIntrinsicWidth = resIcon.getIntrinsicWidth();
            drawableIntrinsicHeight = resIcon.getIntrinsicHeight();

            Logger.d(TAG, "default image loaded - drawableIntrinsicWidth = " + drawableIntrinsicWidth + ", drawableIntrinsicHeight = " + drawableIntrinsicHeight);
            // The tag is set to a string taken from the same resource id. loadImageUrl later
            // replaces it with the URL when it accepts a bitmap.
            backgroundImage.setTag(getResources().getString(defaultImageResId));
        }
    }

    /**
     * The buttons are constrained to all four edges of this layout, but onLayout later moves them
     * to the centre of the image.
     */
    private void addPlaybackControls(@IdRes int id) {
        playbackControlsView = new PlayerControlsView(getContext());
        playbackControlsView.setId(id);

        LayoutParams clientViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(playbackControlsView, clientViewParams);

        // The set is cloned from this layout so the earlier children keep their constraints.
        // applyTo then writes them all back together with the new ones.
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(this);

        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
        constraintSet.connect(playbackControlsView.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);

        constraintSet.applyTo(this);
    }

    private void addVideoSeekBar(@IdRes int id) {
        videoSeekBar = new VideoSeekBarView(getContext(), null, R.attr.vzb_videoControlSeekBarStyleV3);
        videoSeekBar.setId(id);

        LayoutParams clientViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(videoSeekBar, clientViewParams);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(this);

        // The seek bar's bottom is tied to the overlay's bottom, so the overlay must already
        // exist. onLayout then puts the bar directly under the image.
        constraintSet.connect(videoSeekBar.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(videoSeekBar.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
        constraintSet.connect(videoSeekBar.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);

        constraintSet.applyTo(this);
    }

    private void addAudioSeekBar(@IdRes int id) {
        audioSeekBar = new AudioControlSeekBar(getContext(), null, R.attr.vzb_seekBarAudioStyleV3);
        audioSeekBar.setId(id);

        LayoutParams clientViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(audioSeekBar, clientViewParams);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(this);

        // This constraint only matters for the layout done in super.onLayout. onLayout then places
        // the bar again, above the image or below the video bar.
        constraintSet.connect(audioSeekBar.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(audioSeekBar.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
        constraintSet.connect(audioSeekBar.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);

        constraintSet.applyTo(this);
    }

    /**
     * Loads the image specified at the imageUrl
     */
    public void loadImageUrl(String imageUrl) {
        Logger.d(TAG, "loadImageURL with url = " + imageUrl);
        // A null or empty URL, or no image view, leaves the current image and the dimmer exactly
        // as they are.
        if (null == backgroundImage || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ViewUtils.fetchImage(imageUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                showBitmap(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "image load failed");
            }

            private void showBitmap(final Bitmap bitmap) {
                // The fetch result is posted to this view's queue, so the image and layout params
                // are changed on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        // For a 720x1280 bitmap the ratio is 0.5625, which passes the default
                        // limit of 1. For a 1280x720 bitmap the ratio is about 1.78, so it is
                        // rejected and the default image stays.
                        float bitmapAspectRatio = bitmapWidth * 1f / bitmapHeight;
                        Logger.d(TAG, "Bitmap loaded bitmap width = " + bitmapWidth + " bitmap height = " + bitmapHeight + " bitmap aspect ratio = " + bitmapAspectRatio + " max allowed aspect ratio = " + maxAllowedAspectRatio);

                        if (bitmapAspectRatio <= maxAllowedAspectRatio) {

                            //Make the background height wrap content
                            backgroundImage.getLayoutParams().height = ConstraintSet.WRAP_CONTENT;
                            backgroundImage.setImageBitmap(bitmap);
                            backgroundImage.setTag(imageUrl);

                            // Read from the drawable now set, so the next onMeasure uses the new
                            // bitmap's shape.
                            drawableIntrinsicWidth = backgroundImage.getDrawable().getIntrinsicWidth();
                            drawableIntrinsicHeight = backgroundImage.getDrawable().getIntrinsicHeight();

                            Logger.d(TAG, "Image loaded drawableIntrinsicWidth = " + drawableIntrinsicWidth + ", drawableIntrinsicHeight = " + drawableIntrinsicHeight);
                        } else {
                            Logger.d(TAG, "Aspect ratio does not meet the criteria. Sticking to the default image.");
                        }

                        // The dimmer colour is applied whether or not the bitmap was accepted; an
                        // unset colour is transparent.
                        overlayContainer.setBackgroundColor(overlayDimmerColor);
                    }
                });
            }
        });
    }

    /**
     * Does nothing if the playback controls have not been created yet.
     */
    public void setOnVideoControlButtonClickListener(PlayerControlsView.VideoControlButtonListener listener) {
        if (null != playbackControlsView) {
            playbackControlsView.setOnVideoControlButtonClickListener(listener);
        }
    }

    /**
     * Sets the listener on videoSeekBar's seek
     */
    public void setOnVideoPositionChangeListener(VideoSeekBarView.VideoPositionListener listener) {
        if (null != videoSeekBar) {
            videoSeekBar.setOnVideoPositionChangeListener(listener);
        }
    }

    /**
     * Sets the device instance on audioSeekBar, so that its command controller can be set accordingly
     */
    public void setDevice(@NonNull DeviceInstance deviceInstance) {
        // The device's session becomes the audio bar's controller. Only the audio bar gets it.
        if (null != deviceInstance && null != audioSeekBar) {
            audioSeekBar.setDeviceController(deviceInstance.session);
        }
    }

    /**
     * Replaces ConstraintLayout's sizing of the children. The seek bars are measured first, the
     * image is fitted into the height they leave free, and the overlay is given the image's exact
     * size. The layout itself keeps the size the parent's measure gave it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Runs the normal constraint measure first, which sets this layout's own measured size.
        // The children are then measured again below with specs built from that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int thisLayoutWidth = getMeasuredWidth();
        int thisLayoutHeight = getMeasuredHeight();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int usableWidth = thisLayoutWidth - left - right;
        int usableHeight = thisLayoutHeight - top - bottom;

        Logger.v(TAG, "onMeasure()" +
                "\nmeasuredWidth = " + thisLayoutWidth + "\nmeasuredHeight = " + thisLayoutHeight +
                "\npaddingLeft = " + left + "\npaddingTop = " + top + "\npaddingRight = " + right + "\npaddingBottom = " + bottom +
                "\nusableWidth = " + usableWidth + "\nusableHeight = " + usableHeight);

        // The video bar may be narrower than the usable width, while the audio bar below is forced
        // to exactly the usable width.
        if (videoSeekBar.getVisibility() == VISIBLE) {
            int videoControlsSeekBarWidthSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
            int videoControlsSeekBarHeightSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
            videoSeekBar.measure(videoControlsSeekBarWidthSpec, videoControlsSeekBarHeightSpec);
        }

        if (audioSeekBar.getVisibility() == VISIBLE) {
            int audioControlsSeekBarWidthSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.EXACTLY);
            int audioControlsSeekBarHeightSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
            audioSeekBar.measure(audioControlsSeekBarWidthSpec, audioControlsSeekBarHeightSpec);
        }

        // These heights are read whether or not the bars are visible, and both are taken out of
        // the image's height.
        int videoControlsSeekBarHeight = videoSeekBar.getMeasuredHeight();
        int audioControlsSeekBarHeight = audioSeekBar.getMeasuredHeight();


        // Stays 1 when either intrinsic size is 0, so the division below never uses a zero height.
        float drawableAspectRatio = 1;

        //Avoid dividing by zero
        if (drawableIntrinsicHeight != 0 && drawableIntrinsicWidth != 0) {
            drawableAspectRatio = (drawableIntrinsicWidth * 1f / drawableIntrinsicHeight);
        }

        // With a usable height of 800, bars of 60 and 40, and a 400x300 drawable (ratio about
        // 1.33), 700 pixels are left for the image.
        int imageUsableHeight = usableHeight - videoControlsSeekBarHeight - audioControlsSeekBarHeight;

        // The width the image would need to fill the free height. In the example above that is
        // (int) (700 * 1.333) = 933, which fits inside a usable width of 1000.
        int maxImageWidth = (int) (imageUsableHeight * drawableAspectRatio);

        int imageWidth = Math.min(maxImageWidth, usableWidth);

        // The height comes back from the clamped width. In the example, 933 / 1.333 gives 699. A
        // wide 1600x400 drawable (ratio 4) is held to 1000 wide and 250 high.
        int imageHeight = (int) (imageWidth / drawableAspectRatio);

        // Clamping again keeps rounding from pushing the height above the free height.
        imageHeight = Math.min(imageHeight, imageUsableHeight);

        int backgroundImageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        int backgroundImageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);

        backgroundImage.measure(backgroundImageWidthSpec, backgroundImageHeightSpec);
        // The overlay gets the same exact specs as the image, so it covers the image pixel for
        // pixel.
        overlayContainer.measure(backgroundImageWidthSpec, backgroundImageHeightSpec);

        // The buttons may take any size up to the usable area. onLayout centres them on the image.
        int playbackControlsWidthSpec = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
        int playbackControlsHeightSpec = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);

        playbackControlsView.measure(playbackControlsWidthSpec, playbackControlsHeightSpec);

        // Re-stores the size from super.onMeasure, because measuring the children does not change
        // this layout's own size.
        setMeasuredDimension(thisLayoutWidth, thisLayoutHeight);
    }

    /**
     * Replaces the constraint positions from super.onLayout. All coordinates are relative to this
     * layout's top-left corner, and the children are placed from top to bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int btm) {

        super.onLayout(changed, l, t, r, btm);

        int thisLayoutWidth = getMeasuredWidth();
        int thisLayoutHeight = getMeasuredHeight();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int usableWidth = thisLayoutWidth - left - right;
        int usableHeight = thisLayoutHeight - top - bottom;

        int audioControlsSeekBarHeight = audioSeekBar.getMeasuredHeight();
        int videoControlsSeekBarHeight = videoSeekBar.getMeasuredHeight();
        int imageHeight = backgroundImage.getMeasuredHeight();

        // For a height of 1000, padding of 100 top and bottom, bars of 40 and 60 and an image of
        // 699, this gives 40 + 60 + 699 - 100 - 100 = 599.
        int totalElasticHeight = audioControlsSeekBarHeight + videoControlsSeekBarHeight + imageHeight - top - bottom;

        // With the numbers above this is 401. The first item in the stack then starts at 401 / 2 =
        // 200, measured from the layout's top edge.
        int padding = thisLayoutHeight - totalElasticHeight;
        Logger.v(TAG, "onLayout() measuredWidth = " + thisLayoutWidth + "\nmeasuredHeight = " + thisLayoutHeight +
                "\npaddingLeft = " + left + "\npaddingTop = " + top + "\npaddingRight = " + right + "\npaddingBottom = " + bottom +
                "\nusableWidth = " + usableWidth + "\nusableHeight = " + usableHeight);

        int actualAudioControlsSeekBarTop = 0;
        int actualAudioControlsSeekBarLeft = 0;
        int actualAudioControlsSeekBarRight = 0;
        int actualAudioControlsSeekBarBottom = 0;
        int actualAudioControlsSeekBarWidth = audioSeekBar.getMeasuredWidth();

        // The audio bar is placed first here so the image can start at its bottom edge.
        if (showAudioControlsAboveImage && audioSeekBar.getVisibility() == VISIBLE) {

            actualAudioControlsSeekBarLeft = left;
            // Only the starting y uses the centring offset. The left edge and width come from the
            // left padding and the measured width.
            actualAudioControlsSeekBarTop = padding / 2;
            actualAudioControlsSeekBarBottom = actualAudioControlsSeekBarTop + audioControlsSeekBarHeight;
            actualAudioControlsSeekBarRight = actualAudioControlsSeekBarLeft + actualAudioControlsSeekBarWidth;

            audioSeekBar.layout(
                    actualAudioControlsSeekBarLeft,
                    actualAudioControlsSeekBarTop,
                    actualAudioControlsSeekBarRight,
                    actualAudioControlsSeekBarBottom
            );

            Logger.v(TAG, "onLayout()" +
                    "\naudioControlsSeekBarWidth = " + actualAudioControlsSeekBarWidth +
                    "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                    "\naudioControlsSeekBarLeft = " + actualAudioControlsSeekBarLeft +
                    "\naudioControlsSeekBarTop = " + actualAudioControlsSeekBarTop +
                    "\naudioControlsSeekBarRight = " + actualAudioControlsSeekBarRight +
                    "\naudioControlsSeekBarBottom = " + actualAudioControlsSeekBarBottom);
        }

        int backgroundImageWidth = backgroundImage.getMeasuredWidth();
        int backgroundImageHeight = backgroundImage.getMeasuredHeight();
        int backgroundImageLeft = 0;
        int backgroundImageTop = 0;
        int backgroundImageRight = 0;
        int backgroundImageBottom = 0;

        // The image starts right under the audio bar if the bar is above it. Otherwise it starts
        // at the centring offset.
        if (showAudioControlsAboveImage && audioSeekBar.getVisibility() == VISIBLE) {
            backgroundImageTop = actualAudioControlsSeekBarBottom;
        } else {
            backgroundImageTop = padding / 2;
        }

        backgroundImageBottom = backgroundImageTop + backgroundImageHeight;

        // The image is centred across the full measured width, not the padded width. For example,
        // a 933-wide image in a 1000-wide layout starts at 33.
        backgroundImageLeft = (thisLayoutWidth - backgroundImageWidth) / 2;
        backgroundImageRight = backgroundImageLeft + backgroundImageWidth;

        backgroundImage.layout(
                backgroundImageLeft,
                backgroundImageTop,
                backgroundImageRight,
                backgroundImageBottom
        );

        Logger.v(TAG, "onLayout()" +
                "\nimageWidth = " + backgroundImageWidth +
                "\nimageHeight = " + backgroundImageHeight +
                "\nimageLeft = " + backgroundImageLeft +
                "\nimageTop = " + backgroundImageTop +
                "\nimageRight = " + backgroundImageRight +
                "\nimageBottom = " + backgroundImageBottom
        );

        // The overlay takes the image's exact bounds, which keeps the dimmer and the status view
        // on top of the image.
        overlayContainer.layout(
                backgroundImageLeft,
                backgroundImageTop,
                backgroundImageRight,
                backgroundImageBottom);

        int playbackControlsViewWidth = playbackControlsView.getMeasuredWidth();
        int playbackControlsViewHeight = playbackControlsView.getMeasuredHeight();
        // Centred within the padded width and then moved right by the left padding.
        int playbackControlsViewLeft = (usableWidth - playbackControlsViewWidth) / 2;
        playbackControlsViewLeft += left;
        // Centred on the image vertically. A 100-high view on a 699-high image starting at 200
        // gets (699 - 100) / 2 + 200 = 499.
        int playbackControlsViewTop = (backgroundImageHeight - playbackControlsViewHeight) / 2;
        playbackControlsViewTop += backgroundImageTop;
        int playbackControlsViewRight = playbackControlsViewLeft + playbackControlsViewWidth;
        int playbackControlsViewBottom = playbackControlsViewTop + playbackControlsViewHeight;

        playbackControlsView.layout(
                playbackControlsViewLeft,
                playbackControlsViewTop,
                playbackControlsViewRight,
                playbackControlsViewBottom
        );

        Logger.v(TAG, "onLayout()" +
                "\nplaybackControlsViewWidth = " + playbackControlsViewWidth +
                "\nplaybackControlsViewHeight = " + playbackControlsViewHeight +
                "\nplaybackControlsViewLeft = " + playbackControlsViewLeft +
                "\nplaybackControlsViewTop = " + playbackControlsViewTop +
                "\nplaybackControlsViewRight = " + playbackControlsViewRight +
                "\nplaybackControlsViewBottom = " + playbackControlsViewBottom
        );

        int videoControlsSeekBarWidth = videoSeekBar.getMeasuredWidth();
        int videoControlsSeekBarLeft = (usableWidth - videoControlsSeekBarWidth) / 2;
        videoControlsSeekBarLeft += left;

        int videoControlsSeekBarRight = videoControlsSeekBarLeft + videoControlsSeekBarWidth;

        // The video bar sits directly under the image, using its measured height even when it is
        // hidden.
        int videoControlsSeekBarTop = backgroundImageBottom;
        int videoControlsSeekBarBottom = videoControlsSeekBarTop + videoControlsSeekBarHeight;
        videoSeekBar.layout(videoControlsSeekBarLeft, videoControlsSeekBarTop, videoControlsSeekBarRight, videoControlsSeekBarBottom);

        Logger.v(TAG, "onLayout()" +
                "\nvideoControlsSeekBarWidth = " + videoControlsSeekBarWidth +
                "\nvideoControlsSeekBarHeight = " + videoControlsSeekBarHeight +
                "\nvideoControlsSeekBarLeft = " + videoControlsSeekBarLeft +
                "\nvideoControlsSeekBarTop = " + videoControlsSeekBarTop +
                "\nvideoControlsSeekBarRight = " + videoControlsSeekBarRight +
                "\nvideoControlsSeekBarBottom = " + videoControlsSeekBarBottom
        );

        // In the below-image case, the audio bar goes directly under the video bar's bottom edge.
        if (!showAudioControlsAboveImage && audioSeekBar.getVisibility() == VISIBLE) {

            actualAudioControlsSeekBarLeft = left;
            actualAudioControlsSeekBarTop = videoControlsSeekBarBottom;
            actualAudioControlsSeekBarBottom = actualAudioControlsSeekBarTop + audioControlsSeekBarHeight;
            actualAudioControlsSeekBarRight = actualAudioControlsSeekBarLeft + actualAudioControlsSeekBarWidth;

            audioSeekBar.layout(
                    actualAudioControlsSeekBarLeft,
                    actualAudioControlsSeekBarTop,
                    actualAudioControlsSeekBarRight,
                    actualAudioControlsSeekBarBottom
            );

            Logger.v(TAG, "onLayout()" +
                    "\naudioControlsSeekBarWidth = " + actualAudioControlsSeekBarWidth +
                    "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                    "\naudioControlsSeekBarLeft = " + actualAudioControlsSeekBarLeft +
                    "\naudioControlsSeekBarTop = " + actualAudioControlsSeekBarTop +
                    "\naudioControlsSeekBarRight = " + actualAudioControlsSeekBarRight +
                    "\naudioControlsSeekBarBottom = " + actualAudioControlsSeekBarBottom);
        }


    }

    /**
     * From {@link VideoStatusListener}
     * Forwards this video status to this layout's children
     */
    @Override
    public void updateVideoStatus(VideoStatusMessage status) {

        // Each child is checked for null before the status is passed on. The audio bar does not
        // receive status updates.
        if (null != videoStatusView) {
            videoStatusView.onVideoStatusChanged(status);
        }

        if (null != playbackControlsView) {
            playbackControlsView.onVideoStatusChanged(status);
        }

        if (null != videoSeekBar) {
            videoSeekBar.onVideoStatusChanged(status);
        }

    }
}
