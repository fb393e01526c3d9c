/*
 * Holds an init method whose body is empty, so calling it does nothing.
 */
package com.brilavan.core.kinetic.config;

public class InfoConfig {

    public void init() {

    }
}
