/*
 * Test application that prepares the real start. It points the recording library at a local upload
 * server, resets the library's foreground monitor, and swaps Adjust's package handler for one that
 * only collects packages into SENT.
 */
package com.global.foodpanda.android;

import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppSettings;
import uploadserver.UploadServer;

/** Robolectric's stand-in for MainApplication: the device's grants and the upload server, then the real start. */
public class TestMainApplication extends MainApplication {

    /**
     * Started once when the class loads, on port 0 so the system picks a free port; getPort
     * reports the port it chose.
     */
    public static final UploadServer SERVER = startServer();
    public static final List<ActivityPackage> SENT = new CopyOnWriteArrayList<>();

    private static UploadServer startServer() {
        try {
            return UploadServer.start(0, new File("stubs/uploadserver/settings.json"), new File("target/uploads"), RECORDING_API_KEY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions("android.permission.INTERNET");
        // Each test's application is a new process to the recording library: its monitor starts afresh
        try {
            // Sets the static instance field to null through reflection, so the next getInstance
            // builds a new monitor.
            Field monitor = Class.forName("unnamed.ForegroundMonitor").getDeclaredField("instance");
            monitor.setAccessible(true);
            monitor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppSettings.getInstance().setServerAddress("http://localhost:" + SERVER.getPort() + "/");
        // Adjust's test hook receives every package that the app's Adjust sends
        Adjust.getDefaultInstance().teardown(true);
        SENT.clear();
        // Every handler method returns null; only addPackage has an effect, which is adding its
        // package to SENT.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(IPackageHandler.class.getClassLoader(),
                new Class<?>[] {IPackageHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addPackage")) {
                        SENT.add((ActivityPackage) args[0]);
                    }
                    return null;
                }));
        // Runs last, so the real start already sees the granted permission, the local server
        // address and the collecting handler.
        super.onCreate();
    }
}
