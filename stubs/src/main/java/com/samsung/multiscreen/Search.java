// Stand-in for the Samsung multiscreen SDK's Search (com.samsung.multiscreen, not served). No
// network is searched: a search finds the services handed to addService (by a run or a test), and
// hears of their removal, while it runs. Listeners are called on the main thread.
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Search {
    private static final List<Service> services = new ArrayList<>();
    private static final List<Search> running = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnServiceFoundListener onServiceFoundListener;
    private OnServiceLostListener onServiceLostListener;
    private OnStopListener onStopListener;

    Search() {
    }

    /** The stand-in's own entry: a TV now on the network. */
    public static synchronized void addService(Service service) {
        services.add(service);
        for (Search search : running) {
            search.found(service);
        }
    }

    /** The stand-in's own entry: a TV gone from the network. */
    public static synchronized void removeService(Service service) {
        services.remove(service);
        for (Search search : running) {
            search.lost(service);
        }
    }

    static synchronized boolean isOnNetwork(Service service) {
        return services.contains(service);
    }

    public void setOnServiceFoundListener(OnServiceFoundListener listener) {
        onServiceFoundListener = listener;
    }

    public void setOnServiceLostListener(OnServiceLostListener listener) {
        onServiceLostListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        onStopListener = listener;
    }

    public boolean isSearching() {
        synchronized (Search.class) {
            return running.contains(this);
        }
    }

    /** showStandbyDevices: the stand-in has no TVs in standby. */
    public boolean start(boolean showStandbyDevices) {
        synchronized (Search.class) {
            if (running.contains(this)) {
                return false;
            }
            running.add(this);
            for (Service service : services) {
                found(service);
            }
            return true;
        }
    }

    public boolean stop() {
        synchronized (Search.class) {
            if (!running.remove(this)) {
                return false;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onStopListener != null) {
                    onStopListener.onStop();
                }
            }
        });
        return true;
    }

    private void found(final Service service) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onServiceFoundListener != null) {
                    onServiceFoundListener.onFound(service);
                }
            }
        });
    }

    private void lost(final Service service) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onServiceLostListener != null) {
                    onServiceLostListener.onLost(service);
                }
            }
        });
    }

    public interface OnServiceFoundListener {
        void onFound(Service service);
    }

    public interface OnServiceLostListener {
        void onLost(Service service);
    }

    public interface OnStopListener {
        void onStop();
    }
}
