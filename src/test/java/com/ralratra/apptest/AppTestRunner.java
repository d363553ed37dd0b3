package com.ralratra.apptest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric with the API server stand-in running: the server and this package stay outside
 * the sandbox, shared by every test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestServer.SERVER.getClass();
    }

    /** Each test is a new process: the app's preferences singleton starts empty, as it would. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> preferences = sandbox.bootstrappedClass(Class.forName("com.ralratra.android.model.PreferencesModel"));
        for (String name : new String[] {"instance", "healthAuthToken", "healthAuthTokenExpiration"}) {
            Field field = preferences.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ralratra.server")
                .doNotAcquirePackage("com.ralratra.apptest")
                .build();
    }
}
