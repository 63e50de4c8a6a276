/*
 * Holds a version string constant for the fling media controller package.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

public class AmazonFlingVersion {
    protected static final String VERSION = "1.6.3";

    public AmazonFlingVersion() {
    }
}
