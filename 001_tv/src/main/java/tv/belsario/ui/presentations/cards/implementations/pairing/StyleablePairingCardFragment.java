/*
 * Keeps all of PairingCodeCardFragment and only inflates another layout, which must provide every
 * id the parent looks up: instructions, containers, keypad digits and refresh button.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class StyleablePairingCardFragment extends PairingCodeCardFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_pairing_card, container, false);
    }

}
