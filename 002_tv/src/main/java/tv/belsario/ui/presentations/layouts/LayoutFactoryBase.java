package tv.belsario.ui.presentations.layouts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.config2.UiConfig;
import tv.belsario.ui.presentations.fragments.BasePresenter;

/**
 * Base for layout factories; subclasses return a presenter for a requested layout class name.
 */
public class LayoutFactoryBase {

    protected LayoutsConfig config;
    protected UiConfig presenter;

    /**
     * Blocks no-argument construction; UILayoutsFactory builds factories by reflection through the
     * LayoutsConfig constructor.
     */
    private LayoutFactoryBase() {

    }

    public LayoutFactoryBase(LayoutsConfig config) {
        this.config = config;
    }

    public void setPresenter(@NonNull UiConfig presenter) {
        this.presenter = presenter;
    }

    // Method is overriden in subclasses
    @Nullable
    public BasePresenter createLayout(String className) {
        // Default yields no layout; callers must handle null.
        return null;
    }

}
