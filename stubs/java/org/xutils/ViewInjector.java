/*
 * One final class imitates xUtils3's view injector, which is an interface in xUtils3. It sets the
 * @ContentView layout, finds views by id for @ViewInject fields, and sets @Event listeners through
 * a reflective setter.
 */
package org.xutils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for xUtils3's view injector (x.view()): sets the @ContentView layout, fills the
 * @ViewInject fields and sets the @Event listeners, by reflection, over the class and its
 * superclasses up to the framework's own.
 */
public final class ViewInjector {

    private interface Finder {
        View find(int id);
    }

    ViewInjector() {
    }

    public void inject(final Activity activity) {
        int layout = layoutOf(activity.getClass());
        if (layout != 0) {
            activity.setContentView(layout);
        }
        inject(activity, new Finder() {
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public void inject(final Dialog dialog) {
        int layout = layoutOf(dialog.getClass());
        if (layout != 0) {
            dialog.setContentView(layout);
        }
        inject(dialog, new Finder() {
            public View find(int id) {
                return dialog.findViewById(id);
            }
        });
    }

    /** Inflates the fragment's @ContentView layout into the container's parameters and returns it. */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        int layout = layoutOf(fragment.getClass());
        if (layout == 0) {
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        inject(fragment, view);
        return view;
    }

    public void inject(Object handler, final View view) {
        inject(handler, new Finder() {
            public View find(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static int layoutOf(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView.value();
            }
        }
        return 0;
    }

    private static boolean isOwn(Class<?> c) {
        String name = c.getName();
        return !name.startsWith("java.") && !name.startsWith("android.");
    }

    private static void inject(Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); c != null && isOwn(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = finder.find(viewInject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = finder.find(id);
                    if (view != null) {
                        setListener(view, event.type(), handler, method);
                    }
                }
            }
        }
    }

    /** Calls view.set<Type>(listener), the listener calling method on handler with its arguments. */
    private static void setListener(View view, Class<?> type, final Object handler, final Method method) {
        // The proxy calls the annotated method on every event, with no check on the time between
        // calls. xUtils3 drops a repeated click that comes within a short span of the last one.
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getDeclaringClass() == Object.class) {
                            if (m.getName().equals("equals")) {
                                return proxy == args[0];
                            }
                            if (m.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            }
                            return method.toString();
                        }
                        try {
                            return method.invoke(handler, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
        try {
            view.getClass().getMethod("set" + type.getSimpleName(), type).invoke(view, listener);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
