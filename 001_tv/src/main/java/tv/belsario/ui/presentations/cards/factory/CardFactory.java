package tv.belsario.ui.presentations.cards.factory;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.utils.Logger;

/**
 * Creates the card for a requested card view class name: the name is looked up in the map below
 * and the mapped factory, built with the same layouts config, picks the concrete card. Card
 * factories extend this class and override createCard (or create).
 */
public class CardFactory {

    private static final String TAG = "CardFactory";

    private static final String CARDS = "tv.belsario.ui.presentations.cards.implementations.";

    // Maps a card view (contract) class name to the factory class that creates it
    private static final Map<String, String> cardClassMap = new HashMap<String, String>() {
        {
            put(CARDS + "castIntroduction.CastIntroductionContract$CastIntroductionCardView",
                    CARDS + "castIntroduction.CastIntroductionCardFactory");
            put(CARDS + "smartinstall.MultiDeviceSmartInstallContract$MultiDeviceSmartInstallView2",
                    CARDS + "smartinstall.SmartInstallCardFactory");
            put(CARDS + "firstTimeHelp.FirstTimeHelpContract$Card",
                    CARDS + "firstTimeHelp.FirstTimeHelpCardFactory");
            put(CARDS + "findingDeviceCard.FindingDeviceCardContract$Card",
                    CARDS + "findingDeviceCard.FindingDeviceCardFactory");
            put(CARDS + "deviceSelection.DeviceSelectionContract$View2",
                    CARDS + "deviceSelection.DeviceSelectionCardFactory");
            put(CARDS + "deviceCard.DeviceCardContract$DeviceCardView",
                    CARDS + "deviceCard.DeviceCardFactory");
            put(CARDS + "pairing.PairingContract$PairingView",
                    CARDS + "pairing.PairingCardFactory");
            put(CARDS + "manualAppInstall.ManualAppInstallContract$ManualAppInstallView",
                    CARDS + "manualAppInstall.ManualAppInstallCardFactory");
            put(CARDS + "guidedAppInstall.GuidedAppInstallContract$GuidedAppInstallCardView",
                    CARDS + "guidedAppInstall.GuidedAppInstallCardFactory");
            put(CARDS + "switchVideo.SwitchVideoContract$SwitchVideoView",
                    CARDS + "switchVideo.SwitchVideoCardFactory");
            put(CARDS + "player.PlayerCardContract$PlayerView",
                    CARDS + "player.PlayerCardFactory");
            put(CARDS + "unextendedPlayer.UnextendedPlayerContract$UnextendedPlayerView",
                    CARDS + "unextendedPlayer.UnextendedPlayerCardFactory");
        }
    };

    // The app install card has no factory of its own; the configured card type picks it
    private static final String APP_INSTALL_VIEW = CARDS + "appInstall.AppInstallContract$AppInstallView";

    protected final LayoutsConfig layoutsConfig;
    protected UiConfigSource uiConfig;

    public CardFactory(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public void setConfigSource(@NonNull UiConfigSource uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * Hands the activity an entry point was started from to the card stack, which shows the cards
     * over it (or starts the RemoteActivity from it).
     */
    public void attach(Activity activity) {
        LayoutsConfigHolder.getStack().setActivity(activity);
    }

    /**
     * Factories that pick their card in create() override this one; the others override
     * createCard().
     */
    @Nullable
    public CardCallbacks create(String className) {
        return createCard(className);
    }

    @Nullable
    public CardCallbacks createCard(String className) {
        if (null == className) {
            Logger.w(TAG, "Trying to create card with null class name");
            return null;
        }
        try {
            if (APP_INSTALL_VIEW.equals(className)) {
                String card = LayoutsConfig.CardType.STYLEABLE.equals(layoutsConfig.getAppInstallCardType())
                        ? CARDS + "appInstall.AppInstallFragment3" : CARDS + "appInstall.AppInstallFragment";
                return (CardCallbacks) Class.forName(card).getConstructor().newInstance();
            }
            String factoryName = cardClassMap.get(className);
            if (factoryName == null) {
                // Not a card view: the class itself is the card
                return (CardCallbacks) Class.forName(className).getConstructor().newInstance();
            }
            // The factory gets the same config and config source, then picks the concrete card
            CardFactory factory = (CardFactory) Class.forName(factoryName)
                    .getDeclaredConstructor(LayoutsConfig.class).newInstance(layoutsConfig);
            factory.setConfigSource(uiConfig != null ? uiConfig : UiConfigSource.getInstance());
            return factory.create(className);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException | ClassCastException e) {
            Logger.e(TAG, "Error creating card for class = " + className, e);
        }
        return null;
    }
}
