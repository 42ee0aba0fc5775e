/*
 * Declares four enum constants that name kinds of data, with no further behaviour.
 */
package com.garritia.schoolconnect.enums;

public enum DATA_TYPE {
    ALERT,
    CIRCULAR,
    CLASSWORK,
    MOMENT
}
