/*
 * Holds only an empty Builder base whose parameter T is the concrete builder's own type.
 */
package com.brilavan.core.common.pattern;

/**
 * 创建者模式/构造者模式类
 */
@SuppressWarnings("unused")
public class BuilderParent {
    public static abstract class Builder<T extends Builder<T>> {
    }
}
