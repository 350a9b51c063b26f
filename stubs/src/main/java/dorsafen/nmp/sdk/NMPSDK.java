// Stand-in for the player SDK's native loader (closed vendor library): there is no native part
// to load, so load() only logs.
package dorsafen.nmp.sdk;

import android.content.Context;

public class NMPSDK {

    public static void load(Context context) {
        NMPLog.d("NMPSDK", "load: no native SDK in this build");
    }
}
