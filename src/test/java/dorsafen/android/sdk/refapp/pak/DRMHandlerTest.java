/*
 * Starts a fresh PakCore and wires DRMHandler to a PakDRMHandlerDelegate for "content-1". It then
 * calls the agent directly and checks the ordered callbacks the test's response receives. Each
 * agent call is followed by idle(), which runs the work queued on the main looper, before events
 * is read. The listener answers every licence request by calling acquireLicense through the
 * delegate with the same response. A refused licence therefore appears as an error right after the
 * request.
 */
package dorsafen.android.sdk.refapp.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreAgent;
import dorsafen.cpak.api.PakCoreAndroidPlatformParameters;

/** The PAK agent's events through PakListenerFactory, DAHandler and the message handlers. */
@RunWith(RobolectricTestRunner.class)
public class DRMHandlerTest {

    /**
     * A plain list is enough because Robolectric runs main-looper work on the test thread.
     */
    private final List<String> events = new ArrayList<String>();
    private final DRMHandlerRequest request = new DRMHandlerRequest();
    private PakCoreAgent agent;

    private final DRMHandlerListener listener = new DRMHandlerListener() {
        @Override
        public void licenseAcquisitionNeeded(DRMHandlerRequest xRequest) {
            events.add("licenseAcquisitionNeeded postDelivery=" + xRequest.getIsPostDelivery());
            // response is read when the callback runs, not when listener is built, so its later
            // declaration is no problem.
            DRMHandler.getInstance().getDelegate().acquireLicense(RuntimeEnvironment.getApplication(), xRequest, response);
        }
    };

    /**
     * Only outcome callbacks are recorded; setPrivateData is ignored.
     */
    private final DRMHandlerResponse response = new DRMHandlerResponse() {
        public void finished() { events.add("finished"); }
        public void finishedWithError(DRMHandlerError error) { events.add("error " + error); }
        public void licenseAdded(DRMLicense license) { events.add("licenseAdded"); }
        public void licenseRemoved(DRMLicense license) { events.add("licenseRemoved"); }
        public void setPrivateData(String data) { }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Releasing first gives each test a new PakCore, so no agent state carries over between
        // tests.
        PakCore.releaseInstance();
        PakCore.createInstance();
        PakCoreAndroidPlatformParameters params = PakCore.getInstance().getPlatformParameters();
        params.setContext(context);
        params.setOperatorVaultBuffer(new byte[] { 1 });
        params.setUserStoreFilePath(context.getFilesDir().getPath());
        // The platform parameters are filled in before start(), and setup fails at once if start
        // reports false.
        assertTrue(PakCore.getInstance().start());
        agent = (PakCoreAgent) PakCore.getInstance().getDrmAgent();

        PakDRMHandlerDelegate delegate = new PakDRMHandlerDelegate();
        delegate.setDRMHandlerListener(listener);
        DRMHandler.getInstance().setDelegate(delegate);
        DRMHandler.getInstance().initialize(context, request, response);
        // Sessions are matched against this content id; sessionOfAnotherContentIsIgnored relies on
        // it.
        delegate.setContentId("content-1");
        // Runs the callbacks queued during setup and then discards them, so each test sees only
        // its own events.
        idle();
        events.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingEntitlementAsksForALicenceThatTheServerRefuses() {
        // The post-delivery flag must be true on the request, and exactly two events must follow:
        // no finished after the error.
        agent.openSession("content-1", "http://127.0.0.1/live.m3u8");
        idle();
        assertEquals("licenseAcquisitionNeeded postDelivery=true", events.get(0));
        assertEquals("error " + DRMHandlerError.LICENSE_ACQUISITION_FAILED, events.get(1));
        assertEquals(2, events.size());
    }

    @Test
    public void sessionOfAnotherContentIsIgnored() {
        agent.openSession("content-2", "http://127.0.0.1/other.m3u8");
        idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void readyFinishesAndConnectionRequiredFinishesWithError() {
        // A non-empty challenge is expected to finish; an empty one is expected to end with
        // INITIALIZATION_REQUIRED.
        agent.initialize("challenge");
        idle();
        assertEquals("finished", events.get(0));

        agent.initialize("");
        idle();
        assertEquals("error " + DRMHandlerError.INITIALIZATION_REQUIRED, events.get(1));
        assertEquals(2, events.size());
    }

    @Test
    public void initializeReadsTheStateTheAgentIsAlreadyIn() {
        agent.initialize("challenge");
        idle();
        events.clear();
        // A second DRMHandler.initialize, with no new agent call, must report finished from the
        // state the agent already holds.
        assertTrue(DRMHandler.getInstance().initialize(RuntimeEnvironment.getApplication(), request, response));
        idle();
        assertEquals("finished", events.get(0));
    }
}
