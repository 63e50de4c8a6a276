package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.ServiceEndpoint;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

/**
 * The main Lightning service.
 */
public interface Lightning extends HeartbeatService {

    /**
     * Request a dedicated input connection with the configuration in {@code cfg}.
     *
     * @param cfg encrypted configuration blob and key that describes how to configure the connection
     */
    @TFunctionMetadata(oneway = true, ids = 1)
    void requestDedicatedInputConnection(
            LEncryptedInputConnection cfg) throws TException;

    /**
     * Relay encrypted input events to the server.
     *
     * @param eventBlob The encrypted blob
     * @param key The symmetric key that was used to encrypt the blob
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    void relayEncryptedInputEvent(byte[] eventBlob,
                             byte [] key) throws TException;

    /**
     * Relay a control event to the sever.
     *
     * @param event the control event to relay
     */
    @TFunctionMetadata(oneway = true, ids = 1)
    void relayControl(LControlEvent event) throws TException;

    /**
     * Relay IF client mode change to the server.
     *
     * @param changeTo the IF client mode type
     */
    @TFunctionMetadata(oneway = true, ids = 1)
    void relayClientModeChange(
            LClientStateChangeType changeTo) throws TException;

    /**
     * Check whether a key, provided by {@code purpose}, is valid.
     *
     * @param purpose A string identifier describing some subset of keys that are applicable for
     *                checking.
     * @param key The key
     * @param iv The IV
     */
    @TFunctionMetadata(oneway = false, ids = {1, 2, 3})
    boolean checkKeyValidity(
        String purpose,
        byte[] key,
        byte[] iv) throws TException;

    /**
         * Obtain info about the availability of a service / feature.
         *
         * @param featureId the feature id to check.
         */
    @TFunctionMetadata(oneway = false, ids = {1}, exceptionIds = {1})
    LFeatureSupportInfo requestFeatureAvailabilityList(
            int featureId) throws LightningException, TException;

    /**
     * Initiate a key exchange with the Server.
     */
    @TFunctionMetadata(oneway = false, ids = {}, exceptionIds = 1)
    public String startExchange() throws LightningException, TException;

    /**
     * Stop key exchange with the Server.
     */
    @TFunctionMetadata(oneway = false, ids = {}, exceptionIds = 1)
    public void stopExchange() throws LightningException, TException;


    /**
     * Add a new heartbeat/state event listener.
     * 
     * @param listenerServiceEndpoint the ServiceEndpoint via which listener callbacks will be made
     */
    @TFunctionMetadata(oneway = false, ids = {1})
    void addListener(ServiceEndpoint listenerServiceEndpoint) throws TException;

    /**
     * Remove a heartbeat/state event listener.
     * 
     * @param listenerServiceEndpoint the ServiceEndpoint used for the listener callbacks
     */
    @TFunctionMetadata(oneway = false, ids = {1})
    void removeListener(ServiceEndpoint listenerServiceEndpoint) throws TException;

    /**
     * One-way with no arguments, so the server cannot tell from this call alone which endpoint to
     * remove.
     */
    @TFunctionMetadata(oneway = true, ids = {})
    void removeListenerOneWay() throws TException;

    /**
     * Returns the server's own version info in reply to the client's; the caller decides
     * compatibility.
     */
    @TFunctionMetadata(oneway = false, ids = {1})
    LProtocolVersionInfo checkProtocolVersion(LProtocolVersionInfo clientVersionInfo) throws TException;

    /**
     * Check the current server state.
     *
     */
    @TFunctionMetadata(oneway = false, ids = {})
    LStateEvent getCurrentServerState() throws TException;


    /**
     * To start listening to voice search audio stream.
     *
     * @param encoding the format in which the stream is transmitted
     * @param sampleRate the sample rate of the stream / source
     * @param channels the number of channels in the stream / source
     *
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2, 3})
    void startVoiceSearch(int encoding,
                          int sampleRate,
                          int channels) throws TException;

    /**
     * To stop the Voice Search audio streaming.
     */
    @TFunctionMetadata(oneway = true, ids = {})
    void stopVoiceSearch() throws TException;

    /**
     * Perform voice input by passing a buffer of audio bytes.
     *
     * @param data the buffer bytes containing audio frames
     */
    @TFunctionMetadata(oneway = true, ids = {1})
    void relayVoiceData(byte[] data) throws TException;

    /**
     * Perform voice input by passing an encrypted blob containing audio data
     *
     * @param encryptedData The encrypted blob
     * @param key The symmetric key that was used to encrypt the audio data
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void relayEncryptedVoiceData(byte[] encryptedData,
                                        byte[] key) throws TException;

    /**
     * Sends patches of the client text to the server.
     *
     * @param encryptedData the encrypted blob for the action.
     * @param key the key used to encrypt the blob for the operation.
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void patchServerText(byte[] encryptedData,
                                byte[] key) throws TException;

    /**
     * Requests the currently available shortcut list from Server.
     */
    @TFunctionMetadata(oneway = true, ids = {})
    public void requestShortcuts() throws TException;

    /**
     * Requests all available apps from the Server.
     */
    @TFunctionMetadata(oneway = true, ids = {})
    public void requestMyApps() throws TException;

    /**
     * Requests current media volume level.
     */
    @TFunctionMetadata(oneway = true, ids = {})
    public void requestCurrentVolume() throws TException;

    /**
     * Requests an image.
     *
     * @param encryptedData the encrypted blob for the action.
     * @param key the key used to encrypt the blob for the operation.
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void requestImage(byte[] encryptedData, byte[] key) throws TException;

    /**
     * Add/remove an given app from user's favorite.
     *
     * @param encryptedData the encrypted blob for the action.
     * @param key the key used to encrypt the blob for the operation.
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void changeFavorites(byte[] encryptedData, byte[] key) throws TException;

    /**
     * Opens a shortcut.
     *
     * @param encryptedData the encrypted data to perform this action.
     * @param key the key used to encrypt the blob for the operation.
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void openShortcut(byte[] encryptedData, byte[] key) throws TException;

    /**
     * Requests a change to the user's apps.
     *
     * @param encryptedData the encrypted blob for the action.
     * @param key the key used to encrypt the blob for the operation.
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void changeMyApps(byte[] encryptedData, byte[] key) throws TException;

    /**
     * Opens one of the user's apps.
     *
     * @param encryptedData the encrypted blob for the action.
     * @param key the key used to encrypt the blob for the operation.
     */
    @TFunctionMetadata(oneway = true, ids = {1, 2})
    public void openMyApps(byte[] encryptedData, byte[] key) throws TException;
}
