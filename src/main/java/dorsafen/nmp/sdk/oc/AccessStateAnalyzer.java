/*
 * Holds the usage rules and route info given at construction; its analysis() has no body and
 * changes nothing.
 */
package dorsafen.nmp.sdk.oc;

public class AccessStateAnalyzer {

	private UsageRules mUsageRules;

	private RouteInfo mInfo;

	private ControlInfo mControlInfo;

	public AccessStateAnalyzer(UsageRules usageRules, RouteInfo info) {
		mUsageRules = usageRules;
		mInfo = info;
	}

	public void analysis() {

	}

}
