/*
 * Exercises the force-update bridge module against a Robolectric main activity: its exported
 * constants, the screenshot-blocking window flag, and the APK update flow. A loopback HTTP server
 * started before each test serves a fixed byte array at /app.apk. The update tests then drive the
 * module's permission requests by hand and poll for the install intent. assertInstallAsked checks
 * that intent and that the file it points to holds exactly the served bytes.
 */
package com.norlelor.modules.forceupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;

import com.norlelor.MainActivity;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class ForceUpdateJobTest {
    /**
     * Set only by module(). Tests read it afterwards for window flags, permission requests and
     * started activities, so module() must run before any of those reads.
     */
    private MainActivity activity;

    /**
     * Builds a fresh main activity and a bridge context around it, so each call gives a module
     * bound to a new activity.
     */
    private ForceUpdateModule module() {
        activity = RnBridge.mainActivity(null);
        return new ForceUpdateModule(RnBridge.context(RuntimeEnvironment.getApplication(), activity));
    }

    @Test
    public void exportsTheAppsConstants() {
        Map<String, Object> constants = module().getConstants();
        // The key is read exactly as spelled; each value asserted here must match what
        // getConstants puts in its map.
        assertEquals(20190902, constants.get("verenableScreenshotsionCode"));
        assertEquals("YOUR_CLIENT_ID", constants.get("clientId"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), constants.get("bundleId"));
        assertEquals(Boolean.FALSE, constants.get("supportH265"));
        assertNotNull(constants.get("appVersion"));
        assertNotNull(constants.get("isRooted"));
    }

    @Test
    public void screenshotsOffSetsFlagSecureAndOnClearsIt() {
        ForceUpdateModule module = module();
        module.disableScreenshot();
        // The flag is checked only after idling the main looper, so any window change the module
        // posted to the UI thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Masking with FLAG_SECURE keeps only that bit, so other window flags do not affect the
        // comparison.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        module.enableScreenshot();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * A new server is created for each test in serveTheApk and stopped in stopServing.
     */
    private HttpServer server;
    /**
     * Not a real archive: it is only compared byte for byte against what the installer intent's
     * URI yields.
     */
    private final byte[] apk = "PK-not-really-an-apk".getBytes();

    @Before
    public void serveTheApk() throws IOException {
        // Port 0 lets the system pick a free loopback port, which the tests read back from
        // getAddress(). A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length equals the body length, so the client receives a
                // fixed-length response rather than a chunked one.
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    // Waits for the downloaded APK to be handed to the package installer, and checks it
    private Intent assertInstallAsked() throws Exception {
        Intent install = null;
        // The download runs off the main thread, so this polls up to 100 times with 50 ms sleeps
        // (about 5 seconds) until an activity start appears.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            // Idling lets main-thread callbacks, such as the one that starts the installer, run
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the intent's URI back through the content resolver proves the file handed to the
        // installer holds exactly the served bytes.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        return install;
    }

    @Test
    public void apkUpdateAsksEachPermissionThenDownloadsAndAsksToInstall() throws Exception {
        ForceUpdateModule module = module();
        // The URL carries the port the server actually bound.
        module.forceUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", 0);
        // Permissions are expected one at a time, READ before WRITE, each under request code 1234.
        // The module asks for the next one only after the previous answer is dispatched.
        for (String permission : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1234, request.requestCode);
            assertArrayEquals(new String[] {permission}, request.requestedPermissions);
            // Granting in the shadow before dispatching the result means that any later permission
            // check by the module also sees the permission as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            // the user's answer, as the system hands it back
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1234, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        }
        // from the app's own files, which only the installer is let read
        Intent install = assertInstallAsked();
        // A content URI rather than a file path: the installer reads the APK through a provider.
        assertEquals("content", install.getData().getScheme());
        // Without this flag the installer activity could not open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void withThePermissionsGrantedTheDownloadManagerFetchesTheApk() throws Exception {
        // With both permissions already held, the module should skip straight to the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module().forceUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", 1);
        // Null means no permission dialog was requested at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertInstallAsked();
    }
}
