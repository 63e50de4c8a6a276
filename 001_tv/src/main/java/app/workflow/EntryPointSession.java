/*
 * Creates the workflow entry point for one layout configuration, remembers it, and reads workflow
 * state through it. createEntryPoint asks a WorkflowClassResolver for the concrete EntryPoints
 * class and builds it by reflection. If that fails, it falls back to a WorkflowEntryPoint, and
 * either result becomes lastEntryPoint. getCurrentState and getCurrentStateType read that entry
 * point's handler, so they give null and UNKNOWN until createEntryPoint or setLastEntryPoint has
 * run.
 */
package app.workflow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import app.workflow.context.WorkflowContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.ui.workflows.v1.entryPoint.WorkflowEntryPoint;
import tv.belsario.utils.Logger;

public class EntryPointSession {

    private static final String LOG_TAG = "UIWorkflowManager";

    /**
     * Built on the first resolveClass call rather than in the constructor. The resolver reads the
     * workflow type from layoutsConfig on every call, so a later change to that type still affects
     * later resolutions.
     */
    private WorkflowClassResolver classResolver;
    private LayoutsConfig layoutsConfig;

    private EntryPoints lastEntryPoint;

    private EntryPointSession() {

    }

    public EntryPointSession(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class clazz) {
        if(classResolver == null)
            classResolver = new WorkflowClassResolver(this.layoutsConfig);

        return classResolver.resolveClass(clazz);
    }

    public EntryPoints createEntryPoint(){
        EntryPoints entryPoints = null;
        Class entryPointClass = resolveClass(EntryPoints.class);

        try {
            // The resolved class needs a public no-argument constructor. Any of the four
            // reflective failures below is only printed and leaves entryPoints null, which sends
            // control to the fallback.
            entryPoints = (EntryPoints) entryPointClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Logger.v(LOG_TAG, "Setting LastEntryPointManager");

        if(entryPoints != null){
            lastEntryPoint = entryPoints;
        }
        else {
            Logger.e(LOG_TAG, "Error constructing EntryPointManager");
            // The fallback is always the classic entry point, whatever workflow type the
            // configuration names.
            lastEntryPoint = new WorkflowEntryPoint();
        }

        return lastEntryPoint;
    }

    @Nullable
    public EntryPoints getLastEntryPoint(){
        return lastEntryPoint;
    }

    @VisibleForTesting
    public void setLastEntryPoint(@Nullable EntryPoints lastEntryPointManager) {
        this.lastEntryPoint = lastEntryPointManager;
    }

    @NonNull
    public WorkflowContext getStateFor(@NonNull WorkflowStateManager stateManager){
        // The manager's root must be an EntryPoints, or this cast throws ClassCastException;
        // unlike getCurrentState, this reads the given manager and not lastEntryPoint.
        EntryPoints root  = (EntryPoints) stateManager.getRoot();
        return root.getHandler();
    }

    @Nullable
    public WorkflowContext getCurrentState() {
        WorkflowContext currentState = null;

        if(lastEntryPoint != null) {
            currentState = lastEntryPoint.getHandler();
        }

        return currentState;
    }

    @NonNull
    public EntryPoints.EntryPointType getCurrentStateType(){
        // UNKNOWN covers the case where no entry point has been created or set yet.
        EntryPoints.EntryPointType type = EntryPoints.EntryPointType.UNKNOWN;
        WorkflowContext currentState = getCurrentState();

        if(currentState != null){
            type = currentState.getEntryPointType();
        }

        return type;
    }

}
