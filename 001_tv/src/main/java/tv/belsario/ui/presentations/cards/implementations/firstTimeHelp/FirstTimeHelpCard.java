/*
 * Two-page first-run help card: Next on page one opens page two, and Finish on page two tells the
 * controller the help was dismissed. currentPage records which page is shown and survives
 * recreation through the saved instance state. It decides which page appears when the view is set
 * up. On page two, the root view takes the back key and returns to page one instead of leaving.
 */
package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;

public class FirstTimeHelpCard extends BaseCardFragment<FirstTimeHelpContract.Actions> implements View.OnClickListener, FirstTimeHelpContract.Card {

    public static final String TAG = "a";

    public static final String CURRENT_PAGE_KEY = "current_page";

    protected ViewGroup firstPageRoot;
    protected ViewGroup secondPageRoot;

    /**
     * Holds 1 or 2 once a page is shown; the initial 0 falls to the default case and shows page
     * one.
     */
    protected int currentPage;

    /**
     * Returning true consumes only the back key; every other key passes on.
     */
    View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showFirstPage();
                return true;
            }
            return false;
        }
    };

    /**
     * Does nothing when no controller is attached.
     */
    private void onFinishClicked() {
        FirstTimeHelpContract.Actions controller = getController();
        if (controller != null) {
            controller.onFirstTimeHelpDismissed();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_first_time_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setupPages(view, savedInstanceState);
    }

    protected void setupPages(View view, Bundle savedInstanceState) {
        // Set the page root views
        firstPageRoot = view.findViewById(R.id.vzb_welcomePage1_rootView);
        secondPageRoot = view.findViewById(R.id.vzb_welcomePage2_rootView);

        BelsarioTVBundle firstPageBundle = firstPageRoot.findViewById(R.id.vzb_welcomePage1_televisionView);
        BelsarioTVBundle secondPageBundle = secondPageRoot.findViewById(R.id.vzb_welcomePage2_televisionView);
        // Only page two's bundle shows the supported devices.
        secondPageBundle.showSupportedDevices();

        // Set click listeners
        Button next = view.findViewById(R.id.vzb_welcomePage1_nextButton);
        next.setOnClickListener(this);

        Button finish = view.findViewById(R.id.vzb_welcomePage2_finishButton);
        finish.setOnClickListener(this);

        // A restored value overrides the field; without a saved state, currentPage keeps whatever
        // it already holds.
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

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Lets setupPages reopen the same page after the fragment is recreated.
        bundle.putInt(CURRENT_PAGE_KEY, currentPage);
    }

    protected void showFirstPage() {
        currentPage = 1;
        firstPageRoot.setVisibility(View.VISIBLE);
        secondPageRoot.setVisibility(View.GONE);
        // Undoes the focus and key handling that showSecondPage sets, so back behaves normally on
        // page one.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
    }

    protected void showSecondPage() {
        currentPage = 2;
        firstPageRoot.setVisibility(View.GONE);
        secondPageRoot.setVisibility(View.VISIBLE);
        // so the back button doesn't exit the page
        getView().setFocusableInTouchMode(true);
        // The listener gets keys only while this view has focus, which the line above allows in
        // touch mode.
        getView().setOnKeyListener(backKeyListener);
    }

    // -------------------------------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Dispatches on view id because one listener serves both buttons; other ids are ignored.
        int id = v.getId();
        if (id == R.id.vzb_welcomePage1_nextButton) {
            showSecondPage();
        } else if (id == R.id.vzb_welcomePage2_finishButton) {
            onFinishClicked();
        }
    }
}
