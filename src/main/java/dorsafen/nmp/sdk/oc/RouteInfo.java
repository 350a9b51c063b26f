/*
 * Wraps a MediaRouter route and reads its presentation display again on each call, so results
 * follow the route's current display. With no display, getType returns an empty string and
 * getDisplayId returns -1.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;
import android.media.MediaRouter;
import android.util.DisplayMetrics;
import android.view.Display;

@TargetApi(17)
public class RouteInfo {
	private MediaRouter.RouteInfo mRouteinfo = null;
	
	public RouteInfo(MediaRouter.RouteInfo xRouteInfo) {
		mRouteinfo = xRouteInfo;
	}
	
	public String getType() {			 
		Display display = mRouteinfo.getPresentationDisplay();
		if (display == null) {
			return "";
		}
 		
		return display.getName();
	}
	
	public int getDisplayId() {
		Display display = mRouteinfo.getPresentationDisplay();
		if (display == null) {
			return -1;
		}
		
		return display.getDisplayId();
	}
	
	/**
	 * Fills a new DisplayMetrics through getMetrics each call, so callers get their own object.
	 */
	public DisplayMetrics getDisplayRealMetrics() {
		DisplayMetrics rtValue = new DisplayMetrics();
		mRouteinfo.getPresentationDisplay().getMetrics(rtValue);
		return rtValue;
	}
}
