package com.brilavan.host;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Part of the host stand-in: Robolectric keeps one class loader for the tests of a run, so the
 * SDK's static state (singletons, "initialized" flags, callbacks) would leak from one test's app
 * start into the next. After each test Robolectric calls reset here (registered in
 * META-INF/services), which puts that state back as a fresh process has it. It provides no shadows itself (robolectric.properties lists them).
 */
public class HostReset implements ShadowProvider {
    /**
     * Classes whose static fields go back to their default (null, 0, false); their static final
     * collections and maps are emptied.
     */
    static final String[] STATIC_STATE = {
            "com.brilavan.ad.ADAgents.KSSpalsh",
            "ad.gdt.agent.HeadlineInitAgent",
            "ad.gdt.agent.HeadlineSplashSdk",
            "ad.gdt.agent.HeadlineNativeSplashSdk",
            "com.headline.ads.HeadlineAd",
            "com.kwad.sdk.api.KsAd",
            "com.brilavan.core.kinetic.api.DNSDK",
            "com.brilavan.core.kinetic.api.DNReport",
            "com.brilavan.core.kinetic.config.ConfigVigame",
            "com.brilavan.core.kinetic.autotest.AutoTestParam",
            "com.brilavan.core.kinetic.autotest.ClientConfig",
            "com.brilavan.core.kinetic.jni.CoreNative",
            "com.brilavan.core.kinetic.jni.MmChnlManager",
            "com.brilavan.core.kinetic.jni.ADNative",
            "com.brilavan.core.kinetic.jni.CashNative",
            "com.brilavan.core.kinetic.jni.InviteNative",
            "com.brilavan.core.kinetic.jni.NetCashNative",
            "com.brilavan.core.kinetic.jni.UmengNative",
            "com.brilavan.core.kinetic.common.param.Utils",
            "com.brilavan.core.common.utils.SPUtil",
            "com.brilavan.social.SocialManager",
            "com.brilavan.social.wechat.WeChatApi",
            "com.brilavan.host.AdHost",
            "com.qq.e.comm.managers.GDTAdSdk",
            "ad.gdt.agent.GdtInitAgent",
            "ad.gdt.agent.GdtSplashSdk",
            "ad.gdt.agent.GdtNativeSplashSdk",
            "com.brilavan.tj.umeng.UMengCommonUtil",
            "com.umeng.analytics.MobclickAgent",
            "com.umeng.commonsdk.UMConfigure",
            "com.qq.gdt.action.GDTAction",
            "f.h.b.a",
            "com.brilavan.ad.nat.AdNativeRend",
            "com.selnoVio.draw.WbLuckyDrawWeb",
            "sdk.draw.ad.NativeAdCache",
            "androidx.work.impl.WorkManagerImpl",
    };

    @Override
    public void reset(ClassTracker tracker) {
        ClassLoader loader = (ClassLoader) tracker;
        try {
            for (String name : STATIC_STATE) {
                if (tracker.isClassLoaded(name)) {
                    clearStatics(loader.loadClass(name));
                }
            }
            if (tracker.isClassLoaded("com.brilavan.core.kinetic.api.DNReport")) {
                set(loader.loadClass("com.brilavan.core.kinetic.api.DNReport"), "reportedPoint", -1);
            }
            String registry = "com.brilavan.core.common.pattern.SingletonParent$InstanceRegistry";
            if (tracker.isClassLoaded(registry)) {
                ((Map<?, ?>) loader.loadClass(registry).getField("instances").get(null)).clear();
            }
            if (tracker.isClassLoaded(NativeHost.class.getName())) {
                loader.loadClass(NativeHost.class.getName()).getMethod("reset").invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void clearStatics(Class<?> cls) throws IllegalAccessException {
        for (Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || field.isSynthetic() || field.getName().startsWith("__robo")) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            // collections and maps first: Robolectric drops final from the classes it instruments
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (!Modifier.isFinal(mod)) {
                field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            }
        }
    }

    static void set(Class<?> cls, String field, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
