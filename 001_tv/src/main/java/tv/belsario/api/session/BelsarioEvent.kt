package tv.belsario.api.session

import org.json.JSONObject

/**
 * Belsario generic event class. Event has a name and some data in the form of a JSON object
 * which can be propagated from a sender to receiver and vice versa.
 */
data class BelsarioEvent(val name: String, val data: JSONObject)
