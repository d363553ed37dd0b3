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

    /** The app's static state that a flow leaves behind: a new process starts with it empty. */
    private static final String[][] PROCESS_STATE = {
        {"com.ralratra.android.model.PreferencesModel", "instance", "healthAuthToken", "healthAuthTokenExpiration"},
        {"com.ralratra.android.fragment.util.FragmentHelper", "fragmentBranch", "storedObject"},
        {"com.ralratra.android.activity.ExerciseDetailsActivity", "exercises"},
        {"com.ralratra.android.service.GymAttendanceService", "apiClient", "wifiLock"},
        {"com.ralratra.android.aws.AwsPactUtils", "credentialsProvider", "s3Client", "transferUtility"},
        {"com.amazonaws.mobileconnectors.s3.transferutility.TransferDBUtil", "transferDBBase"},
        {"com.facebook.Session", "activeSession"},
    };

    /** Each test is a new process: the app's static state starts empty, as it would. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String[] state : PROCESS_STATE) {
            Class<?> type = Class.forName(state[0], false, sandbox.getRobolectricClassLoader());
            for (int i = 1; i < state.length; i++) {
                Field field = type.getDeclaredField(state[i]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Background work that a test started (database tasks, requests) ends with its process. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && workerBusy()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /** Whether one of the app's background workers is running (a request waits on its answer). */
    public static boolean workerBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ralratra.server")
                .doNotAcquirePackage("com.ralratra.apptest")
                .build();
    }
}
