/*
 * Card factory that always builds a new UnextendedPlayerFragment, ignoring both the tag and the
 * layouts config, so it never returns null.
 */
package tv.belsario.ui.presentations.unextendedplayer;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;

public class UnextendedPlayerCardFactory extends LayoutFactoryBase {

    public UnextendedPlayerCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String tag) {
        return new UnextendedPlayerFragment();
    }
}
