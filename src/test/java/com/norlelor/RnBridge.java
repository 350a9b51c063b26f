package com.norlelor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.synorex.pilot.MultiCDN;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * What the JS side of React Native would be, for the example and the module tests: native maps
 * as JavaOnlyMap/JavaOnlyArray (Arguments shadowed; com.facebook.react.bridge instrumented), a
 * bridge whose JS modules record what they are sent, and promises and callbacks that record
 * their answers.
 */
public class RnBridge {
    /** Everything the modules sent to JS, as "module.method [arguments]". */
    public static final List<String> js = new CopyOnWriteArrayList<>();

    /**
     * Robolectric's runner, with SoLoader put in its test mode (libraries "load" without loading)
     * before Robolectric creates the application and runs its onCreate, which calls SoLoader.init.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.facebook.soloader.SoLoader")
                    .getMethod("setInTestMode").invoke(null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * The natives of MultiCDN (libpilot can't load on this JVM): calls are recorded, and a URL comes
     * back unchanged. Needs com.synorex.pilot instrumented.
     */
    @Implements(MultiCDN.class)
    public static class ShadowMultiCDN {
        public static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void initWithKey(String appKey) {
            calls.add("initWithKey " + appKey);
        }

        @Implementation
        protected static String generateUrl(String url, String token) {
            calls.add("generateUrl " + url + " " + token);
            return url;
        }
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        protected static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() != Object.class) return handler.invoke(self, method, args);
                if (method.getName().equals("equals")) return self == args[0];
                return method.getName().equals("hashCode") ? (Object) System.identityHashCode(self) : type.getSimpleName();
            }
        }));
    }

    /**
     * MainActivity as Robolectric builds and creates it, launched with intent (or none). React
     * Native starts its bridge on a thread of its own, which fails there (no native libraries).
     * This build has one resource table, where the support library's appcompat layouts (the EPG
     * app's) win over androidx appcompat's; their views are made as the androidx classes of the
     * same names, as React Native's AppCompat expects.
     */
    public static MainActivity mainActivity(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        LayoutInflater.from(controller.get()).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (!name.startsWith("android.support.v7.")) return null;
                try {
                    return (View) Class.forName(name.replace("android.support.v7.", "androidx.appcompat."))
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        return controller.create().get();
    }

    /** A context whose bridge is up (JS modules record their calls into js) and whose current activity is the one given. */
    public static ReactApplicationContext context(Application application, Activity activity) {
        final MessageQueueThread thread = proxy(MessageQueueThread.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getName().equals("runOnQueue")) ((Runnable) args[0]).run();
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });
        final ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                return method.getReturnType() == MessageQueueThread.class ? thread : null;
            }
        });
        CatalystInstance bridge = proxy(CatalystInstance.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getName().equals("getReactQueueConfiguration")) return queues;
                if (method.getName().equals("getJSModule")) {
                    final Class<?> module = (Class<?>) args[0];
                    return proxy(module, new InvocationHandler() {
                        @Override
                        public Object invoke(Object self, Method method, Object[] args) {
                            js.add(module.getSimpleName() + "." + method.getName() + " " + Arrays.deepToString(args));
                            return null;
                        }
                    });
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
        js.clear();
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.initializeWithInstance(bridge);
        if (activity != null) context.onHostResume(activity);
        return context;
    }

    /** A promise that adds what it is resolved with, or "rejected: ..." with its reason, to answers. */
    public static Promise promise(final List<Object> answers) {
        return proxy(Promise.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getName().equals("resolve")) answers.add(args[0]);
                else answers.add("rejected: " + Arrays.toString(args));
                return null;
            }
        });
    }

    /** A callback that adds its first argument to answers. */
    public static Callback callback(final List<Object> answers) {
        return proxy(Callback.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                Object[] values = (Object[]) args[0];
                answers.add(values.length > 0 ? values[0] : null);
                return null;
            }
        });
    }
}
