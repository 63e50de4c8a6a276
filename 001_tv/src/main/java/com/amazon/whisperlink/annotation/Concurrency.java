/*
 * Groups the thread-safety marker annotations in one holder that cannot be instantiated. They are
 * kept in class files but are not readable at run time, so they change no behavior.
 */
package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Documents the thread-safety of classes and the locks that guard fields and methods. */
public final class Concurrency {
    /**
     * The private constructor stops instances from being made; only the nested annotations are
     * meant for use.
     */
    private Concurrency() {
    }

    /** The field or method is only accessed while holding the named lock ("this": the object). */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    public @interface GuardedBy {
        /**
         * GuardedBy declares no Target, so the compiler accepts it on any element.
         */
        String value();
    }

    /** Instances of the class may be used from several threads at once. */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.TYPE)
    public @interface ThreadSafe {
    }

    /** Instances of the class must not be used from several threads at once. */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.TYPE)
    public @interface NotThreadSafe {
    }
}
