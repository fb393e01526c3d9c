/*
 * Native entry points for payment initialisation and order requests.
 */
package com.brilavan.core.kinetic.jni;

public final class PayNative {

    public static native void init();

    public static native void orderPay(int cid,int cid2,int gearIndex,String proId);
}
