package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android support library's Fragment. The framework's android.app.Fragment
 * cannot be its base (its getActivity() and getParentFragment() are final and return framework
 * types), so each instance owns a framework fragment, its {@link Peer}: the framework's
 * FragmentManager adds, replaces, stacks and destroys the peer, and the peer hands its callbacks on
 * to this owner.
 */
public class Fragment {

    final Peer peer = new Peer(this);

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDestroyView() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) peer.getActivity();
    }

    public Fragment getParentFragment() {
        return owner(peer.getParentFragment());
    }

    /**
     * A new wrapper on every call; the support library returns the same FragmentManager each time.
     */
    public FragmentManager getChildFragmentManager() {
        return new FragmentManager(peer.getChildFragmentManager());
    }

    public void setArguments(Bundle args) {
        peer.setArguments(args);
    }

    public Bundle getArguments() {
        return peer.getArguments();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        peer.setHasOptionsMenu(hasMenu);
    }

    public Resources getResources() {
        return peer.getResources();
    }

    public String getString(int resId) {
        return peer.getString(resId);
    }

    public void startActivity(Intent intent) {
        peer.startActivity(intent);
    }

    public boolean isVisible() {
        return peer.isVisible();
    }

    /** The stand-in owning a framework fragment, or null for one it does not own. */
    static Fragment owner(android.app.Fragment f) {
        return f instanceof Peer ? ((Peer) f).owner : null;
    }

    /**
     * The framework fragment shown for an owner. The framework may re-create one with the no-arg
     * constructor (after a configuration change); such a peer has no owner and stays empty.
     */
    public static class Peer extends android.app.Fragment {

        final Fragment owner;

        public Peer() {
            this(null);
        }

        Peer(Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner != null) owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner == null ? null : owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (owner != null) owner.onDestroyView();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            if (owner != null) owner.onHiddenChanged(hidden);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            if (owner != null) owner.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return owner != null && owner.onOptionsItemSelected(item);
        }
    }
}
