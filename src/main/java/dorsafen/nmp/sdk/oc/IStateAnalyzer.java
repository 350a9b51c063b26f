package dorsafen.nmp.sdk.oc;

import android.media.MediaRouter;

/**
 * Turns the usage rules and the output route into the access state held by ControlInfo.
 */
public interface IStateAnalyzer {
	public void setUsageRules(UsageRules usageRules);

	public void setRouteInfo(MediaRouter.RouteInfo info);

	public void setControlInfo(ControlInfo controlInfo);

	public void analysis();
}
