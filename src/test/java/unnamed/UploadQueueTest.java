/*
 * Runs the upload queue against the test server in TestMainApplication.SERVER, whose output folder
 * shows what arrived. It covers a refused settings request, the upload started by going to the
 * background, the order pending files are sent in, the Wi-Fi-only setting and stopping during an
 * upload. Each test writes files into the app's folder through FileUtils with chosen modification
 * times, drives the singleton queue, then checks which files are left locally and which arrived
 * whole on the server. Tests that change the api key or server address set them back, since the
 * settings are shared singletons too.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.global.foodpanda.android.MainApplication;
import com.global.foodpanda.android.TestMainApplication;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

    @Before
    public void emptyFolder() throws Exception {
        // Both the app's pending-file folder and the server's output folder are emptied after
        // Recording.awaitTasks returns, so every test starts with nothing on either side.
        Recording.awaitTasks();
        for (File file : FileUtils.listFiles()) {
            file.delete();
        }
        for (File file : TestMainApplication.SERVER.getOutputDir().listFiles()) {
            file.delete();
        }
    }

    /**
     * The modification time is set after writing, since writing would reset it; the tests use it
     * to give each file its age.
     */
    private static File write(String name, String text, long modified) throws Exception {
        File file = FileUtils.getFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        file.setLastModified(modified);
        return file;
    }

    private static File uploaded(String name) {
        return new File(TestMainApplication.SERVER.getOutputDir(), name);
    }

    @Test
    public void refusedKeyEndsTheSessionAndWritesTheKeptDiagnostics() throws Exception {
        // Only this first report is expected in recording.log; the one passed false is the one
        // checked to be absent.
        ErrorReporter.report("kept before the settings request");
        ErrorReporter.report(new Exception("not kept"), "reported only", false);
        AppSettings.getInstance().setApiKey("unknown-key");
        // The server refuses a key it was not given, and that refusal is expected to disable the
        // session manager, stop recording and write the kept report to the log.
        UploadQueue.getInstance().uploadSettings();
        // The accepted key goes back straight after the request so later tests are not refused.
        AppSettings.getInstance().setApiKey(MainApplication.RECORDING_API_KEY);

        assertFalse(SessionManager.getInstance().isEnabled());
        assertFalse(Config.getInstance().isRecording());
        String log = FileUtils.readFile(FileUtils.getFile("recording.log"));
        assertTrue(log.contains("kept before the settings request"));
        assertFalse(log.contains("not kept"));
    }

    @Test
    public void goingToTheBackgroundUploadsEachFileWholeAndDeletesWhatIsBroken() throws Exception {
        StringBuilder big = new StringBuilder("{\"frames\":\"");
        // Grows the session file in 16-character blocks until it passes 250 * 1024 = 256000
        // characters. The 11-character head plus 16000 blocks makes 256011, and the closing quote
        // and brace bring it to 256013 bytes, compared byte for byte after the upload.
        while (big.length() < 250 * 1024) {
            big.append("0123456789abcdef");
        }
        File session = write("session-1", big.append("\"}").toString(), 1000);
        File log = write("recording.log", "a line\n", 2000);
        // These three are an unknown type, an empty JSON object and broken JSON. All must be gone
        // locally afterwards, and the first two must not reach the server.
        write("notes.txt", "unknown type", 3000);
        write("empty", "{}", 4000);
        write("broken", "{\"a\":", 5000);
        byte[] sent = Files.readAllBytes(session.toPath());

        // Pausing and stopping an activity puts the app in the background, which starts the
        // upload; awaitTasks then waits for it before the checks.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Recording.awaitTasks();

        assertTrue(FileUtils.listFiles().isEmpty());
        assertArrayEquals(sent, Files.readAllBytes(uploaded("session-1").toPath()));
        assertEquals("a line\n", new String(Files.readAllBytes(uploaded("recording.log").toPath()), "UTF-8"));
        assertFalse(uploaded("notes.txt").exists());
        assertFalse(uploaded("empty").exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pendingFilesAreOrderedByTypeThenAge() throws Exception {
        write("b.ico", "i", 1000);
        write("a.png", "p", 2000);
        write("newer", "{\"a\":1}", 4000);
        write("older", "{\"a\":1}", 3000);
        write("recording.log", "l", 5000);
        write("x.txt", "?", 6000);
        // sortPendingFiles and pendingFiles are private, so the test reaches them by reflection.
        Method sort = UploadQueue.class.getDeclaredMethod("sortPendingFiles");
        sort.setAccessible(true);
        sort.invoke(UploadQueue.getInstance());
        java.lang.reflect.Field pending = UploadQueue.class.getDeclaredField("pendingFiles");
        pending.setAccessible(true);

        List<String> names = new ArrayList<>();
        for (File file : (List<File>) pending.get(UploadQueue.getInstance())) {
            names.add(file.getName());
        }
        ((List<File>) pending.get(UploadQueue.getInstance())).clear();
        // Type comes before age: b.ico is the oldest file yet comes last, after a.png. Within one
        // type age decides, so older (3000) goes ahead of newer (4000).
        assertEquals(List.of("x.txt", "recording.log", "older", "newer", "a.png", "b.ico"), names);
    }

    @Test
    public void wifiOnlyHoldsBackSessionFilesAwayFromWifi() throws Exception {
        // With wifi_only saved as true, the session file should wait for Wi-Fi while the log goes
        // out at once.
        AppSettings.getInstance().save(new JSONObject("{\"app_key\":\"k\",\"upload_allowed\":true,\"wifi_only\":true}"));
        File session = write("session-2", "{\"a\":1}", 1000);
        File log = write("recording.log", "l", 2000);

        UploadQueue.getInstance().start();
        // On Robolectric's default network the session file stays, while the log is sent and
        // deleted.
        assertTrue(session.exists());
        assertFalse(log.exists());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the active network is reported as connected Wi-Fi, the next start sends the session
        // file too.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UploadQueue.getInstance().start();
        assertFalse(session.exists());
    }

    @Test
    public void stopClearsTheQueueAndDropsTheConnectionInProgress() throws Exception {
        File first = write("session-3", "{\"a\":1}", 1000);
        File second = write("session-4", "{\"a\":2}", 2000);
        String address = AppSettings.getInstance().getServerAddress();
        // Opens a socket on a free port that accepts the connection but never answers, so the
        // upload is left waiting for a reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppSettings.getInstance().setServerAddress("http://localhost:" + silent.getLocalPort() + "/");
            // start runs on its own thread because it blocks until the reply, which never comes.
            Thread upload = new Thread(() -> UploadQueue.getInstance().start());
            upload.start();
            InputStream request = silent.accept().getInputStream();
            while (request.read() != '}') {
                // the first chunk has arrived when its JSON ends: the upload now waits for the reply
            }
            // stop is called from the test thread while the request waits, and within 5 s the
            // upload thread must have ended.
            UploadQueue.getInstance().stop();
            upload.join(5000);
            assertFalse(upload.isAlive());
        } finally {
            AppSettings.getInstance().setServerAddress(address);
        }
        // Neither file is deleted or written on the test server, since the only request went to
        // the silent socket.
        assertTrue(first.exists() && second.exists());
        assertFalse(uploaded("session-3").exists() || uploaded("session-4").exists());
    }
}
