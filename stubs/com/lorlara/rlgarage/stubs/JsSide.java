/*
 * Stand-in for React Native's JS side (a CatalystInstance), which can't run on a JVM. It gives
 * a context its message queues, and each JS module that native code asks it for, such as
 * RCTEventEmitter, keeps the events that it receives for the caller.
 */
package com.lorlara.rlgarage.stubs;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class JsSide implements InvocationHandler {
    /**
     * Each event received, as its arguments: the target view's id, the event's name and its map.
     */
    public final List<Object[]> events = new ArrayList<>();

    private final ReactQueueConfiguration queues = ReactQueueConfigurationImpl.create(
        ReactQueueConfigurationSpec.createDefault(),
        e -> {
            throw new RuntimeException(e);
        }
    );

    public CatalystInstance instance() {
        return proxy(CatalystInstance.class);
    }

    private <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getReactQueueConfiguration":
                return queues;
            case "isDestroyed":
                return false;
            case "getJSModule":
                return proxy((Class<?>) args[0]);
            case "receiveEvent":
                events.add(args);
                return null;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
