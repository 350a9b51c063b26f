/*
 * Hosts the bundled speer.html page in a single WebView and drives it by evaluating JavaScript
 * calls such as init, get, setPlaylist and collectLog. Until onReady runs, most calls are queued
 * in pendingCalls, and onReady then posts them to the handler in order. Each request gets the next
 * id and a PendingRequest in requests. setRequestResult and completeRequest fill in its response
 * and payload, and once both are present the payload is decoded on a worker thread and its
 * ResponseListener is told. lastActivity and sessionActive let expireIfIdle reload the page after
 * a minute of idleness, and network changes reach the page as networkUpdate calls.
 */
package com.talribex.sigmapeer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SigmaWebView2 extends WebView {
	/**
	 * onResponse fires from setRequestResult, onEncodeStart and onEncodeEnd fire back to back on
	 * the decoding thread, and onCancel fires on timeout or purge.
	 */
	public static abstract class ResponseListener {
		public abstract void onResponse(PendingRequest req);
	
		public abstract void onEncodeStart(PendingRequest req);
		
		public abstract void onEncodeEnd(PendingRequest req);

        public abstract void onCancel(PendingRequest req);
	}

	/**
	 * Static, so it is shared by all instances; the init methods set it and reset clears it.
	 */
	private static String lastUrl = "";
	/**
	 * Set only by create; getInstance returns null until then.
	 */
	private static SigmaWebView2 instance;

	/**
	 * Idle limit for expireIfIdle: 60,000 ms.
	 */
	private static int timeoutMs = 60 * 1000;
	/**
	 * Calls made before the page is ready; onReady posts them and empties the list.
	 */
	private Vector<Runnable> pendingCalls = new Vector<Runnable>();
	/**
	 * Outstanding requests by id, removed on completion, timeout or purge.
	 */
	private HashMap<Integer, PendingRequest> requests = new HashMap<Integer, SigmaWebView2.PendingRequest>();

	private int requestCounter = 0;
	/**
	 * True after onReady; reset clears it, and so does probeEncoding when both timings are slow.
	 */
	private boolean ready = false;
	private int initAttempts = 0;
	private boolean sessionActive = false;
	private long lastActivity = 0;
	private Handler handler;
	private ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * Returns the manifest metadata string under name, or null when there is no metadata bundle or
	 * the package lookup fails.
	 */
	static public String getMetaData(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				String msg = ai.metaData.getString(name);
				return msg;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Type 1 is Wi-Fi and 2 is mobile, as chosen in notifyActiveNetwork; the call is posted so
	 * evaluateJavascript runs on the handler's thread.
	 */
	private void notifyNetworkUpdate(final int type) {
		postToHandler(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript("networkUpdate(" + type + ");", null);
			}
		});
	}

	/**
	 * Only the first call builds the view, and later calls keep it even with another context.
	 */
	public static void create(Context context) {
		if (instance == null) {
			instance = new SigmaWebView2(context);
		}
	}

    /**
     * The handler belongs to the looper of the thread that constructed the view, so every posted
     * runnable runs there.
     */
    private void postToHandler(Runnable run) {
    	handler.post(run);
    }

	// Escapes a value for use inside a single-quoted JavaScript string.
	private static String escapeJs(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public SigmaWebView2(Context context) {
		// The handler must exist before loadSpeerPage, which posts through it, and new Handler()
		// needs a Looper on the calling thread.
		super(context);
		this.handler = new Handler();
		loadSpeerPage();
	}

	public static SigmaWebView2 getInstance() {
		return instance;
	}

	/**
	 * Counts the attempt, then on the handler thread configures settings, reads assets/speer.html,
	 * fills in placeholders and loads it with the asset folder as base URL.
	 */
	private void loadSpeerPage() {
		initAttempts++;
		postToHandler(new Runnable() {
			@Override
			public void run() {
				try {
					// Remote debugging follows the app's debuggable flag.
					WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags
							& ApplicationInfo.FLAG_DEBUGGABLE) != 0);
					final WebSettings settings = getSettings();
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    settings.setAllowFileAccessFromFileURLs(false);
					settings.setAllowFileAccess(false);
					settings.setAllowContentAccess(true);
					settings.setAllowUniversalAccessFromFileURLs(false);

					clearHistory();
					clearCache(true);
					settings.setJavaScriptEnabled(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						CookieManager.getInstance().setAcceptThirdPartyCookies(
								SigmaWebView2.this, true);
					}
					BufferedReader source = new BufferedReader(
							new InputStreamReader(getContext().getAssets()
									.open("speer.html")));
					StringBuilder buf = new StringBuilder();
					// Swallow the page's console output.
					setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onConsoleMessage(
								ConsoleMessage consoleMessage) {
							return true;
						}
					});
					String line = "";
					// readLine strips line terminators, so the page is joined into one line with
					// no separators.
					while ((line = source.readLine()) != null) {
						buf.append(line);
					}
					source.close();
					String data = buf.toString();

					// replaceAll reads its arguments as regex and replacement strings, and any
					// exception here skips the rest of the substitution and loads the page as is.
					try {
						data = data
						        .replaceAll(
								"<CLIENT_ID>",
								getMetaData(getContext(),
										"com.talribex.peer.ApiKey"));
						// Substitute build-time constants into the HTML page.
						data = data
								.replaceAll(
										"<sigmaSdkVersion>",
										"1.0.2");
					} catch (Exception e) {
					}

					// Registered before loading so the page's script can reach nativeProxy from
					// its first run.
					addJavascriptInterface(new SigmaJsInterface(), "nativeProxy");
					loadDataWithBaseURL("file:///android_asset/", data,
							"text/html", "UTF-8", null);
				} catch (IOException e) {
				}
			}
		});
	}

	/**
	 * Measures how fast windows-1252 encoding and Base64 decoding are on this
	 * device and tells the page which transfer encoding to use.
	 */
	private void probeEncoding() {
		new Thread(new Runnable() {
			public void run() {
				// 100,000 random bytes read as windows-1252 make the test string.
				byte data[] = new byte[100000];
				new Random().nextBytes(data);
				String input = new String(data, Charset.forName("windows-1252"));
				// The 10,000 ms defaults remain if encoding throws, which counts as slow.
				long encodeDt = 10000;
				long decodeDt = 10000;
				{
					long t1 = System.currentTimeMillis();
					try {
						input.getBytes("windows-1252");
						long t2 = System.currentTimeMillis();
						encodeDt = t2 - t1;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				{
					// getBytes() here uses the platform default charset, and only the decode step
					// is timed.
					String encoded = Base64.encodeToString(input.getBytes(), 0);
					long t1 = System.currentTimeMillis();
					Base64.decode(encoded, 0);
					long t2 = System.currentTimeMillis();
					decodeDt = t2 - t1;
				}
				// Only when both steps take over 100 ms is ready cleared and no mode sent;
				// otherwise encode 150 ms and decode 40 ms give 'base64', and encode 20 ms gives
				// 'text'.
				if (encodeDt > 100 && decodeDt > 100) {
					ready = false;
				} else {
					final long encodeMs = encodeDt;
					postToHandler(new Runnable() {
						public void run() {
							evaluateJavascript("updateEncode('"
									+ (encodeMs > 100 ? "base64" : "text")
									+ "');", null);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Registers a PendingRequest under the next id and asks the page to run get(type, url, id),
	 * queued until ready; returns that id.
	 */
	public int sendRequest(final int type, final String url, final ResponseListener listener) {
		lastActivity = System.currentTimeMillis();

		// Past 10 outstanding, any request with an id more than 3 below the counter is cancelled
		// and dropped; with counter 20, ids up to 16 go.
		if (requests.size() > 10) {
			// Cleanup stale request objects
			Vector<Integer> rem = new Vector<Integer>();
			for (int n : requests.keySet()) {
				rem.add(n);
			}
			for (int i = rem.size() - 1; i >= 0; i--) {
				int reqId = rem.get(i);
				if (reqId < requestCounter - 3) {
					PendingRequest oldReq = requests.get(reqId);
					oldReq.cancel();
					requests.remove(reqId);
				}
			}
		}
		// Incremented before storing, so ids start at 1.
		requestCounter++;
		requests.put(
				requestCounter,
				new PendingRequest(url,
				        listener,
						requestCounter, type));
		// A final copy for the runnable, since requestCounter may move on before it runs.
		final int requestId = requestCounter;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String js = "get('" + type + "','" + escapeJs(url) + "',"
						+ requestId + ");";
				evaluateJavascript(js, null);
			}
		};
		if (!ready) {
			pendingCalls.add(runnable);
		} else {
			postToHandler(runnable);
		}
		return requestCounter;
	}

	public void markActive() {
		sessionActive = true;
	}

	// A request the proxy fetches itself, not through the page, still keeps the session active.
	public void notifyDirectRequest(int connectionId, String url) {
		markActive();
		lastActivity = System.currentTimeMillis();
	}

    /**
     * Readiness is checked inside the posted runnable on the handler thread, and collectLog
     * receives type, id and the escaped message as quoted strings.
     */
    public void sendLog(final int type, final int requestId, final String msg) {
        postToHandler(new Runnable() {
			public void run() {
                Runnable add = new Runnable() {
					@Override
					public void run() {
						String js = "collectLog('" + type + "','"
								+ requestId + "','" + escapeJs(msg) + "');";
						evaluateJavascript(js, null);
					}
				};
                if (isReady()) {
                    add.run();
                } else {
					pendingCalls.add(add);
				}
			}
		});
    }

	/**
	 * Unlike sendLog, readiness is checked at call time, on the caller's thread.
	 */
	public void startPlaylistDownload(final int bufferId, final String url) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String js = "startDownloadPlaylist(" + bufferId + ",'"
						+ escapeJs(url) + "');";
				evaluateJavascript(js, null);
			}
		};
		if (!ready) {
			pendingCalls.add(runnable);
		} else {
			postToHandler(runnable);
		}
	}

	/**
	 * Expires an idle session first, records url, then calls the page's init with id, url and a
	 * JSON options object whose prefix is the proxy base for id.
	 */
	public void initWithBuffer(final int id, final String url,
			final int bufSize) {
		expireIfIdle();
		lastUrl = url;
		postToHandler(new Runnable() {
			@Override
			public void run() {
				Runnable add = new Runnable() {
					@Override
					public void run() {
						JSONObject args = new JSONObject();
						try {
							args.put("bundleId", ""
									+ getContext().getPackageName());
							args.put("maxBufSize", "" + bufSize);
							args.put("defaultCharset", Charset.defaultCharset()
									.name());
							args.put("prefix",
									LocalProxyUrls
											.buildProxyBase(id));
							args.put("deviceInfo", getDeviceInfo());
						} catch (JSONException e) {
						}
						// param opens after init's first quote and closes the url quote itself, so
						// id 3 and url a give init('3','a',{...});.
						String param = id + "','" + escapeJs(url) + "',"
								+ args.toString();
						String js = "init('" + param + ");";
						evaluateJavascript(js, null);
					}
				};
				if (isReady()) {
					add.run();
				} else {
					pendingCalls.add(add);
				}
			}
		});
	}

	// "Brand Manufacturer Model ApiLevel"
	private String getDeviceInfo() {
		return Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + " "
				+ Build.VERSION.SDK_INT;
	}

	/**
	 * The url argument is stored as the request's data. A request older than 15 s is cancelled and
	 * removed instead, and an incomplete one stays in the map for setRequestResult.
	 */
	public void completeRequest(int requestId, String url, boolean isString) {
		PendingRequest req = requests.get(requestId);
		if (req != null) {
			if (!req.isWithinTimeout()) {
				req.cancel();
			} else {
				req.setData(url, isString);
				if (!req.isComplete()) {
					return;
				}
			}
			requests.remove(requestId);
		}
	}

	/**
	 * Playlist bytes become a String in the platform default charset and are URL-encoded as UTF-8;
	 * if that throws, an empty script is evaluated.
	 */
	public void setPlaylist2(final int id, final String url, final byte[] newData, final long timestamp) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String js = "";
				try {
					js = "setPlaylist(" + id + ",'"
							+ escapeJs(url) + "','"
							+ URLEncoder.encode(new String(newData), "UTF-8")
							+ "'," + timestamp + ");";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				evaluateJavascript(js, null);
			}
		};
		if (!ready) {
			pendingCalls.add(runnable);
		} else {
			postToHandler(runnable);
		}
	}

	/**
	 * Sent as a log with type and id -1, carrying {"newState": state}.
	 */
	public void notifyNewState(String state) {
		JSONObject data = new JSONObject();
		try {
			data.put("newState", state);
		} catch (JSONException e) {
		}
		sendLog(-1, -1, data.toString());
	}

	/**
	 * Reloads the page with ready false, so calls made before the next onReady are queued.
	 */
	public void reset() {
		lastUrl = "";
		sessionActive = false;
		ready = false;
		initAttempts = 0;
		loadSpeerPage();
	}

	/**
	 * Stores the response and tells the listener; whichever of this and completeRequest finds the
	 * request complete starts decoding and removes it.
	 */
	public void setRequestResult(int requestId, String value) {
		PendingRequest req = requests.get(requestId);
		if (req != null) {
			req.response = value;
			req.listener.onResponse(req);
			if (req.isComplete()) {
				requests.remove(requestId);
			}
		}
	}

	public void onReady() {
		initAttempts = 0;
		ready = true;
		// Vector's methods lock this same object, so adds from other threads wait until the flush
		// and clear finish.
		synchronized (pendingCalls) {
			for (Runnable r : pendingCalls) {
				postToHandler(r);
			}
			pendingCalls.clear();
		}
		// Network reporting and the encoding probe run only after the queued calls have been
		// posted.
		notifyActiveNetwork();
		registerNetworkCallback();
		probeEncoding();
	}

	// Redraw requests are ignored.
	@Override
	public void invalidate() {
	}

	@Override
	public void postInvalidate() {
	}

	/**
	 * Same as initWithBuffer but without maxBufSize in the options.
	 */
	public void initNoBuffer(final int id, final String url) {
		expireIfIdle();
		lastUrl = url;
		postToHandler(new Runnable() {
			@Override
			public void run() {
				Runnable add = new Runnable() {
					@Override
					public void run() {
						JSONObject args = new JSONObject();
						try {
							args.put("bundleId", ""
									+ getContext().getPackageName());
							args.put("defaultCharset", Charset.defaultCharset()
									.name());
							args.put("prefix",
									LocalProxyUrls
											.buildProxyBase(id));
							args.put("deviceInfo", getDeviceInfo());
						} catch (JSONException e) {
						}
						String param = id + "','" + escapeJs(url) + "',"
								+ args.toString();
						String js = "init('" + param + ");";
						evaluateJavascript(js, null);
					}
				};
				if (isReady()) {
					add.run();
				} else {
					pendingCalls.add(add);
				}
			}
		});
	}

    public boolean isReady() {
        return ready;
    }

    /**
     * Only an active session reloads; last activity 61 s ago exceeds the 60,000 ms limit and
     * triggers reset.
     */
    public void expireIfIdle() {
		if (sessionActive && System.currentTimeMillis() - lastActivity > timeoutMs) {
			reset();
		}
	}

	/**
	 * response comes from setRequestResult, data and textMode from completeRequest, and bytes from
	 * encode.
	 */
	class PendingRequest {
		private String url;
		private String data;
		ResponseListener listener;
		private int requestId = 0;
		private int kind = 0;
        boolean textMode;
        private long startTime = 0;
		private String response = "";
		private byte bytes[] = null;
		public PendingRequest(String u, ResponseListener l, int requestId, int kind) {
			url = u;
			listener = l;
			startTime = System.currentTimeMillis();
			this.requestId = requestId;
			this.kind = kind;
		}

		public void setData(String data, boolean isString) {
			this.data = data;
			textMode = isString;
		}

		/**
		 * Logs the elapsed time as requestTime on every call; the limit is 15,000 ms, apart from
		 * the session timeout.
		 */
		public boolean isWithinTimeout() {
			long dt = System.currentTimeMillis() - startTime;
			JSONObject dataObj = new JSONObject();
			try {
				dataObj.put("requestTime", "" + dt);
			} catch (JSONException e) {
			}
			sendLog(kind, requestId, dataObj.toString());
			return dt < 15000;
		}

		public String getResponse() {
			return response;
		}

		public byte[] getBytes() {
			return bytes;
		}

		void cancel() {
			listener.onCancel(this);
		}

		/**
		 * True only with non-empty url and response and non-null data, and every true result
		 * starts a new thread running encode.
		 */
		boolean isComplete() {
			if (url.length() == 0 || response.length() == 0 || data == null) {
				return false;
			}
			new Thread(new Runnable() {
				public void run() {
					encode();
				}
			}).start();
			return true;
		}

		/**
		 * Text-mode data is turned back into bytes with windows-1252, other data is
		 * Base64-decoded, and only that step's time is logged.
		 */
		public void encode() {
			long t0 = System.currentTimeMillis();
			if (textMode) {
                try {
                    bytes = data.getBytes("windows-1252");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                bytes = Base64.decode(data, 0);
            }
			long t1 = System.currentTimeMillis();
			listener.onEncodeStart(this);
			listener.onEncodeEnd(this);
			long dt = t1 - t0;
			JSONObject dataObj = new JSONObject();
			try {
				dataObj.put("encodeTime", "" + dt);
				dataObj.put("encodeType", textMode ? "windows-1252" : "base64");
			} catch (JSONException e) {
			}
			sendLog(kind, requestId, dataObj.toString());
		}
	}

	public String getLastUrl() {
		return lastUrl;
	}

    /**
     * Each call replaces the previously registered callback, and onReady calls this every time the page becomes
     * ready.
     */
    public void registerNetworkCallback() {
        // NetworkCallback needs API 21.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        final ConnectivityManager cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable runs on a ConnectivityManager thread, while notifyActiveNetwork posts its
        // page update to the handler.
        ConnectivityManager.NetworkCallback cb = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable (Network network) {
                super.onAvailable(network);
                notifyActiveNetwork();
            }
        };
        // Dropping the old callback first keeps repeated onReady calls from stacking
        // registrations.
        if (networkCallback != null) {
            cm.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = cb;
        // API 24 and up follows the system default network; older versions listen for any network
        // with internet that is not restricted.
        if (Build.VERSION.SDK_INT >= 24) {
            cm.registerDefaultNetworkCallback(cb);
        } else {
            NetworkRequest req = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();
            cm.registerNetworkCallback(req, cb);
        }
    }

    /**
     * Wi-Fi takes precedence over mobile; nothing is sent when neither is connected or connecting,
     * and any exception is ignored.
     */
    public void notifyActiveNetwork() {
        try {
            final ConnectivityManager cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo ni2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (ni != null && ni.isConnectedOrConnecting()) {
                notifyNetworkUpdate(1);
            } else if (ni2 != null && ni2.isConnectedOrConnecting()) {
                notifyNetworkUpdate(2);
            }
        } catch (Exception ex) {
        }
    }
}
