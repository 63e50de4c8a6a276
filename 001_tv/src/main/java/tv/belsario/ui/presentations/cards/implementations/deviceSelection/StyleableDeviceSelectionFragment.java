package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

/**
 * Behaves like DeviceSelectionFragment2 except for the inflated layout. attachToRoot is false
 * because the fragment manager attaches the view.
 */
public class StyleableDeviceSelectionFragment extends DeviceSelectionFragment2 {
    // This event is triggered to ask the Fragment to create the View for the Fragment
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.vzb_fragment_styleable_device_selection, container, false);
    }
}
