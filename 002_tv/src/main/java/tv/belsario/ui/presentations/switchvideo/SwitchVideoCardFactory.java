/*
 * Builds the switch-video card: StyleableSwitchVideoFragment when the layouts config asks for the
 * STYLEABLE card type, otherwise the plain SwitchVideoFragment. The tag is unused, and the equals
 * call also handles a null type, so null is never returned.
 */
package tv.belsario.ui.presentations.switchvideo;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;

public class SwitchVideoCardFactory extends LayoutFactoryBase {

    public SwitchVideoCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String tag) {
        LayoutsConfig.CardType switchVideoCardType = layoutsConfig.getSwitchVideoCardType();
        if (LayoutsConfig.CardType.STYLEABLE.equals(switchVideoCardType)) {
            return new StyleableSwitchVideoFragment();
        }

        return new SwitchVideoFragment();
    }
}
