package tv.belsario.ui.presentations.layouts;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.appinstall.AppInstallPresentationFactory;
import tv.belsario.ui.presentations.core.cards.appinstall.contract.AppInstallListener;
import tv.belsario.ui.presentations.core.cards.carousel.CarouselLayoutView;
import tv.belsario.ui.presentations.core.cards.carousel.contract.CarouselLayout;
import tv.belsario.ui.presentations.devicepicker.DeviceSelectionCardFactory;
import tv.belsario.ui.presentations.devicepicker.DeviceSelectionContract;
import tv.belsario.ui.presentations.core.cards.error.ErrorLayoutView;
import tv.belsario.ui.presentations.core.cards.error.contract.ErrorLayout;
import tv.belsario.ui.presentations.core.cards.guidedinstall.GuidedInstall;
import tv.belsario.ui.presentations.core.cards.guidedinstall.GuidedInstallFactory;
import tv.belsario.ui.presentations.cards.screens.findingdevice.ListLayoutView;
import tv.belsario.ui.presentations.cards.screens.findingdevice.ListLayout;
import tv.belsario.ui.presentations.core.cards.pin.PinContract;
import tv.belsario.ui.presentations.cards.screens.manualinstall.PinLayoutView;
import tv.belsario.ui.presentations.core.cards.player.PlayerLayoutView;
import tv.belsario.ui.presentations.core.cards.player.contract.PlayerLayout;
import tv.belsario.ui.presentations.core.cards.settings.SettingsContract;
import tv.belsario.ui.presentations.cards.screens.pairing.SettingsLayoutView;
import tv.belsario.ui.presentations.introcard.OverlayCardFactory;
import tv.belsario.ui.presentations.core.cards.shelf.contract.ShelfLayout;
import tv.belsario.ui.presentations.multideviceinstall.SmartInstallCardFactory;
import tv.belsario.ui.presentations.multideviceinstall.SmartInstallContract;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoCardFactory;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoContract;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerCardFactory;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerContract;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.utils.Logger;

/**
 * Resolves a layout interface name to a presenter, either through a mapped factory or by
 * instantiating the named class directly.
 */
public class UILayoutsFactory extends LayoutFactoryBase {

    private static final String TAG = "UILayoutsFactory";

    // Maps a layout class name to the factory class that creates it
    private static final Map<String, String> layoutClassMap = new HashMap<String, String>() {
        {
            put(ShelfLayout.class.getName(),
                    OverlayCardFactory.class.getName());

            put(SmartInstallContract.PresenterProvider.class.getName(),
                    SmartInstallCardFactory.class.getName());

            //GuidedInstall
            put(GuidedInstall.Provider.class.getName(),
                GuidedInstallFactory.class.getName());

            //Carousel
            put(CarouselLayout.class.getName(),
                    CarouselLayoutView.class.getName());

            //ListLayout
            put(ListLayout.class.getName(),
                    ListLayoutView.class.getName());

            //DeviceSelection
            put(DeviceSelectionContract.View2.class.getName(),
                    DeviceSelectionCardFactory.class.getName());

            //PlayerLayout
            put(PlayerLayout.class.getName(),
                    PlayerLayoutView.class.getName());
            //SettingsLayout
            put(SettingsContract.SettingsLayout.class.getName(),
                    SettingsLayoutView.class.getName());

            //AppInstall
            put(AppInstallListener.class.getName(),
                    AppInstallPresentationFactory.class.getName());

            //Pin layout
            put(PinContract.PinLayout.class.getName(),
                    PinLayoutView.class.getName());

            //SwitchVideoCard
            put(SwitchVideoContract.SwitchVideoPresenter.class.getName(),
                    SwitchVideoCardFactory.class.getName());

            //Error layout
            put(ErrorLayout.class.getName(),
                    ErrorLayoutView.class.getName());

            put(UnextendedPlayerContract.UnextendedPlayerPresenter.class.getName(),
                    UnextendedPlayerCardFactory.class.getName());

        }
    };

    public UILayoutsFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    @Nullable
    public BasePresenter createLayout(String className) {
        if (null == className) {
            Logger.w(TAG, "Trying to create layout with null class name");
            return null;
        }
        try {
            BasePresenter baseCardView = null;
            // Mapped names go to a factory, which receives the same className and picks the
            // concrete card.
            if (layoutClassMap.containsKey(className)) {
                // This creates an instance of the factory for the class.
                // The factory then returns the actual BaseCardView
                LayoutFactoryBase layoutFactory = (LayoutFactoryBase)Class.forName(layoutClassMap.get(className)).
                        getDeclaredConstructor(LayoutsConfig.class).newInstance(config);
                // Passed on before createLayout so the child factory sees the current presenter,
                // which may still be null.
                layoutFactory.setPresenter(presenter);
                baseCardView = layoutFactory.createLayout(className);
            } else {
                // This creates the class itself.
                baseCardView = (BasePresenter)Class.forName(className).
                        getConstructor().newInstance();
            }
            return baseCardView;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection failure; the caller gets null just as for a null
        // className.
        Logger.e(TAG, "Error creating BaseCardView for class = " + className);
        return null;
    }

}
