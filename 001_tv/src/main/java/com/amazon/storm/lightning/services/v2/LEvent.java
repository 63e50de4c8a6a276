/*
 * Wraps exactly one of an input event or a control event, plus a delay that only the input-event
 * constructor sets; control events always carry a delay of 0. getEvent hands back whichever
 * payload is present, preferring the input event. Equality and the hash depend only on the wrapped
 * events; the delay plays no part in either.
 */
package com.amazon.storm.lightning.services.v2;

public class LEvent extends LBaseObject {
  private LInputEvent lInputEvent;
  private LControlEvent lControlEvent;
  /**
   * Only set by the input-event constructor; the value is stored and returned as is, with no range
   * check.
   */
  private long delay;

  public long getDelay() {
    return this.delay;
  }

  public LEvent(LInputEvent lInputEvent, long delay) {
    this.lInputEvent = lInputEvent;
    this.delay = delay;
  }

  public LEvent(LControlEvent lControlEvent) {
    this.delay = 0;
    this.lControlEvent = lControlEvent;
  }

  /**
   * Falls through to the control event whenever no input event is set, so it returns null only if
   * neither payload was given.
   */
  public Object getEvent() {
    if (isSetLInputEvent())
      return this.lInputEvent;
    else {
      return this.lControlEvent;
    }
  }

  public LInputEvent getLInputEvent() {
    return this.lInputEvent;
  }

  public boolean isSetLInputEvent() {
    return this.lInputEvent != null;
  }

  public LControlEvent getLControlEvent() {
    return this.lControlEvent;
  }

  public boolean isSetLControlEvent() {
    return this.lControlEvent != null;
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if ((that instanceof LEvent))
      return equals((LEvent)that);
    return false;
  }

  /**
   * For each payload, a mismatch in presence returns false, and when both sides have it the
   * payloads' own equals decides; two events with both payloads absent are equal.
   */
  public boolean equals(LEvent that) {
    if (that == null)
      return false;

    boolean this_present_lInputEvent = isSetLInputEvent();
    boolean that_present_lInputEvent = that.isSetLInputEvent();
    if ((this_present_lInputEvent) || (that_present_lInputEvent)) {
      if (!(this_present_lInputEvent) || (!that_present_lInputEvent))
        return false;
      if (!this.lInputEvent.equals(that.lInputEvent)) return false;

    }

    boolean this_present_lControlEvent = isSetLControlEvent();
    boolean that_present_lControlEvent = that.isSetLControlEvent();
    if ((this_present_lControlEvent) || (that_present_lControlEvent)) {
      if (!(this_present_lControlEvent) || (!that_present_lControlEvent))
        return false;
      if (!this.lControlEvent.equals(that.lControlEvent)) return false;

    }

    return true;
  }

  /**
   * Hashes the input event when present, otherwise the control event, otherwise 0, matching the
   * precedence used by getEvent.
   */
  public int hashCode() {
    if (isSetLInputEvent())
      return this.lInputEvent.hashCode();
    if (isSetLControlEvent())
      return this.lControlEvent.hashCode();
    return 0;
  }

  /**
   * Lists only the payloads that are set, so an input event gives "LEvent(lInputEvent:...)" and
   * the delay never appears.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("LEvent(");
    boolean first = true;

    if (isSetLInputEvent()) {
      sb.append("lInputEvent:");
      if (this.lInputEvent == null)
        sb.append("null");
      else {
        sb.append(this.lInputEvent);
      }
      first = false;
    }
    if (isSetLControlEvent()) {
      if (!first) sb.append(", ");
      sb.append("lControlEvent:");
      if (this.lControlEvent == null)
        sb.append("null");
      else {
        sb.append(this.lControlEvent);
      }
    }
    sb.append(")");
    return sb.toString();
  }
}
