package tv.belsario.model.discovery.scanners;

/**
 * Base class for all discovery scanners
 * 
 * This should not be instantiated directly.
 * 
 * Derived classes implement
 * 
 *   start(),
 *   pause(),
 *   stop()
 *
 */
public abstract class DiscoveryScanner {
	// Debugging
    private static final String TAG = "tv.belsario.model.discovery.scanners.a";
    
    // Specific name of scanner
    private ScannerType _scannerType;
    
    // State of scanner
    public enum ScanState
    {
    	ACTIVE,
    	PASSIVE,
    	STOPPED
    }
    /**
     * The state is static, so one value is shared by every scanner; setting it on any instance
     * changes isActive() for all of them.
     */
    public static ScanState currentState = ScanState.STOPPED;
    
    /**
     * Constructor
     */
    public DiscoveryScanner(ScannerType scannerType) {
		_scannerType = scannerType;
	}
    
    /**
     * No check on the transition; any state may follow any other, including STOPPED straight to
     * ACTIVE.
     */
    public static void setState(ScanState state) {
    	currentState = state;
    }
    public static boolean isActive() {
    	return (currentState == ScanState.ACTIVE);
    }
    public static boolean isPassive() {
    	return (currentState == ScanState.PASSIVE);
    }
    
    /**
     * The default branch is unreachable while the enum holds only these three values; it keeps the
     * switch total if a value is added.
     */
    public static String getStateName() {
        switch (currentState) {
            case ACTIVE: return "ACTIVE";
            case PASSIVE: return "PASSIVE";
            case STOPPED: return "STOPPED";
            default: return "UNKNOWN";
        }
    }
    
    /**
     * Empty hooks, so subclasses override only the ones they need.
     */
    public void onStart() {
    	// Override in subclass
    }
    public void onStop() {        
        // Override in subclass
    }
    public void onRestart() {
    	// Override in subclass
    }
    
	/**
	 * Call start implementations in subclasses.
	 */
	public abstract void start();
	
	/**
	 * Call pause implementations in subclasses.
	 */
	public abstract void pause();
	
	/**
	 * Call stop implementations in subclasses.
	 */
	public abstract void stop();
    
}
