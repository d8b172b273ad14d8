/*
 * Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (the library is
 * served by no registry). The stand-in runs downloads in the order they start, whatever their
 * priority.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
