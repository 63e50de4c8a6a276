/*
 * Keeps all of SettingsFragment's PIN entry behaviour and only swaps the inflated layout. The new
 * layout must still contain every id that SettingsFragment looks up, since the lookups are used
 * without null checks.
 */
package tv.belsario.ui.presentations.cards.screens.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class StyleableSettingsFragment extends SettingsFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_pairing_card, container, false);
    }

}
