/*
 * Extends LazyStartable with the Description of the service that startService will register.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

/** A lazily started service together with the description it registers under. */
public interface LazyStartableServiceDescription extends LazyStartable {
    Description getDescription();
}
