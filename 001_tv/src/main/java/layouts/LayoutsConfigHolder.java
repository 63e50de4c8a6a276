/*
 * Keeps the current layouts config and the objects derived from it (a UIConfiguration, an
 * EntryPointSession and a CardFactory) in static fields that initialize replaces as a set. The
 * static block installs the library's default layout when the class loads, so the getters have
 * values before any caller runs initialize. initialize also rebuilds the UiConfigSource
 * singleton's chain around the new config, while the UiStackManager is created once and kept.
 */
package layouts;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import configsource.UiConfigSource;

import app.workflow.EntryPointSession;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.api.uiConfig.UIConfiguration;
import tv.belsario.ui.stack.UiStackManager;

public final class LayoutsConfigHolder {
    private static       UIConfiguration                       uiConfiguration;
    private static       LayoutsConfig                         layoutsConfig;
    private static       EntryPointSession                     stackConfig;
    private static       tv.belsario.ui.presentations.cards.factory.CardFactory cardFactory;
    private static final UiStackManager stack = new UiStackManager();

    static {
        initialize(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
    }

    public static @NonNull UIConfiguration getUiConfiguration() {
        return uiConfiguration;
    }

    public static @NonNull LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    public static @NonNull EntryPointSession getStackConfig() {
        return stackConfig;
    }

    public static @NonNull tv.belsario.ui.presentations.cards.factory.CardFactory getCardFactory() {
        return cardFactory;
    }

    public static @NonNull UiStackManager getStack() {
        return stack;
    }

    public static void initialize(@NonNull LayoutsConfig config) {
        uiConfiguration = new UIConfiguration();
        layoutsConfig = config;
        stackConfig = new EntryPointSession(config);
        cardFactory = new tv.belsario.ui.presentations.cards.factory.CardFactory(config);
        // The card factory reads its settings through the UiConfigSource singleton, whose chain
        // is rebuilt here around the new layouts config.
        UiConfigSource.getInstance().replaceDelegate(ConfigManager.getInstance(), config, BelsarioContext.getInstance().getContext());
        // Runs after replaceDelegate, so the new factory is handed the singleton only once its
        // chain already reflects config.
        cardFactory.setConfigSource(UiConfigSource.getInstance());
    }

    @VisibleForTesting
    public static void setStackConfig(EntryPointSession config) {
        // Replaces only the session. The layouts config, factory and UI configuration stay as
        // initialize left them, and the next initialize overwrites this value too.
        stackConfig = config;
    }
}
