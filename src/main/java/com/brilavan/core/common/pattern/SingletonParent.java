/*
 * getInstance creates at most one instance per subclass, storing it in a shared static map on the
 * first request for that class and returning it on every later request; the method is synchronized
 * on SingletonParent.
 */
package com.brilavan.core.common.pattern;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例模式类
 */
public abstract class SingletonParent {
	public static synchronized <E extends SingletonParent> SingletonParent getInstance(
			Class<E> clazz) {
		SingletonParent result = null;
		if (InstanceRegistry.getInstances().containsKey(clazz)) {
			result = InstanceRegistry.getInstances().get(clazz);
		} else {
			try {
				// Needs a no-argument constructor the caller can reach; otherwise the exception's
				// trace is printed, null is returned and nothing is cached, so a later call tries
				// again.
				result = clazz.newInstance();
				InstanceRegistry.getInstances().put(clazz, result);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static final class InstanceRegistry {
		public static Map<Class<? extends SingletonParent>, SingletonParent> instances = new HashMap<>();

		public static Map<Class<? extends SingletonParent>, SingletonParent> getInstances() {
			return instances;
		}
	}
}
