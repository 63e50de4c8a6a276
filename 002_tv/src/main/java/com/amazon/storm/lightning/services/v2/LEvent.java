/*
 * Wraps either an input event, together with a delay, or a control event; the constructor used
 * decides which one is set. getEvent hands back whichever is present. equals and hashCode look
 * only at the wrapped events, never at the delay.
 */
package com.amazon.storm.lightning.services.v2;

public class LEvent extends LBaseObject {

	/**
	 * Only the input-event constructor sets the delay, so an event built around a control event
	 * always reports 0.
	 */
	private long delay = 0;
	private LInputEvent lInputEvent;
	private LControlEvent lControlEvent;
	
	public LEvent(LInputEvent iEvent, long delay) {
		this.lInputEvent = iEvent;
		this.delay = delay;
	}
	
	public LEvent(LControlEvent cEvent) {
		this.lControlEvent = cEvent;
	}
	
	public long getDelay() {
		return delay;
	}

	/**
	 * Prefers the input event; it falls back to the control event, which is null only if the
	 * control constructor was given null.
	 */
	public Object getEvent() {
		return isSetLInputEvent() ? this.lInputEvent : this.lControlEvent;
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
	
	@Override
	public boolean equals(Object that) {
	  if (that == null)
	    return false;
	  if (that instanceof LEvent)
	    return this.equals((LEvent)that);
	  return false;
	}

	/**
	 * Each event field matches when both sides lack it, or when both hold equal values. The delay
	 * is not compared, so two input events that differ only in delay are equal.
	 */
	public boolean equals(LEvent that) {
	  if (that == null)
	    return false;
	
	  boolean isset_lInputEvent = isSetLInputEvent();
	  boolean isset_that_lInputEvent = that.isSetLInputEvent();
	  if (isset_lInputEvent || isset_that_lInputEvent)
	  {
	    if (!(isset_lInputEvent && isset_that_lInputEvent))
	      return false;
	    if (!this.lInputEvent.equals(that.lInputEvent))
	      return false;
	  }
	
	  boolean isset_lControlEvent = isSetLControlEvent();
    boolean isset_that_lControlEvent = that.isSetLControlEvent();
	  if (isset_lControlEvent || isset_that_lControlEvent)
	  {
	    if (!(isset_lControlEvent && isset_that_lControlEvent))
	      return false;
	    if (!this.lControlEvent.equals(that.lControlEvent))
	      return false;
	  }
	
	  return true;
	}

	@Override
	public int hashCode() {
	  // Uses the input event's hash when present, else the control event's, else 0. Equal LEvents
	  // hold equal wrapped events, so their hashes agree.
	  if (isSetLInputEvent())
	      return this.lInputEvent.hashCode();
	  if (isSetLControlEvent())
      return this.lControlEvent.hashCode();
	  return 0;
	}

	@Override
	public String toString() {
	  // Lists only the events that are set, so an LEvent holding neither prints as "LEvent()".
	  StringBuffer sb = new StringBuffer("LEvent(");
	  boolean first = true;
	
	  if (isSetLInputEvent()) {
	    sb.append("lInputEvent:");
	    if (this.lInputEvent == null) {
	      sb.append("null");
	    } else {
	      sb.append(this.lInputEvent);
	    }
	    first = false;
	  }
	  if (isSetLControlEvent()) {
      if (!first) sb.append(", ");
      sb.append("lControlEvent:");
      if (this.lControlEvent == null) {
        sb.append("null");
      } else {
        sb.append(this.lControlEvent);
      }
      first = false;
	  }
	  sb.append(")");
	  return sb.toString();
	}
}
