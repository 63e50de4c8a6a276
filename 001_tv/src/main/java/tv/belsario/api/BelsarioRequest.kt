/*
 * Holds what one playback request needs: the app's video object, a GUID and a start position, plus
 * optional metadata and a callback that callers may set after construction.
 */
package tv.belsario.api

class BelsarioRequest {
    lateinit var appVideo: Any
        private set
    var guid: String
        private set
    var startPosition: Long
        private set
    var metadata: VideoMetadata? = null
        private set
    private var callback: RequestCallback? = null

    constructor(appVideo: Any, guid: String, startPosition: Long) {
        this.appVideo = appVideo
        this.guid = guid
        this.startPosition = startPosition
        this.metadata = null
    }

    private constructor(metadata: VideoMetadata?, startPosition: Long) {
        guid = ""
        this.metadata = metadata
        this.startPosition = startPosition
    }

    fun getCallback(): RequestCallback? {
        return callback
    }

    fun setCallback(callback: RequestCallback) {
        this.callback = callback
    }

    /**
     * Only the GUID is included, so two requests for the same GUID with different start positions
     * give the same description.
     */
    fun description(): String {
        return "GUID=$guid"
    }
}
