package dorsafen.nmp.sdk;

import dorsafen.nmp.sdk.oc.OnUsageRulesListener;

/**
 * What OutputController needs of the player: the usage-rule events, a bandwidth cap, pause and
 * resume.
 */
public interface PlayerInterface {
    public void setOnUsageRulesListener(OnUsageRulesListener listener);

    public void setMaxBandwidth(int bandwidth);

    public void pause();

    public void start();
}
