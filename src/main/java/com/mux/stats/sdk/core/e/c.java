/*
 * Keeps listeners in a map keyed by an id taken from a running counter and calls them in id order,
 * so listeners added earlier run first. Dispatch and flush both scan every id below the counter
 * and skip ids that have been removed.
 */
package com.mux.stats.sdk.core.e;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches events to the registered listeners in the order they were added.
 */
public class c implements f {
  private int a_3 = 0;
  private ConcurrentHashMap<Integer, g> b_3 = new ConcurrentHashMap<>();
  private HashSet<Integer> c_2 = new HashSet<>();

  public void addListener(g listener) {
    listener.a(a_3);
    b_3.put(a_3++, listener);
  }

  public void addListenerOnce(g listener) {
    // Records the id that addListener is about to assign, so this listener is dropped after the
    // first dispatch it receives.
    c_2.add(a_3);
    addListener(listener);
  }

  @Override
  public void dispatch(e event) {
    com.mux.stats.sdk.core.g.c.a("EventBus", event);
    ArrayList<Integer> toRemove = new ArrayList<>();
    int i = 0;
    while (i < a_3) {
      g listener = b_3.get(i);
      if (null != listener) {
        // Fire the call
        listener.a(event);

        // Mark for removal
        int id = listener.a();
        if (c_2.contains(id)) {
          toRemove.add(id);
        }
      }
      i++;
    }

    // Removal waits until the scan ends, so every one-shot listener still receives this event.
    for (int remove : toRemove) {
      b_3.remove(remove);
    }
  }

  public void flush() {
    int i = 0;
    while (i < a_3) {
      g listener = b_3.get(i);
      if (null != listener) {
        listener.b();
      }
      i++;
    }
  }

  public void removeAllListeners() {
    b_3 = new ConcurrentHashMap<>();
    c_2 = new HashSet<>();
  }

  public void removeListener(g listener) {
    b_3.remove(listener.a());
  }
}
