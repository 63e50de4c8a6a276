/*
 * Swaps in a styleable layout but keeps all of SwitchVideoFragment's view lookups. That layout
 * must therefore hold the same button, television view and body text IDs, or onViewCreated fails
 * on a missing view.
 */
package tv.belsario.ui.presentations.switchvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

/**
 * StyleableSwitchVideoFragment inflates a switch video layout that supports
 * resource styling.
 */
public class StyleableSwitchVideoFragment extends SwitchVideoFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_switch_video, container, false);
    }
}
