package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.internal.LazyStartableServiceDescription;

/** Makes the lazily started services that an application's whisperplay XML declares. */
public interface DescriptionFactory {
    LazyStartableServiceDescription createLazyStartableServiceDescription(ServiceDescriptionParameters parameters);
}
