/*
 * Callback contract through which registered code receives named events from the event manager.
 */
package tv.belsario.api.session

public interface BelsarioEventHandler {

    public fun onEvent(event: BelsarioEvent)
}
