package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android support library's LocalBroadcastManager: one in-process registry of
 * receivers and the filters each was registered with. The app registers and unregisters but
 * never sends a local broadcast, so nothing here delivers.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new HashMap<>();

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) instance = new LocalBroadcastManager();
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) receivers.put(receiver, filters = new ArrayList<>());
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
