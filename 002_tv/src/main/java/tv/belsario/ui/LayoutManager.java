/*
 * Keeps one process-wide layouts config and rebuilds the workflow manager and layouts factory from
 * it on each configure call; the static block runs configure with the default config, so the
 * getters return built objects from first use. The stack manager is made once and never replaced.
 */
package tv.belsario.ui;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.UiStackManager;
import tv.belsario.ui.presentations.layouts.UILayoutsFactory;
import tv.belsario.ui.workflow.WorkflowManager;

/**
 * Holds the active layouts config and the UI objects built from it.
 */
public final class LayoutManager {

    /**
     * Must stay above the static block: initializers run in text order, and configure gets
     * UiConfigManager, which reads this value back when it is first created.
     */
    private static LayoutsConfig layoutsConfig = LayoutsConfig.getDefaultLayoutForBelsarioFutura();

    private static WorkflowManager renderer;

    private static UILayoutsFactory presenter;

    private static final UiStackManager store = new UiStackManager();

    static {
        configure(layoutsConfig);
    }

    public static @NonNull
    LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    @NonNull
    public static WorkflowManager getRenderer() {
        return renderer;
    }

    @NonNull
    public static UILayoutsFactory getPresenter() {
        return presenter;
    }

    @NonNull
    public static UiStackManager getStore() {
        return store;
    }

    public static void configure(@NonNull LayoutsConfig customLayoutConfig) {
        layoutsConfig = customLayoutConfig;
        renderer = new WorkflowManager(layoutsConfig);
        presenter = new UILayoutsFactory(layoutsConfig);
        presenter.setPresenter(UiConfigManager.getInstance());
    }

    @VisibleForTesting
    public static void setRenderer(WorkflowManager mockRenderer) {
        renderer = mockRenderer;
    }
}
