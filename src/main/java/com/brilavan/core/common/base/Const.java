/*
 * Holds a single compile-time debug switch, set to true here.
 */
package com.brilavan.core.common.base;

public class Const {
    public static final boolean DEBUG = true;
}
