package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.core.android.ServiceDescription;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;

/** The DescriptionFactory of Android: services started through an activity or Android service. */
public class GenericDescriptionFactoryImpl implements DescriptionFactory {
    @Override
    public LazyStartableServiceDescription createLazyStartableServiceDescription(ServiceDescriptionParameters parameters) {
        return new ServiceDescription(parameters);
    }
}
