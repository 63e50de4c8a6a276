/*
 * Creates and holds the current cast entry-point card for the configured workflow and reports its
 * state. resolveClass lazily builds a WorkflowResolver from the LayoutsConfig given to the
 * constructor and maps a base class to the workflow's implementation. createEntryPointManager
 * instantiates the resolved CastCard class by reflection and stores it. getCurrentPresentation and
 * getCurrentStatus read from that stored card, so they give null or UNKNOWN until
 * createEntryPointManager or setEntryPointManager has supplied one.
 */
package tv.belsario.ui.workflow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.workflow.classic.entrypoint.ClassicEntryPointManager;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Logger;

public class WorkflowManager {
    private static final String logTag = "UIWorkflowManager";

    private WorkflowResolver workflowResolver;

    private CastCard entryPointManager;
    private LayoutsConfig layoutsConfig;

    @SuppressWarnings("unused")
    private WorkflowManager() {
    }

    public WorkflowManager(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class cls) {
        // The resolver is created on first use and then reused with the same LayoutsConfig object.
        if (null == workflowResolver) {
            workflowResolver = new WorkflowResolver(layoutsConfig);
        }
        return workflowResolver.resolveClass(cls);
    }

    public CastCard createEntryPointManager() {
        CastCard tmpManager = null;
        Class entryPointManagerClass = resolveClass(CastCard.class);
        try {
            // getConstructor finds only a public no-argument constructor. A missing one, an
            // inaccessible or abstract class, or a throwing constructor lands in the catch blocks
            // below and leaves tmpManager null.
            tmpManager = (CastCard) entryPointManagerClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
        Logger.v(logTag, "Setting LastEntryPointManager");
        if (null != tmpManager) {
            entryPointManager = tmpManager;
        } else {
            // Fall back to the classic workflow
            Logger.e(logTag, "Error constructing EntryPointManager");
            entryPointManager = new ClassicEntryPointManager();
        }
        // Each call replaces the stored manager, so details from an earlier one are no longer
        // reported.
        return entryPointManager;
    }

    @VisibleForTesting
    public void setEntryPointManager(@Nullable CastCard entryPointManager) {
        this.entryPointManager = entryPointManager;
    }

    @Nullable
    public CastCard getEntryPointManager() {
        return entryPointManager;
    }

    @NonNull
    public CardDetails getWorkflowPresentation(@NonNull CardRequest cardRequest) {
        // The stored manager is not consulted; the request's own card is cast to CastCard, so a
        // request carrying any other card type throws ClassCastException.
        return ((CastCard) cardRequest.getCard()).getDetails();
    }

    @NonNull
    public CastCard.Kind getCurrentStatus() {
        // UNKNOWN is returned both when no manager is set and when the manager has no details.
        CastCard.Kind currentState = CastCard.Kind.UNKNOWN;
        CardDetails currentPresentation = getCurrentPresentation();
        if (null != currentPresentation) {
            currentState = currentPresentation.getKind();
        }
        return currentState;
    }

    @Nullable
    public CardDetails getCurrentPresentation() {
        CardDetails currentPresentation = null;
        if (null != entryPointManager) {
            currentPresentation = entryPointManager.getDetails();
        }
        return currentPresentation;
    }
}
