/*
 * Overrides only view creation and page setup. Page switching, back-key handling, click dispatch
 * and saving the current page all come from FirstTimeHelpCard.
 */
package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;

/**
 * Same two-page flow as FirstTimeHelpCard, using the styleable layout and StyleableBelsarioTVBundle
 * views.
 */
public class StyleableFirstTimeHelpCard extends FirstTimeHelpCard {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The styleable layout must carry the same view ids that the page setup below looks up.
        return inflater.inflate(R.layout.vzb_fragment_styleable_first_time_help, container, false);
    }

    @Override
    protected void setupPages(View view, Bundle savedInstanceState) {

        // Set the page root views
        firstPageRoot = view.findViewById(R.id.vzb_welcomePage1_rootView);
        secondPageRoot = view.findViewById(R.id.vzb_welcomePage2_rootView);

        // These assignments fail with a cast error if the layout places another view type under
        // these ids.
        StyleableBelsarioTVBundle firstPageBundle = firstPageRoot.findViewById(R.id.vzb_welcomePage1_televisionView);
        StyleableBelsarioTVBundle secondPageBundle = secondPageRoot.findViewById(R.id.vzb_welcomePage2_televisionView);
        secondPageBundle.showSupportedDevices();

        // Set click listeners
        Button next = view.findViewById(R.id.vzb_welcomePage1_nextButton);
        // The listener is the parent's onClick, which dispatches on these two button ids.
        next.setOnClickListener(this);

        Button finish = view.findViewById(R.id.vzb_welcomePage2_finishButton);
        finish.setOnClickListener(this);

        // Restoring and showing the page mirrors the parent, so page numbers must stay in step
        // with showFirstPage and showSecondPage.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_PAGE_KEY)) {
                currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
            }
        }

        switch (currentPage) {
            case 1:
            default:
                showFirstPage();
                break;
            case 2:
                showSecondPage();
                break;
        }
    }
}
