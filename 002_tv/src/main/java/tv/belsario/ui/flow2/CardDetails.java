package tv.belsario.ui.flow2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.ui.autoselect.AutoSelector;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.flow.ScreenType2;

/**
 * @brief A Card Details is the properties associated with an executing Scenario.
 *
 */
public class CardDetails {
    /** The status of the scenario. */
    @NonNull private CastCard.Kind status;
    /** Options associated with starting this Smart Play. */
    @NonNull private SmartPlayOptions playOptions;
    /** Originating BelsarioRequest, or null. */
    @Nullable private BelsarioRequest request;
    /** Smart Help options, or null if not set. */
    private SmartHelpOptions helpOptions;

    /** Container for session properties. */
    @NonNull private final AutoSelector sessionStore;

    /** The current state of the Home Flow. */
    @NonNull private HomeFlowState homeState;

    /** Registered observers. */
    @NonNull private ArrayList<ScreenType2> observers;

    /**
     * @return Current status of this Scenario.
     */
    @NonNull
    public CastCard.Kind getStatus() {
        return status;
    }

    /**
     * @param status New status.
     */
    public void setStatus(@NonNull CastCard.Kind status) {
        this.status = status;
    }

    /**
     * @return Current SmartPlay options.
     */
    @NonNull
    public SmartPlayOptions getPlayOptions() {
        return playOptions;
    }

    /**
     * @param playOptions Smart Play options.
     */
    public void setPlayOptions(@NonNull SmartPlayOptions playOptions) {
        this.playOptions = playOptions;
    }

    /**
     * @return Originating BelsarioRequest, or null.
     */
    public BelsarioRequest getRequest() {
        return request;
    }

    /**
     * @param request Originating BelsarioRequest. Can be null.
     */
    public void setRequest(BelsarioRequest request) {
        this.request = request;
    }

    /**
     * @param helpOpts New SmartHelp options.
     */
    public void setHelpOptions(@NonNull SmartHelpOptions helpOpts) {
        // getHelpOptions can still return null if this was never called.
        helpOptions = helpOpts;
    }

    /**
     * @return Smart Help options.
     */
    public SmartHelpOptions getHelpOptions() {
        return helpOptions;
    }

    /**
     * @return Container of session state.
     */
    @NonNull
    public AutoSelector getSessionStore() {
        return sessionStore;
    }

    /**
     * @return The current state of the Home Flow.
     */
    @NonNull
    public HomeFlowState getHomeState() {
        return homeState;
    }

    /**
     * Set a new state of the Home Flow.
     * @param state New home state.
     */
    public void setHomeState(@NonNull HomeFlowState state) {
        homeState = state;
    }

    /**
     * Construct a Card Details with default properties.
     */
    public CardDetails() {
        // The request stays null and helpOptions stays null until setHelpOptions is called.
        // sessionStore is created once here and never replaced.
        status = CastCard.Kind.UNKNOWN;
        playOptions = new SmartPlayOptions();
        helpOptions = null;
        sessionStore = new AutoSelector();
        homeState = HomeFlowState.DEFAULT;
        observers = new ArrayList<>();
    }

    /**
     * Add an observer.
     * @param screen The object to add.
     */
    public void addObserver(ScreenType2 screen) {
        // No duplicate check is made, so adding the same screen twice stores it twice. No removal
        // method exists.
        observers.add(screen);
    }

    /**
     * Determine if an object is a registered observer.
     * @param screen Object to test.
     * @return True if the object was added as an observer.
     */
    public boolean hasObserver(ScreenType2 screen) {
        // Matches by equals() through ArrayList.contains.
        return observers.contains(screen);
    }
}
