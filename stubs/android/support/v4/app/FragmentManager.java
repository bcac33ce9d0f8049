package android.support.v4.app;

/**
 * Stand-in for the Android support library's FragmentManager: wraps a framework
 * android.app.FragmentManager, whose fragments are the peers of stand-in fragments; lookups
 * return the owning stand-in.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        // Null for a re-created, ownerless peer; the support library would return the restored
        // fragment.
        return Fragment.owner(manager.findFragmentByTag(tag));
    }

    public Fragment findFragmentById(int id) {
        return Fragment.owner(manager.findFragmentById(id));
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public void popBackStack() {
        manager.popBackStack();
    }
}
