/*
 * Mutable holder for one workflow's shared settings: the entry point type, play and help options,
 * the request, the automatic device selection, the home flow state and the card types already put
 * on the stack. Every @NonNull field starts with a default, so the getters marked @NonNull return
 * a value before any setter runs. The request and help options start null.
 */
package app.workflow.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;

public class WorkflowContext {

    @NonNull
    private EntryPoints.EntryPointType entryPointType = EntryPoints.EntryPointType.UNKNOWN;

    @NonNull
    private SmartPlayOptions playOptions = new SmartPlayOptions();

    private SmartHelpOptions helpOptions = null;


    @Nullable
    private BelsarioRequest request;

    /**
     * There is no setter, so getDeviceSelection always hands out this same instance; selection
     * changes are made on it in place.
     */
    @NonNull
    private final AutomaticDeviceSelection automaticDeviceSelection = new AutomaticDeviceSelection();

    @NonNull
    private HomeFlowState homeFlowState = HomeFlowState.DEFAULT;

    /**
     * addStackEntry keeps duplicates and nothing here removes entries. hasStackEntry only asks
     * whether a type was ever added, not how often or in what order.
     */
    @NonNull
    private ArrayList<CardType> stackEntries = new ArrayList<>();

    @NonNull
    public EntryPoints.EntryPointType getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(@NonNull EntryPoints.EntryPointType entryPointType) {
        this.entryPointType = entryPointType;
    }

    @NonNull
    public SmartPlayOptions getPlayOptions() {
        return playOptions;
    }

    public void setPlayOptions(@NonNull SmartPlayOptions playOptions) {
        this.playOptions = playOptions;
    }

    public BelsarioRequest getRequest() {
        return request;
    }

    public void setRequest(BelsarioRequest request) {
        this.request = request;
    }

    public void setHelpOptions(@NonNull SmartHelpOptions helpOptions) {
        this.helpOptions = helpOptions;
    }
    public SmartHelpOptions getHelpOptions() {
        return helpOptions;
    }

    @NonNull
    public AutomaticDeviceSelection getDeviceSelection() {
        return automaticDeviceSelection;
    }

    @NonNull
    public HomeFlowState getHomeFlowState() {
        return homeFlowState;
    }

    public void setHomeFlowState(@NonNull HomeFlowState homeFlowState) {
        this.homeFlowState = homeFlowState;
    }

    public void addStackEntry(CardType stackEntry) {
        stackEntries.add(stackEntry);
    }

    public boolean hasStackEntry(CardType stackEntry) {
        return stackEntries.contains(stackEntry);
    }
}
