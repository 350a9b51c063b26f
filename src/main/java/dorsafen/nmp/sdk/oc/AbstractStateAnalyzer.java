/*
 * Base for state analyzers. The three setters only store references to usage rules, route info and
 * control info in protected fields, and each subclass supplies analysis() to act on them.
 */
package dorsafen.nmp.sdk.oc;

import android.media.MediaRouter;

public abstract class AbstractStateAnalyzer implements IStateAnalyzer {
	protected UsageRules mUsageRules;
	protected MediaRouter.RouteInfo mInfo;
	protected ControlInfo mControlInfo;

	@Override
	public void setUsageRules(UsageRules usageRules) {
		mUsageRules = usageRules;
	}

	@Override
	public void setRouteInfo(MediaRouter.RouteInfo info) {
		mInfo = info;
	}

	@Override
	public void setControlInfo(ControlInfo controlInfo) {
		mControlInfo = controlInfo;
	}

	@Override
	public abstract void analysis();
}
