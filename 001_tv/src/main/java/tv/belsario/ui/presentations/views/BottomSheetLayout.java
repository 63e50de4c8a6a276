/*
 * Hosts a sheet that slides up from the bottom over a dimmed backdrop, driven by a Material
 * BottomSheetBehavior attached to an inflated layout. The constructor inflates the frame, makes a
 * tap on the dimmer hide the sheet, clips the content outline and starts the sheet hidden. The
 * behavior reports to one private callback. On slide it fades the dimmer and refreshes the blur
 * views, and it forwards every event to listeners added through addBottomSheetCallback. On hiding
 * it also notifies the base class's SheetListener. setContentView adds a layout to the content
 * container and then calls refreshStatus, which subclasses may override to choose the opening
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

public class BottomSheetLayout extends BaseSheetLayout {

    private final String logTag = "BottomSheetLayout";

    /**
     * Extra listeners fed by stateCallback; the behavior itself only holds stateCallback, so any
     * other listener has to register here.
     */
    private final List<BottomSheetBehavior.BottomSheetCallback> callbacks = new ArrayList<>();

    // First-class views

    private BottomSheetBehavior bottomSheetBehavior;

    private DimmerLayer dimmerLayer;

    private View headerView;

    private DraggableIdentificationView draggableIndicator;

    private BlurLayer blurLayer;

    // Constructor

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.vzb_bottom_sheet_layout, this);

        dimmerLayer = findViewById(R.id.vzb_bottom_sheet_dimmer_layer);
        // Tapping the dimmed area outside the sheet hides it, which in turn reaches
        // SheetListener.onChanged through stateCallback.
        dimmerLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        headerView = findViewById(R.id.vzb_bottom_sheet_header);

        draggableIndicator = findViewById(R.id.vzb_bottom_sheet_draggable_indicator);

        blurLayer = findViewById(R.id.vzb_bottom_sheet_content_blur_layer);

        // stateCallback is a field initializer and has already run when the constructor body
        // starts, so setupBottomSheet can hand it to the behavior.
        setupContentOutline();
        setupBottomSheet();
    }

    private BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Logger.v(logTag, "onStateChanged => newState = " + newState);
            // Registered callbacks see the new state before the SheetListener is told the sheet
            // was hidden.
            dispatchStateChanged(bottomSheet, newState);
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                SheetListener sheetListener = getListener();
                if (sheetListener != null) {
                    sheetListener.onChanged();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            setDimmerLayerAlphaWithOffset(slideOffset);
            draggableIndicator.updateBlur();
            blurLayer.refreshBlur();
            dispatchSlide(bottomSheet, slideOffset);
        }
    };

    /**
     * setHideable comes before the STATE_HIDDEN request so that the behavior permits hiding; the
     * sheet stays off-screen until refreshStatus or a caller moves it.
     */
    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior
                .from(findViewById(R.id.vzb_bottom_sheet_bottom_sheet));
        bottomSheetBehavior.setBottomSheetCallback(stateCallback);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void dispatchStateChanged(@NonNull View bottomSheet, int newState) {
        // Iterating over a copy lets a callback add or remove callbacks while a state change is
        // being dispatched.
        for (BottomSheetBehavior.BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(bottomSheet, newState);
        }
    }

    private void dispatchSlide(@NonNull View bottomSheet, float slideOffset) {
        for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }

    private void setupContentOutline() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Use an active Outline to clip the bottom sheet's content view

            View content = findViewById(R.id.vzb_bottom_sheet_content);

            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    final float cornerRadius = 35.f;
                    // The rectangle extends cornerRadius pixels below the view, so the bottom
                    // corners fall outside it and only the top two corners show as rounded.
                    outline.setRoundRect(0, 0, view.getWidth(), (int)(view.getHeight() + cornerRadius), cornerRadius);
                }
            });

            content.setClipToOutline(true);
        }
    }

    /**
     * Example: with getAlphaMax() at 0.6, a slideOffset of -0.25 gives 0.6 * 0.75 = 0.45, a
     * slideOffset of -1 (fully hidden) gives 0, and any offset of 0 or more keeps the full 0.6.
     */
    private void setDimmerLayerAlphaWithOffset(float slideOffset) {

        // A negative slideOffset (between hidden and collapsed) fades the dimmer out linearly.

        float maxAlpha = dimmerLayer.getAlphaMax();

        if (slideOffset < 0.0f)
            maxAlpha *= (1.0f + slideOffset);

        dimmerLayer.setAlpha(maxAlpha);
    }

    // BaseSheetLayout Overrides

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View content = View.inflate(getContext(), layoutResID, null);
        ViewGroup contentContainer = findViewById(R.id.vzb_bottom_sheet_content_container);
        contentContainer.addView(content);
        // refreshStatus is overridable, so a subclass decides which state the sheet moves to once
        // content has been added.
        refreshStatus();
    }

    @Override
    public void refreshStatus() {
        // The expand is posted with a 100 ms delay, so it runs later on the UI thread and not
        // inside setContentView.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 100L);
    }

    // Accessors

    @NonNull
    public BottomSheetBehavior getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    /**
     * Each added listener receives both slide and state events; an instance added twice is called
     * twice, and remove drops one occurrence.
     */
    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public void removeBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.remove(callback);
    }

    public View getHeaderView() {
        return headerView;
    }
}
