/*
 * Shows the finding-device overlay card. Once the view exists, it tells the controller a search is
 * under way. It then fills the header and the confirm button with texts from the UiConfigManager
 * singleton and forwards confirm clicks to the controller as onConfirmClicked. Both calls to the
 * controller go through getController() and are dropped when it returns null, so with no
 * controller attached the card still renders but reports nothing.
 */
package tv.belsario.ui.presentations.cards.screens.findingdevice;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment;
import tv.belsario.ui.presentations.cards.screens.findingdevice.ListLayoutContract.ListLayout;
import tv.belsario.ui.presentations.cards.screens.findingdevice.ListLayoutContract.ListLayoutListener;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class FindingDeviceOverlayFragment extends OverlayFragment<ListLayoutListener> implements ListLayout {

    // Variables
    protected final String tag = getClass().getSimpleName();
    /**
     * Assigned in onViewCreated and used there to reach both the header stack and the action
     * controls, so it is null until the view has been created.
     */
    private FindingDeviceView findingDeviceView;


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Searching...
        notifySearching();

        // Set layout resource
        setLayoutResource(R.layout.vzb_fragment_finding_device_overlay);

        // Configure view w/ proper configs
        UiConfigManager uiConfigManager = UiConfigManager.getInstance();

        // Title and subtitle
        findingDeviceView = view.findViewById(R.id.vzb_finding_device_view);
        // Title and subtitle are read from UiConfigManager each time the view is created, not
        // taken from the layout file.
        HeaderStackView headerStackView = findingDeviceView.getHeaderStackView();
        headerStackView.getTitleTextView().setText(uiConfigManager.getFindingDeviceTitle());
        headerStackView.getSubTitleTextView().setText(uiConfigManager.getFindingDeviceSubtitle());

        // Button
        ActionControlsView actionControlsView = findingDeviceView.getActionControlsView();
        actionControlsView.getConfirmActionButton().setText(uiConfigManager.getFindingDeviceButtonText());
        // The listener is a single field, so every view this fragment creates shares the same
        // handler.
        actionControlsView.getConfirmActionButton().setOnClickListener(confirmClickListener);
    }

    // Implementation
    @Override
    public String getCardName() {
        // Fixed card identifier that does not depend on any configuration.
        return "FINDING_DEVICE_OVERLAY_CARD";
    }

    // Listeners
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyConfirmed();
        }
    };

    /**
     * The controller is looked up at click time, so a controller attached after the view was built
     * still receives the click.
     */
    private void notifyConfirmed() {
        ListLayoutListener listener = getController();
        if (null != listener) {
            listener.onConfirmClicked();
        }
    }

    /**
     * Called at the start of onViewCreated, so the controller hears setSearching(true) before any
     * text is filled in.
     */
    private void notifySearching() {
        ListLayoutListener listener = getController();
        if (null != listener) {
            listener.setSearching(true);
        }
    }
}
