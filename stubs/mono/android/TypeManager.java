/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), which no registry serves. Activate()
 * records the request to create the managed peer of a Java object; the managed (C#) peers do not
 * exist here, so none is created.
 */
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class TypeManager {

    /** One activation: the managed type, its constructor signature, the Java peer and the arguments. */
    public static class Activation {
        public final String managedType;
        public final String signature;
        public final Object instance;
        public final Object[] args;

        Activation(String managedType, String signature, Object instance, Object[] args) {
            this.managedType = managedType;
            this.signature = signature;
            this.instance = instance;
            this.args = args;
        }

        /** The managed parameter types, one per argument. */
        public String[] parameterTypes() {
            return signature.isEmpty() ? new String[0] : signature.split(":");
        }
    }

    public static final List<Activation> activations = new ArrayList<>();

    public static void Activate(String managedType, String signature, Object instance, Object[] args) {
        synchronized (activations) {
            activations.add(new Activation(managedType, signature, instance, args));
        }
    }
}
