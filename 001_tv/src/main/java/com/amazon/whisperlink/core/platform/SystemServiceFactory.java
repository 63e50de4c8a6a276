package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.RegistrarService;

/** Plug-in factory of extra system services, registered in the PlugInStore. */
public interface SystemServiceFactory {

    /** A server hosting the factory's services, or null when it has none. */
    DefaultSystemServiceServer createServices(RegistrarService registrar);
}
