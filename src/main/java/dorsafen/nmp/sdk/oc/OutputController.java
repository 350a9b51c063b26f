/*
 * A single shared controller that watches the live-video route's presentation display and the
 * usage-rule metadata from the player, and turns both into playback limits. Callers must call
 * createInstance, then setPlayer, then startDetection, because startDetection and stopDetection
 * use the player directly. Display changes call updatePresentation(true) and new metadata calls
 * updatePresentation(false). It sorts the display into a device category and runs that category's
 * analyzer, which writes an access state into the shared ControlInfo. updateContents then applies
 * that state to the player as a bandwidth cap, a pause or a restart. Listener notices are posted
 * to the Handler, so they run on the thread that built the controller.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.PlayerInterface;

@TargetApi(17)
public class OutputController {
	/**
	 * Device categories returned by getOutputDeviceCategory, used to pick an analyzer and reported
	 * to the listener on connect or disconnect.
	 */
	public static final int OUTPUT_DEVICE_LOCAL = 0;
	public static final int OUTPUT_DEVICE_DIGITAL = 1;
	public static final int OUTPUT_DEVICE_ANALOG = 2;
	public static final int OUTPUT_DEVICE_MIRROR = 3;
	public static final int OUTPUT_DEVICE_COMPROMISED = 4;
	public static final int OUTPUT_DEVICE_UNKNOWN = 5;
	
	/**
	 * Access states that analyzers and the bitrate and resolution callbacks write into
	 * ControlInfo; updateContents switches on them.
	 */
	public static final int ACCESS_STATE_NO_LIMITATION = 0;
	public static final int ACCESS_STATE_BITRATE_LIMIT = 1;
	public static final int ACCESS_STATE_RESOLUTION_LIMIT = 2;
	public static final int ACCESS_STATE_RESTRICTIVE = 3;
	public static final int ACCESS_STATE_BLOCKED = 4;
		
	/**
	 * Stays null until createInstance runs, so getOutputController returns null before that.
	 */
	private static OutputController sOutputController = null;
	private final static String COMPROMISED_NAME = "Compromised";
			
	private MediaRouter mMediaRouter;
	private OutputControlListener mOutputControlListener;
	/**
	 * Category last acted on. updatePresentation compares it with the new category so that device
	 * notices and content updates fire only when the category changes.
	 */
	private int deviceType = OUTPUT_DEVICE_LOCAL;	
	private ControlInfo mControlInfo;
	/**
	 * Stays null until the player delivers non-empty metadata, and updatePresentation does nothing
	 * while it is null.
	 */
	private UsageRules mUsageRules = null;
	private PlayerInterface mOcPlayer;
	/**
	 * Created in the constructor, so it is bound to that thread's looper; every listener callback
	 * and the delayed restart run there.
	 */
	private Handler mHandler; 
	private static final String TAG = "OutputController";
	
	private OutputController(Context xContext) {
		mUsageRules = null;
		mHandler = new Handler();
		mMediaRouter = null;
		if (mMediaRouter == null) {
			// Uses the application context, so the router service is not tied to the Context that
			// was passed in.
			mMediaRouter = (MediaRouter) xContext.getApplicationContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
		}
		mControlInfo = new ControlInfo();
	}
		
	/**
	 * Only the first call builds the instance; later calls, whatever Context they pass, keep the
	 * existing one.
	 */
	public static void createInstance(Context xContext) {
		if (sOutputController == null) {
			sOutputController = new OutputController(xContext);
		}		
	}
	
	public static OutputController getOutputController() {
		return sOutputController;
	}
	
	public int getAccessState() {
		return mControlInfo.getAccessState();
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setOutputControlListener(OutputControlListener xOutputControlListener) {
       	mOutputControlListener = xOutputControlListener;	
    }
    
    /**
     * A null player is ignored and the previous player stays in place.
     */
    public  void setPlayer(PlayerInterface player) {
    	if (player == null) {
    		return;
    	}
    	
   		mOcPlayer = player;    	
    }
    
 	/**
 	 * Registers for live-video route events and usage-rule metadata, then clears any earlier
 	 * session state. Below API 17 it only logs.
 	 */
 	public void startDetection() {
 		NMPLog.d(TAG,"enter");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
        	mOcPlayer.setOnUsageRulesListener(mOnUsageRulesListener);
         	resetOutputController();
 		}      	
 		NMPLog.d(TAG,"leave");
     }

 	/**
 	 * Drops the rules, returns the category to LOCAL and resets ControlInfo, so the next display
 	 * or metadata event is judged from a clean start.
 	 */
 	private void resetOutputController() {
 		mUsageRules = null;
 		this.deviceType = OutputController.OUTPUT_DEVICE_LOCAL;
   		mControlInfo.resetControlInfo();
 	}
 	
 	/**
 	 * Undoes startDetection in the same order and leaves the same cleared state.
 	 */
 	public void stopDetection() {
 		NMPLog.d(TAG,"enter");
 	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
 	    	mMediaRouter.removeCallback(mMediaRouterCallback);
 	    	mOcPlayer.setOnUsageRulesListener(null);
 	    	resetOutputController();
 	    }  
 	    NMPLog.d(TAG,"leave");
    }

 	/**
 	 * xDetected is true for a display change and false for new metadata. With no rules, or with
 	 * rules of the UR_INVALD type, nothing changes until usable metadata arrives.
 	 */
 	private void updatePresentation(boolean xDetected) {
 		NMPLog.d(TAG,"enter with xDetected "+ xDetected);
 		//check output controller data is available
 		if ((mUsageRules == null)  ||
 			(mUsageRules.getUrDataType() == UsageRules.UR_INVALD)) {	
 			NMPLog.w(TAG,"Leave with no usage rules");	
 			return;
 		}
 		
 		//a compromised device is always handled by the compromised analyzer
 		if (mUsageRules.isCompromised()) {
 			// Runs with a null route and always applies the result, with no device-change notice
 			// and whatever the current category is.
 			useAnalyzer(OUTPUT_DEVICE_COMPROMISED, null);
 			updateContents(mControlInfo.getOldAccessState(), mControlInfo.getAccessState());
 			NMPLog.d(TAG,"Leave with compromised device...");
 			return;
 		}
 		
 		// Check the presentation display of the selected live video route.
 		MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
 		if (route == null) {
 			NMPLog.w(TAG,"Leave with route is null");
 			return;
 		}
 		
 		NMPLog.d(TAG,"name : " + route.getName().toString());
 		// Starts as the previous category, so a disconnect is reported with the type that was
 		// attached, not with LOCAL.
 		int outDeviceType = deviceType;
 		int category = OUTPUT_DEVICE_LOCAL;
 		boolean connected = false;
 		
        Display presentation = route.getPresentationDisplay();
        if (presentation == null) {
     		NMPLog.d(TAG,"No Presentation Display");
     		//without a display, only a route change resets the state
     		if (!xDetected) {
		 		NMPLog.w(TAG,"Leave with No Presentation Display");  
		 		return;
     		}

     		//no external display, playback is not limited
     		mControlInfo.setAccessState(ACCESS_STATE_NO_LIMITATION);
        } else {
        	// The Display's string form is classified by substring, not by a typed field.
        	category = getOutputDeviceCategory(presentation.toString());
     		NMPLog.d(TAG,"output device type: " +  category);
     		connected = true;
     		useAnalyzer(category, route);
     		outDeviceType = category;
        }
        	
 		// Example: an HDMI display is attached while deviceType is LOCAL, so category is DIGITAL,
 		// the listener gets onDeviceConnected(DIGITAL) and the analyzer's state is applied. If
 		// that display is later removed, category stays LOCAL and connected stays false, so
 		// onDeviceDisconnected(DIGITAL) follows. New metadata while the same display stays
 		// attached reruns the analyzer at the useAnalyzer call above but skips this block.
 		if (deviceType != category) {
 			notifyOutputDeviceChanged(connected, outDeviceType);
 			deviceType = category;
 			updateContents(mControlInfo.getOldAccessState(), mControlInfo.getAccessState());
 		}
 		NMPLog.d(TAG,"leave");
        return;
 	}
 	
	/**
	 * Applies an access state to the player. The old state decides whether playback must be
	 * resumed after a block.
	 */
	private void updateContents(int xLastAccessState, int xAccessState) {
		NMPLog.d(TAG,"Enter with xAccessState: " + xAccessState + " , xLastAccessState " + xLastAccessState);
		
		switch (xAccessState) {
			// Restarts playback at once when leaving BLOCKED. This branch sends the listener no
			// state notice.
			case ACCESS_STATE_BITRATE_LIMIT:
				//Only need to update bit rate here
				NMPLog.w(TAG,"External display detected, limit bitrate to "+mControlInfo.getBitrateLimit());
				mOcPlayer.setMaxBandwidth(mControlInfo.getBitrateLimit());
				if (xLastAccessState == ACCESS_STATE_BLOCKED) {
					mOcPlayer.start();
				}
				break;
			// Pauses and tells the listener; the player is not restarted here.
			case ACCESS_STATE_BLOCKED:
				NMPLog.w(TAG,"External display detected, pause output");
				mOcPlayer.pause();
				notifyAppStateChanged(xAccessState);
				break;
			// Only the stored bitrate limit is zeroed; the player is left untouched.
			case ACCESS_STATE_RESOLUTION_LIMIT:
				//Set bitrate to 0
				mControlInfo.setBitrateLimit(0);
				NMPLog.w(TAG,"External display detected, limit resolution");
				break;
			case ACCESS_STATE_RESTRICTIVE:
				NMPLog.w(TAG,"Access state restricted - not handled currently");
				break;
			case ACCESS_STATE_NO_LIMITATION:
				//Clear all limits, then resume output if it was blocked.
				mControlInfo.setBitrateLimit(0);
				mControlInfo.setResolutionLimitH(0);
				mControlInfo.setResolutionLimitW(0);
				mOcPlayer.setMaxBandwidth(0);
    		
				//in case video freezing, force resume to start playing
				if (xLastAccessState == ACCESS_STATE_BLOCKED) {
					// Playback restarts three seconds later on the handler's thread, unless
					// access is blocked again by then.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (mControlInfo.getAccessState() != ACCESS_STATE_BLOCKED) {
								mOcPlayer.start();
							}
						}
					}, 3000);
				}
				
                // Notifies only on a real change into NO_LIMITATION, so repeated unlimited
                // evaluations stay silent.
                if (xLastAccessState != ACCESS_STATE_NO_LIMITATION) {
                    notifyAppStateChanged(xAccessState);
                }
				
				NMPLog.i(TAG,"all routes safe, returning output to normal");
				break;
			default:
				NMPLog.w(TAG,"Not handle state");
				break;
		}
  		NMPLog.d(TAG,"leave");
    }
  	
  	/**
  	 * Only presentation-display changes trigger a re-evaluation; every other route event is just
  	 * logged.
  	 */
  	MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
  	    @Override
  	    public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
  	        NMPLog.d(TAG, "enter & leave");
  	    }
  	    
  	    @Override
  	    public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
  	        NMPLog.d(TAG, "enter & leave");
  	    }

  	    @Override
  	    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
 	   	    NMPLog.d(TAG, "enter with " + info);
 	   	    updatePresentation(true);
 	   	    NMPLog.d(TAG, "leave");
  	    }
        
  	    @Override
  	    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
  	        NMPLog.d(TAG, "enter & leave");
  	    }

  	    @Override
  	    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
  	        NMPLog.d(TAG, "enter & leave");
  	    }
  	    
  	    @Override
  	    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
  	        NMPLog.d(TAG, "enter & leave");
  	    }

  	    @Override
  	    public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info,
  	                MediaRouter.RouteGroup group, int index) {
  	    	NMPLog.d(TAG, "enter & leave");
  	    }

  	    @Override
        public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info,
  	                MediaRouter.RouteGroup group) {
  	    	NMPLog.d(TAG, "enter & leave");
  	    }
  	    
  	    @Override
  	    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
  	        NMPLog.d(TAG, "enter & leave");
  	    }
  	};
  	
    /**
     * Installed on the player by startDetection and removed by stopDetection.
     */
    private OnUsageRulesListener mOnUsageRulesListener = new OnUsageRulesListener() {
		@Override
		public void onSpecificMetadataReceived(String xMetadata) {
			NMPLog.d(TAG,"Enter with xMetadata "+ xMetadata);
			// Null or empty metadata is ignored and the previous rules stay in force.
			if ((xMetadata == null) ||
				(xMetadata.isEmpty())) {
				return;
			}
			
			// Each delivery replaces the rules outright and re-evaluates with xDetected false, so
			// a missing display does not clear limits here.
			mUsageRules = new UsageRules(xMetadata);
			updatePresentation(false);
			NMPLog.d(TAG,"Leave");
		}

		@Override
		public void onBitrateLimit(final int xBitrate) {
			NMPLog.d(TAG,"enter with "+xBitrate);
			
			if (xBitrate == -1) {
				mOcPlayer.pause();
				mControlInfo.setAccessState(ACCESS_STATE_BLOCKED);
			} else {
				mControlInfo.setAccessState(ACCESS_STATE_BITRATE_LIMIT);
			}
			
			if (mOutputControlListener != null) {
				mHandler.post(new Runnable() {
					public void run() {
						mOutputControlListener.onAccessStateChanged(mControlInfo.getAccessState());
  						if (mControlInfo.getAccessState() == ACCESS_STATE_BITRATE_LIMIT) {
  							mOutputControlListener.onBitrateLimitCapped(xBitrate);
  						}
	                }
	            });				
			}

			NMPLog.d(TAG,"leave");
		}

		@Override
		public void onResolutionLimit(final int xWidth, final int xHeight) {
			NMPLog.d(TAG,"enter with "+xWidth + " x " + xHeight);
			
			if ((xWidth == -1) ||
				(xHeight == -1)) {
				mOcPlayer.pause();
				mControlInfo.setAccessState(ACCESS_STATE_BLOCKED);
			} else {				
				mControlInfo.setAccessState(ACCESS_STATE_RESOLUTION_LIMIT);
			}
			
			if (mOutputControlListener != null) {
				mHandler.post(new Runnable() {
					public void run() {
						mOutputControlListener.onAccessStateChanged(mControlInfo.getAccessState());
						if (mControlInfo.getAccessState() == ACCESS_STATE_RESOLUTION_LIMIT) {
  							mOutputControlListener.onResolutionLimitCapped(xWidth, xHeight);
  						}
	                }
	            });				
			}
			
			NMPLog.d(TAG,"leave");
			
		}

		@Override
		public void onCalculatedBitrate(int xBitrate) {
		}
		
	};

	/**
	 * The factory may return null, in which case ControlInfo keeps its current state. The route is
	 * null when called for a compromised device.
	 */
	private void useAnalyzer(int xOutputDeviceType, MediaRouter.RouteInfo xRoute) {		
		IStateAnalyzer analyzer = AnalyzerFactory.createAnalyzer(xOutputDeviceType);
		if (analyzer != null) {
			analyzer.setControlInfo(mControlInfo);
			analyzer.setRouteInfo(xRoute);
			analyzer.setUsageRules(mUsageRules);
			analyzer.analysis();
		}
	}

	/**
	 * Checks run in order and the first match wins. For example, a string with both "type HDMI"
	 * and "VGA" counts as DIGITAL. "Compromised" must match exactly.
	 */
	private int getOutputDeviceCategory(String type) {
		NMPLog.d(TAG,"Enter with : " + type);
		int rtValue;
		if (type.equals("Compromised")) {
			rtValue =  OutputController.OUTPUT_DEVICE_COMPROMISED;
		} else if (type.contains("type HDMI")) {
			rtValue =  OutputController.OUTPUT_DEVICE_DIGITAL;
		} else if (type.contains("VGA")) {
			rtValue =  OutputController.OUTPUT_DEVICE_ANALOG;
		}  else if (type.contains("type WIFI") ||
				    type.contains("type VIRTUAL")) {
			// WIFI and VIRTUAL displays are treated as mirroring (Miracast)
		    rtValue =  OutputController.OUTPUT_DEVICE_MIRROR;
		} else {
			rtValue = OutputController.OUTPUT_DEVICE_UNKNOWN;
		}
		NMPLog.d(TAG,"Leave with category: " + rtValue);
		
		return rtValue;
	}
	
	/**
	 * The listener is read when the runnable runs, so one cleared before then gets no notice.
	 */
	private void notifyAppStateChanged(final int state) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mOutputControlListener != null) {
					NMPLog.i(TAG,"state changed to " + state);
					mOutputControlListener.onAccessStateChanged(state);
				}
			}
		});
	};
	
	/**
	 * xConnect selects between the connected and disconnected callbacks. Both carry the category
	 * chosen by updatePresentation.
	 */
	private void notifyOutputDeviceChanged(final boolean xConnect, final int xDeviceType) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mOutputControlListener != null) {
					if (xConnect) {
						NMPLog.i(TAG,"device connected to " + xDeviceType);
						mOutputControlListener.onDeviceConnected(xDeviceType);
					} else {
						NMPLog.i(TAG,"device disconnected:" + xDeviceType);
						mOutputControlListener.onDeviceDisconnected(xDeviceType);
					}
				}
			}
		});
	};
}
