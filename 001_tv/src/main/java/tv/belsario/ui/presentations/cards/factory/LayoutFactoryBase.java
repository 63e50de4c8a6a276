/*
 * A base card factory that holds the layouts config and a UI config source for subclasses. The
 * private no-argument constructor forces callers to supply a LayoutsConfig. In this class
 * createCard always returns null.
 */
package tv.belsario.ui.presentations.cards.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import configsource.UiConfigSource;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;

public class LayoutFactoryBase {

    protected LayoutsConfig layoutsConfig;
    /**
     * Stays null until setConfigSource is called.
     */
    protected UiConfigSource uiConfig;

    private LayoutFactoryBase() {

    }

    public LayoutFactoryBase(LayoutsConfig config) {
        this.layoutsConfig = config;
    }

    public void setConfigSource(@NonNull UiConfigSource uiConfig) {
        this.uiConfig = uiConfig;
    }

    // Method is overriden in subclasses
    @Nullable
    public CardCallbacks createCard(String className) {
        return null;
    }

}
