package tv.belsario.model.session;

/*
 * Transient data that is not required to be retained accross app restarts
 */

public class SessionState {

    /**
     * Lazily created without synchronization, so two threads calling getInstance at once could
     * each build an instance.
     */
    private static SessionState _instance;

    /**
     * Held in memory only; resets to false whenever the process restarts.
     */
    public boolean enabled = false;

    public static SessionState getInstance() {
        if (_instance == null) {
            _instance = new SessionState();
        }
        return _instance;
    }
}
