/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), which no registry serves: the interface
 * every Java peer of a managed object implements, so the runtime can keep the objects its managed
 * side refers to alive.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
