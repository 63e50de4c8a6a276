/*
 * Hosts a content view in a hideable bottom sheet run by the Material BottomSheetBehavior, with a
 * dimmer layer behind it and a header, drag indicator and blur layer around the content. The
 * constructor inflates the fixed frame, binds those views, rounds the content's top corners and
 * starts the sheet hidden. setContentView appends caller content and then reset expands the sheet
 * after a short delay. One internal callback set on the behavior fades the dimmer with the slide
 * offset, refreshes the indicator and blur, forwards each event to callbacks added through
 * addBottomSheetCallback, and notifies the base class listener when the sheet reaches the hidden
 * state.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class BottomSheetLayout extends BaseBottomSheetLayout {
    
    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------
    
    private final String logTag = "BottomSheetLayout";
    /**
     * Layer behind the sheet whose alpha follows the slide offset; a tap on it hides the sheet.
     */
    private DimmerLayer dimmerLayer;
    private View headerView;
    private DraggableIdentificationView draggableIndicator;
    private BlurLayer contentBlurLayer;
    
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Extra callbacks fed from the internal callback below; duplicates are kept, so a callback
     * added twice is called twice per event.
     */
    private final List<BottomSheetBehavior.BottomSheetCallback> callbacks = new ArrayList<>();
    
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            
            Logger.v(logTag, "onStateChanged => newState = " + newState);
            dispatchStateChanged(bottomSheet, newState);
            // Reaching STATE_HIDDEN counts as dismissal, so the listener fires on each transition
            // into it, including one started by a tap on the dimmer.
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                final Listener listener = getListener();
                if (null != listener) {
                    listener.onEvent();
                }
            }
        }
        
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            
            // The dimmer fades first, then the indicator and blur redraw, then added callbacks see
            // the same offset.
            setDimmerLayerAlphaWithOffset(slideOffset);
            draggableIndicator.refresh();
            contentBlurLayer.refresh();
            dispatchSlide(bottomSheet, slideOffset);
        }
    };
    
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    public BottomSheetLayout(Context context) {
        this(context, null);
    }
    
    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // Inflates the frame into this view itself, so the findViewById calls below must come
        // after it.
        View.inflate(context, R.layout.vzb_bottom_sheet_layout, this);
        
        dimmerLayer = findViewById(R.id.vzb_bottom_sheet_dimmer_layer);
        dimmerLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bottomSheetBehavior is assigned later in this constructor, but a click can only
                // arrive once construction has finished.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        headerView = findViewById(R.id.vzb_bottom_sheet_header);
        draggableIndicator = findViewById(R.id.vzb_bottom_sheet_draggable_indicator);
        contentBlurLayer = findViewById(R.id.vzb_bottom_sheet_content_blur_layer);
        setupOutline();
        // Runs last so the views the callback touches are already bound when it is attached.
        initBottomSheet();
    }
    
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflate the given layout into the sheet's content container
        View view = View.inflate(getContext(), layoutResID, null);
        ViewGroup contentContainer = findViewById(R.id.vzb_bottom_sheet_content_container);
        // Each call appends another child; content added by earlier calls stays in the container.
        contentContainer.addView(view);
        reset();
    }
    
    @Override
    public void reset() {
        // expand the sheet after a 100 ms delay
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread 100 ms later, after the current pass has had a chance to
                // include newly added content.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 100);
    }
    
    private void initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(
                findViewById(R.id.vzb_bottom_sheet_bottom_sheet));
        
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        // Hideable is needed for the hidden state set below and for hiding through the dimmer;
        // skipCollapsed false lets a downward drag stop at the peek height.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    
    @NonNull
    public BottomSheetBehavior getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }
    
    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.add(callback);
    }
    
    public void removeBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.remove(callback);
    }
    
    private void dispatchStateChanged(@NonNull View bottomSheet, int newState) {
        // Iterates a copy of the list, so a callback may add or remove callbacks from inside
        // onStateChanged.
        for (BottomSheetBehavior.BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(bottomSheet, newState);
        }
    }
    
    private void dispatchSlide(@NonNull View bottomSheet, float slideOffset) {
        // Unlike dispatchStateChanged this walks the live list, so callbacks must not add or
        // remove callbacks from inside onSlide.
        for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }
    
    public View getHeaderView() {
        return headerView;
    }
    
    private void setupOutline() {
        // Outline clipping needs Lollipop; on older devices the content keeps square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View view = findViewById(R.id.vzb_bottom_sheet_content);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    float CORNER_RADIUS = 35.0f;
                    // The rectangle reaches CORNER_RADIUS below the view's bottom, so after
                    // clipping only the top corners look rounded; a 400 px tall view gets a 0 to
                    // 435 rect with radius 35.
                    outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + CORNER_RADIUS) , CORNER_RADIUS);
                }
            });
            view.setClipToOutline(true);
        }
    }
    
    private void setDimmerLayerAlphaWithOffset(float slideOffset) {
        float dest = dimmerLayer.getAlphaMax();
        // slideOffset => [-1.0, 0.0, 1.0], 0.0 => collapsed, 1.0 => expanded, -1.0 => hidden
        if (slideOffset < 0) {
            // Only negative offsets, between collapsed and hidden, fade the dimmer; with an alpha
            // max of 0.6 an offset of -0.25 gives 0.6 * 0.75 = 0.45, and -1.0 gives 0.
            dest *= 1.0f + slideOffset;
        }
        dimmerLayer.setAlpha(dest);
    }
}
