package com.amazon.whisperlink.internal;

/** Plug-in factory of extra explorers, registered in the PlugInStore. */
public interface ExplorerFactory {

    /** The factory's explorers, or null when it has none. */
    Explorer[] createExplorers();
}
