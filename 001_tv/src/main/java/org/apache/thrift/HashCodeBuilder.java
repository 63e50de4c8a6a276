/*
 * Accumulates a hash by starting at 17 and, for every append, multiplying the running total by 37
 * and adding the value's hash. Because of this the order of appends matters, and int overflow
 * simply wraps around.
 */
package org.apache.thrift;

import java.lang.reflect.Array;

/**
 * Builds a hash code from the values appended to it, in order, for the generated Thrift types
 * (libthrift has no such class). Arrays are hashed by their elements.
 */
public class HashCodeBuilder {
    private static final int MULTIPLIER = 37;
    private int total = 17;

    public HashCodeBuilder append(boolean value) {
        total = total * MULTIPLIER + (value ? 0 : 1);
        return this;
    }

    public HashCodeBuilder append(byte value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(char value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(short value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(int value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(long value) {
        // Folds the high and low 32 bits together by XOR, the same way Long.hashCode does.
        total = total * MULTIPLIER + (int) (value ^ (value >>> 32));
        return this;
    }

    public HashCodeBuilder append(float value) {
        total = total * MULTIPLIER + Float.floatToIntBits(value);
        return this;
    }

    public HashCodeBuilder append(double value) {
        // Goes through the long bit pattern, so 0.0 and -0.0 give different hashes.
        return append(Double.doubleToLongBits(value));
    }

    public HashCodeBuilder append(Object value) {
        if (value == null) {
            total = total * MULTIPLIER;
        } else if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                append(Array.get(value, i));
            }
        } else {
            total = total * MULTIPLIER + value.hashCode();
        }
        return this;
    }

    public int toHashCode() {
        return total;
    }

    @Override
    public int hashCode() {
        return toHashCode();
    }
}
