/*
 * Turns a layout interface name into a CardCallbacks instance by reflection. Names found in the
 * static map are delegated: the mapped factory class is loaded by name, built with this factory's
 * LayoutsConfig, handed the current ui config, and asked for the same name. Any other name is
 * treated as a concrete card class and built through its public no-argument constructor. Every
 * checked reflection failure is logged and turned into a null result rather than thrown.
 */
package tv.belsario.ui.presentations.cards.factory;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallPresentationFactory;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallContract;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeHelpCardFactory;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeHelpContract;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardFactory;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionContract;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardFactory;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardFactory;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallContract;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardFactory;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardFactory;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardFactory;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionContract;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.MultiDeviceSmartInstallContract;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardFactory;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardFactory;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerContract;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.utils.Logger;

/**
 * Resolves a layout interface name to a presenter, either through a mapped factory or by
 * instantiating the named class directly.
 */
public class CardFactory extends LayoutFactoryBase {

    /**
     * Tag for the Logger warning on a null name and the error after a reflection failure.
     */
    private static final String TAG = "CardFactory";

    // Maps a layout class name to the factory class that creates it
    private static final Map<String, String> layoutClassMap = new HashMap<String, String>() {
        {
            // Keys come from Class.getName, so a nested contract interface appears in binary form
            // (Outer$Inner), and createCard only delegates when the caller passes a name in
            // exactly that form. Values are names, not classes, so each factory is loaded with
            // Class.forName only when a matching call first arrives.
            put(CastIntroductionContract.CastIntroductionCardView.class.getName(),
                    CastIntroductionCardFactory.class.getName());

            // A second put with the same key would replace the first, so each view interface maps
            // to exactly one factory class.
            put(MultiDeviceSmartInstallContract.MultiDeviceSmartInstallView2.class.getName(),
                    SmartInstallCardFactory.class.getName());

            //GuidedInstall
            put(GuidedAppInstallContract.GuidedAppInstallCardView.class.getName(),
                GuidedAppInstallCardFactory.class.getName());

            //Carousel
            put(FirstTimeHelpContract.Card.class.getName(),
                    FirstTimeHelpCardFactory.class.getName());

            //ListLayout
            put(FindingDeviceCardContract.Card.class.getName(),
                    FindingDeviceCardFactory.class.getName());

            //DeviceSelection
            put(DeviceSelectionContract.View2.class.getName(),
                    DeviceSelectionCardFactory.class.getName());

            //PlayerLayout
            put(PlayerCardContract.PlayerView.class.getName(),
                    PlayerCardFactory.class.getName());
            //SettingsLayout
            put(PairingContract.PairingView.class.getName(),
                    PairingCardFactory.class.getName());

            //AppInstall
            put(AppInstallContract.AppInstallView.class.getName(),
                    AppInstallPresentationFactory.class.getName());

            //Pin layout
            put(ManualAppInstallContract.ManualAppInstallView.class.getName(),
                    ManualAppInstallCardFactory.class.getName());

            //SwitchVideoCard
            put(SwitchVideoContract.SwitchVideoView.class.getName(),
                    SwitchVideoCardFactory.class.getName());

            //Error layout
            put(DeviceCardContract.DeviceCardView.class.getName(),
                    DeviceCardFactory.class.getName());

            // A new mapped card needs a put here, and its factory must declare a constructor
            // taking exactly a LayoutsConfig, because createCard looks up that single signature
            // with getDeclaredConstructor.
            put(UnextendedPlayerContract.UnextendedPlayerView.class.getName(),
                    UnextendedPlayerCardFactory.class.getName());

        }
    };

    /**
     * The config kept here is what createCard passes into the constructor of every delegated
     * factory, so all child factories share it.
     */
    public CardFactory(LayoutsConfig config) {
        super(config);
    }

    /**
     * For example, the PairingContract.PairingView name builds a PairingCardFactory and returns
     * whatever that factory's createCard gives for the same name, while an unmapped concrete card
     * class name is instantiated directly. The result is null for a null name, a reflection
     * failure, or a null from the child factory.
     */
    @Override
    @Nullable
    public CardCallbacks createCard(String className) {
        // Checked before the map lookup so a null name is reported with its own warning instead of
        // reaching Class.forName.
        if (null == className) {
            Logger.w(TAG, "Trying to create layout with null class name");
            return null;
        }
        // Only the five checked reflection exceptions are caught below; a loaded class that is not
        // a LayoutFactoryBase or CardCallbacks fails its cast with ClassCastException, which
        // reaches the caller.
        try {
            CardCallbacks baseCardView = null;
            // Mapped names go to a factory, which receives the same className and picks the
            // concrete card.
            if (layoutClassMap.containsKey(className)) {
                // This creates an instance of the factory for the class.
                // The factory then returns the actual BaseCardView
                LayoutFactoryBase layoutFactory = (LayoutFactoryBase)Class.forName(layoutClassMap.get(className)).
                        getDeclaredConstructor(LayoutsConfig.class).newInstance(layoutsConfig);
                // Passed on before createLayout so the child factory sees the current presenter,
                // which may still be null.
                layoutFactory.setConfigSource(uiConfig);
                // A new factory instance is built on every call, so no child factory state carries
                // over between cards.
                baseCardView = layoutFactory.createCard(className);
            } else {
                // This creates the class itself.
                baseCardView = (CardCallbacks)Class.forName(className).
                        getConstructor().newInstance();
            }
            // Returned as is, including a null produced by the child factory, without the error
            // log used for failures.
            return baseCardView;
        } catch (InstantiationException e) {
            // Each handler only prints the stack trace and falls through to the shared log and
            // null return. InvocationTargetException wraps an exception thrown by the constructor
            // itself, NoSuchMethodException means the expected constructor is absent, and
            // ClassNotFoundException means the name did not load.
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
