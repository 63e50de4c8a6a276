/*
 * Overlay card shown while searching for a device. Once its view exists, it tells the controller
 * it is shown and fills the header and button text from UiConfigSource. Its single button is
 * turned into a cancel action that is forwarded to the controller. Both controller calls are
 * skipped when no controller is attached.
 */
package tv.belsario.ui.presentations.cards.implementations.findingDeviceCard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class FindingDeviceOverlayCard extends OverlayCard<FindingDeviceCardContract.Actions> implements FindingDeviceCardContract.Card {

    protected final String tag = getClass().getSimpleName();

    private FindingDeviceView findingDeviceView;

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCancelClicked();
        }
    };

    private void onCancelClicked() {
        FindingDeviceCardContract.Actions controller = getController();
        if (controller != null) {
            controller.onCancel();
        }
    }

    private void notifyShown() {
        FindingDeviceCardContract.Actions controller = getController();
        if (controller != null) {
            controller.setShown(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the content layout and texts are set, so the controller learns of the card
        // first.
        notifyShown();

        setContentLayout(R.layout.vzb_fragment_finding_device_overlay);

        UiConfigSource uiConfig = UiConfigSource.getInstance();

        // Looked up on the fragment view passed in, so this id must exist once setContentLayout
        // has run; a null here fails on the next line.
        findingDeviceView = view.findViewById(R.id.vzb_finding_device_view);
        HeaderStackView headerStackView = findingDeviceView.getHeaderStackView();
        headerStackView.getTitleTextView().setText(uiConfig.getSmartPlayTitle());
        headerStackView.getSubTitleTextView().setText(uiConfig.getSmartPlayMessage());

        ActionControlsView actionControlsView = findingDeviceView.getActionControlsView();
        ((TextView) actionControlsView.getConfirmActionButton()).setText(uiConfig.getSmartPlayButtonText());
        actionControlsView.getConfirmActionButton().setOnClickListener(cancelClickListener);
    }

    @Override
    public String getCardName() {
        // Fixed name identifying this card type.
        return "FINDING_DEVICE_OVERLAY_CARD";
    }
}
