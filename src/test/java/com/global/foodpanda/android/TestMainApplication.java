package com.global.foodpanda.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import unnamed.AppSettings;
import uploadserver.UploadServer;

/** Robolectric's stand-in for MainApplication: the device's grants and the upload server, then the real start. */
public class TestMainApplication extends MainApplication {

    public static final UploadServer SERVER = startServer();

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
            Field monitor = Class.forName("unnamed.ForegroundMonitor").getDeclaredField("instance");
            monitor.setAccessible(true);
            monitor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppSettings.getInstance().setServerAddress("http://localhost:" + SERVER.getPort() + "/");
        super.onCreate();
    }
}
