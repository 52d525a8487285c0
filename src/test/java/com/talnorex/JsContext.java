/*
 * Builds a React context for Robolectric tests. It launches MainActivity, reads the application's
 * ReactNativeHost packages by reflection, creates the last package's native modules against
 * itself, and resumes them with that activity. Each JS module it hands out is a proxy that records
 * call arguments in events, which last() searches.
 */
package com.talnorex;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the JS side of the launched MainActivity: records what the modules emit, and holds the
 * modules that the app's package creates.
 */
public class JsContext extends ReactApplicationContext {
    /**
     * Field initialisers run right after super(), so the activity already exists when the
     * constructor body passes it to onHostResume.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /** Each emitted event as {name, data}. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public JsContext() throws Exception {
        super(RuntimeEnvironment.getApplication());
        // getPackages is protected, so it is made accessible. Invoking the Method found on the
        // base class still dispatches to the app's own override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<?> packages = (List<?>) getPackages.invoke(
                ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost());
        // The last package is taken as the app's; an empty list makes get(-1) throw.
        ReactPackage appPackage = (ReactPackage) packages.get(packages.size() - 1);
        for (NativeModule module : appPackage.createNativeModules(this)) {
            modules.put(module.getName(), module);
        }
        onHostResume(activity);
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) modules.get(name);
    }

    /** The data of the last event of that name, or null. */
    public Object last(String name) {
        synchronized (events) {
            // Scans newest first, so the latest of repeated events wins.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (name.equals(events.get(i)[0])) {
                    return events.get(i)[1];
                }
            }
        }
        return null;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Any method called on the proxy records its argument array, so a call such as emit(name,
        // data) becomes {name, data}, the shape last() reads.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    events.add(args);
                    return null;
                }));
    }
}
