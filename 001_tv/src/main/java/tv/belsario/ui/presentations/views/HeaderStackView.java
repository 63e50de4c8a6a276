package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;

/**
 * The HeaderStackView displays a centered title and an optional subtitle.
 */
public class HeaderStackView extends LinearLayout {
    /**
     * Values accepted by setLayoutOption; any other value leaves both labels' visibility as it is.
     */
    public static final int LAYOUT_TITLE_ONLY         = 0;
    public static final int LAYOUT_TITLE_AND_SUBTITLE = 1;

    private final BelsarioTextView titleView;
    private final BelsarioTextView subTitleView;

    public HeaderStackView(Context context) {
        this(context, null);
    }

    public HeaderStackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_overlayHeaderStackView);
    }
    /**
     * Constructs an instance of a HeaderStackView with a title label and a subtitle label
     * stacked vertically.
     */
    public HeaderStackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Both labels are built in code and styled through the overlay title and subtitle label
        // theme attributes.
        titleView = new BelsarioTextView(context, null, R.attr.vzb_overlayTitleLabelStyle);
        titleView.setGravity(Gravity.CENTER);
        // Full width with centered gravity keeps the text centered across the whole header.
        addView(titleView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subTitleView = new BelsarioTextView(context, null, R.attr.vzb_overlaySubtitleLabelStyle);
        subTitleView.setGravity(Gravity.CENTER);
        addView(subTitleView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * This sets the style of layout that you want based on the possible options.
     * @param layoutOption How you want your layout to be styled.
     */
    public void setLayoutOption(int layoutOption) {
        // Only 0 and 1 are handled, and both keep the title visible.
        if (layoutOption == LAYOUT_TITLE_ONLY) {
            titleView.setVisibility(VISIBLE);
            subTitleView.setVisibility(View.GONE);
        }
        else if (LAYOUT_TITLE_AND_SUBTITLE == layoutOption) {
            titleView.setVisibility(VISIBLE);
            subTitleView.setVisibility(VISIBLE);
        }
    }

    /**
     * @return The title as a TextView, which can be used to do things like change the color of text,
     * its placement on the Overlay, change the size, etc.
     */
    @NonNull
    public TextView getTitleTextView() { return titleView; }

    /**
     * Sets the text for the title in the layout
     */
    @NonNull
    public void setTitleTextView(String titleText) { ((TextView)titleView).setText(titleText); }

    /**
     * Sets the text for the subtitle in the layout
     */
    @NonNull
    public void setSubTitleTextView(String subTitleText) { ((TextView) subTitleView).setText(subTitleText); }

    /**
     * @return The subtitle as a TextView
     */
    @NonNull
    public TextView getSubTitleTextView() { return subTitleView; }


    /**
     * Source-retention annotation, so it is discarded at compile time and has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutOption {}
}
