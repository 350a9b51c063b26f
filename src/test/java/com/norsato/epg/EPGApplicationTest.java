/*
 * Checks the EPGApplication that Robolectric builds from @Config: its static instance is the
 * running application, Parse has no current user at start, and clearApplicationData deletes stored
 * files and preferences while keeping the lib directory.
 */
package com.norsato.epg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norsato.epg.utils.Const;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class EPGApplicationTest {

    @BeforeClass
    public static void server() throws Exception {
        // Called for its effect on TestServer before the tests; the address it returns is
        // discarded.
        TestServer.url();
    }

    @Test
    public void startSetsTheInstanceAndParseForTheSignInCheck() {
        assertSame(RuntimeEnvironment.getApplication(), EPGApplication.getInstance());
        // the splash screen asks Parse for a Facebook user before anything else
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void clearApplicationDataWipesStoredDataButNotLibraries() throws Exception {
        EPGApplication app = EPGApplication.getInstance();
        // commit writes synchronously, so the preferences file exists on disk before it is
        // cleared.
        app.getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).edit().putString(Const.TOKEN, "t").commit();
        new FileOutputStream(new File(app.getFilesDir(), "vault")).close();
        // A lib directory is made under dataDir so the test can show that clearing keeps it.
        File lib = new File(app.getApplicationInfo().dataDir, "lib");
        lib.mkdirs();

        app.clearApplicationData();

        assertFalse(new File(app.getFilesDir(), "vault").exists());
        // Preferences live in dataDir as shared_prefs/<name>.xml, so this file's absence means the
        // saved token is gone.
        assertFalse(new File(app.getApplicationInfo().dataDir, "shared_prefs/" + Const.SIGNON + ".xml").exists());
        assertTrue(lib.exists());
    }
}
