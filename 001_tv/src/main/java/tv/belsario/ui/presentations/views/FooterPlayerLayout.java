/*
 * Builds a player footer whose title and subtitle text views exist only when the theme or XML
 * supplies a style for them. The constructor inflates the footer layout, then applyAttributes
 * creates each view in a themed context, adds it and pins it with a ConstraintSet to the parent's
 * top and start. When both views exist, the subtitle goes under the title. The subtitle starts at
 * zero height, and setSubTitle either expands it to wrap its text or collapses it again. setTitle
 * and setSubTitle do nothing when the matching view was not created.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import tv.belsario.R;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

public class FooterPlayerLayout extends ConstraintLayout {

    private static final String LOG_TAG = "FooterPlayerLayout";

    private BelsarioTextView titleView;
    private BelsarioTextView subtitleView;
    private AudioControlSeekBar seekBar;

    public FooterPlayerLayout(Context context) {
        this(context, null);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_footerPlayerLayoutStyle);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_footer_player, this);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
        // The subtitle stays collapsed until setSubTitle gets non-empty text, so an unused
        // subtitle takes no space.
        if (null != subtitleView) {
            subtitleView.getLayoutParams().height = 0;
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBFooterPlayerLayout,
                defStyleAttr,
                defStyleRes);

        // -1 marks an attribute that resolved to no resource; the matching view is then never
        // created and stays null.
        int titleStyle = ta.getResourceId(R.styleable.VZBFooterPlayerLayout_vzb_titleTextViewStyle, -1);
        int subtitleStyle = ta.getResourceId(R.styleable.VZBFooterPlayerLayout_vzb_subTitleTextViewStyle, -1);
        Logger.d(LOG_TAG, "applyAttributeSet titleStyle " + titleStyle + " subtitleStyle " + subtitleStyle);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        if (-1 != titleStyle) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, titleStyle);
            titleView = new BelsarioTextView(contextThemeWrapper, null, 0);
            titleView.setId(R.id.vzb_footer_player_layout_title);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(layoutParams);
            addView(titleView);

            // Cloning again after addView captures the layout's current children, including the
            // new view, before the new connections are added and applied.
            constraintSet.clone(this);
            constraintSet.connect(titleView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(titleView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(this);
            Logger.d(LOG_TAG, "Added title textview");
        }

        if (-1 != subtitleStyle) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, subtitleStyle);
            subtitleView = new BelsarioTextView(contextThemeWrapper, null, 0);
            subtitleView.setId(R.id.vzb_footer_player_layout_subtitle);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            subtitleView.setLayoutParams(layoutParams);
            addView(subtitleView);

            constraintSet.clone(this);
            // The subtitle is pinned below the title when there is one, else to the top of the parent.
            if (null != titleView) {
                constraintSet.connect(subtitleView.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, 0);
            } else {
                constraintSet.connect(subtitleView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
            }
            constraintSet.connect(subtitleView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(this);
            Logger.d(LOG_TAG, "Added subtitle textview");
        }

        ta.recycle();
    }

    public void setTitle(String title) {
        // Without a title style there is no title view, and the text is dropped.
        if(null != titleView) {
            titleView.setText(title);
        }
    }

    public void setSubTitle(String subTitle) {
        if(null != subtitleView) {
            // Null and "" are treated alike: both collapse the subtitle to zero height and leave
            // its previous text and visibility as they were, while any other text is shown and the
            // height set back to WRAP_CONTENT.
            if(null != subTitle && !subTitle.isEmpty()) {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(subTitle);
                subtitleView.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            } else {
                subtitleView.getLayoutParams().height = 0;
            }
        }
    }

    public void setDevice(Device2 device) {
        // A null device is ignored; the seek bar is bound to the device's controller and shown
        // only when both the device and the seek bar are non-null.
        if(null != device) {
            if(null != seekBar) {
                seekBar.setDeviceController(device.deviceController);
                seekBar.setVisibility(VISIBLE);
            }
        }
    }
}
