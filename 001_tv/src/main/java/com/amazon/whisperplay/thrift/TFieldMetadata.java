/*
 * Runtime-retained field annotation, so reflection can pair each field with its Thrift id and, for
 * primitives, the bit that says whether it was set.
 */
package com.amazon.whisperplay.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a Thrift structure with its field id and, where the field is a primitive,
 * the index of its flag in the structure's __isset_vector (-1: written when not null).
 * Read by MarshalHelper through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TFieldMetadata {
    short id();

    int isSetIndex() default -1;
}
