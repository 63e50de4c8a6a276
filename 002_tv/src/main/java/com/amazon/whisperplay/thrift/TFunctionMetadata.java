/*
 * Annotation that keeps Thrift call details on a method at run time; RUNTIME retention is what
 * lets reflection find it. oneway defaults to false, exceptionIds to empty.
 */
package com.amazon.whisperplay.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a Thrift service interface with the field ids of its arguments, whether the
 * call is oneway (no reply) and the field ids of the exceptions the reply may hold.
 * Read by ClientFactory through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TFunctionMetadata {
    /**
     * Has no default, so every annotated method must state its argument ids.
     */
    short[] ids();

    boolean oneway() default false;

    short[] exceptionIds() default {};
}
