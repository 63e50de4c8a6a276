package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The annotated member is more visible than it needs to be, so that tests can reach it. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface VisibleForTesting {
}
