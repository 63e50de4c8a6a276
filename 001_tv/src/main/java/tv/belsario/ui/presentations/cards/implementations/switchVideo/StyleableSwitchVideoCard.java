/*
 * Switch-video card that differs from SwitchVideoCard only in the layout it inflates. Everything
 * else is inherited, so that layout must contain every view id the parent's onViewCreated looks
 * up.
 */
package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class StyleableSwitchVideoCard extends SwitchVideoCard {

    // ------------------------------------------------------------
    // Fragment overrides
    // ------------------------------------------------------------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_switch_video, container, false);
    }

}
