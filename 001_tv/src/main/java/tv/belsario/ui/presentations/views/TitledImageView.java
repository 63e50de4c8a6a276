package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A View that displays an image with a title and subtitle, and lets other views be
 * placed over the image.
 */
public class TitledImageView extends FrameLayout {

    public static final String TAG = "TitledImageView";
    /**
     * Computed in onMeasure and applied to the container in onLayout.
     */
    int containerHeight;
    int containerWidth;
    int defaultImageTint;
    int defaultImageResId;
    float defaultImageAlpha;
    /**
     * Set after onLayout requests a container layout so the next pass does not request another
     * one; content changes clear it to allow one more.
     */
    boolean layoutPending;

    private BelsarioTextView titleView;
    private BelsarioTextView subtitleView;
    private BelsarioImageView imageView;
    private RelativeLayout container;

    public TitledImageView(Context context) {
        this(context, null);
    }

    public TitledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_titledImageViewStyle);
    }

    public TitledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, R.attr.vzb_titledImageViewStyle, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_view_titled_image, this);

        titleView = findViewById(R.id.titledimage_title);
        subtitleView = findViewById(R.id.titledimage_subtitle);
        subtitleView.getLayoutParams().height = 0; // Ensure that the subtitle view has no effect on the parent dimensions
        imageView = findViewById(R.id.titledimage_image);
        container = findViewById(R.id.titledimage_container);

        readAttributes(context, attrs, defStyleAttr, defStyleRes );
        // Must run after readAttributes, which fills the fields it uses.
        applyDefaultImage();

        if (isInEditMode()) {
            showPreviewContent();
        }
    }

    /**
     * Read and store styles
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.VZBTitledImageView, defStyleAttr, defStyleRes);

        // -1 marks "not set". For the tint this means an opaque white color (0xFFFFFFFF) is
        // treated the same as no tint.
        defaultImageResId = -1;
        defaultImageResId = typedArray.getResourceId(
                R.styleable.VZBTitledImageView_vzb_defaultImageDrawable, -1);

        defaultImageTint = -1;
        defaultImageTint = typedArray.getColor(
                R.styleable.VZBTitledImageView_vzb_defaultImageDrawableTint, -1);

        defaultImageAlpha = -1;
        defaultImageAlpha = typedArray.getFloat(
                R.styleable.VZBTitledImageView_vzb_defaultImageDrawableAlpha, -1);

        typedArray.recycle();
    }

    /**
     * Create the default image based on configuration. This image is used prior to image load as placeholder.
     */
    private void applyDefaultImage() {
        // Without a configured drawable, the image stays as the layout defines it until loadImage
        // succeeds.
        if (defaultImageResId != -1) {
            // Apply Style for the default image drawable if set
            Drawable imageDrawable = DrawableCompat.wrap(getResources().getDrawable(defaultImageResId)).mutate();

            if (defaultImageTint != -1) {
                DrawableCompat.setTint(imageDrawable, defaultImageTint);
            }

            if (defaultImageAlpha != -1) {
                // Alpha runs 0 to 1 and maps to 0 to 255, e.g. 0.4 gives 102.
                imageDrawable.setAlpha((int) (defaultImageAlpha * 255));
            }

            imageView.setImageDrawable(imageDrawable);
            // The tag names the image shown; loadImage replaces it with the url once an image
            // loads.
            imageView.setTag(getResources().getString(defaultImageResId));
        }
    }

    /**
     * Preview content shown when the TitledImageView is in edit mode: a title,
     * subtitle and colored image placeholder.
     */
    private void showPreviewContent() {

        titleView.setText("Star Wars");
        titleView.setBackgroundColor(Color.parseColor("#63C675"));

        setSubTitle("Rogue Squadron");
        subtitleView.setBackgroundColor(Color.parseColor("#C64E52"));

        imageView.setBackgroundColor(Color.parseColor("#2379C6"));
    }

    /**
     * Adds a view to the image container with the given layout params.
     */
    private void addContainerView(View view, RelativeLayout.LayoutParams layoutParams) {
        layoutPending = false; // resume layout updates when view added
        ((ViewGroup)container).addView(view, layoutParams);
    }

    /**
     * Setter for the title, the title is a singular text describing the image
     */
    public void setTitle(String title) {
        if (titleView != null) {
            layoutPending = false; // resume layout updates
            titleView.setText(title);
        }
    }

    /**
     * Shows the subtitle, or collapses the subtitle view if it is null or empty
     */
    public void setSubTitle(String subTitle) {
        if (subtitleView != null) {
            layoutPending = false; // resume layout updates
            // Null or empty only collapses the height; the visibility and any earlier text are
            // kept.
            if ( subTitle == null || subTitle.isEmpty()) {
                subtitleView.getLayoutParams().height = 0;
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subTitle);
                subtitleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Loads the image at the given url and shows it once loaded
     */
    public void loadImage(final String url) {
        if (imageView != null) {

            // A null or empty url is ignored and a failed load leaves the current image, so the
            // default image stays as placeholder.
            if (!TextUtils.isEmpty(url)) {
                imageView.loadUrl(url, new ICommandCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        layoutPending = false;
                        // Wrap content lets the measured height follow the loaded bitmap, which
                        // onMeasure uses to size the container.
                        imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(url);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // no-op
                    }
                });
            }
        }
    }

    /**
     * Places the view over the displayed image, aligned to all of its edges
     */
    public void alignViewToImage(View view) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Keeps the view's own width and height when it has layout params, else wraps its content.
        if (layoutParams != null) {
            width = layoutParams.width;
        }

        if (layoutParams != null) {
            height = layoutParams.height;
        }

        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(width, height);

        // Aligning all four edges to the image stretches the view over the image's bounds.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());

        addContainerView(view, relativeLayoutParams);
    }

    /**
     * Anchors the view to the bottom right of the container. The view is 56dp square
     * unless it already has layout params.
     */
    public void anchorViewBottomRight(View view) {
        // 56dp converted to pixels, e.g. 112px at density 2.0. Both values become the width and
        // height of the params, not margins.
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                56,
                getResources().getDisplayMetrics());

        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                56,
                getResources().getDisplayMetrics());

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Existing layout params replace the 56dp default size.
        if (layoutParams != null) {
            rightMargin = layoutParams.width;
        }

        if (layoutParams != null) {
            bottomMargin = layoutParams.height;
        }

        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(rightMargin, bottomMargin);

        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addContainerView(view, relativeLayoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Logger.v(TAG, String.format("onMeasure() ImageView %d x %d",
                imageView.getMeasuredHeight(),
                imageView.getMeasuredWidth()));

        // Container width follows the drawable's aspect ratio at the measured height
        if (imageView.getDrawable() != null && imageView.getMeasuredHeight() > 0) {
            containerHeight = imageView.getMeasuredHeight();
            // Width keeps the drawable's aspect ratio at the measured height, e.g. a 1600x900
            // drawable at 450px high gives 800px. Integer division truncates.
            containerWidth = (imageView.getDrawable().getIntrinsicWidth() * imageView.getMeasuredHeight()) / imageView.getDrawable().getIntrinsicHeight();

            Logger.v(TAG, String.format("onMeasure() Image container width = %d", containerWidth));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Logger.v(TAG, String.format("onLayout() Measured container %d x %d",
                containerHeight,
                containerWidth));

        // Set container size from the values calculated in onMeasure
        container.getLayoutParams().height = containerHeight;
        container.getLayoutParams().width = containerWidth;

        // Requests one container layout per change so setting the size does not loop through
        // onLayout.
        if (!layoutPending) {
            layoutPending = true;
            container.requestLayout();
        }

    }
}
