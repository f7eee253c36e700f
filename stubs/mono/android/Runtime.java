/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), which no registry serves. register()
 * records each registration and binds every __md_methods entry to the native method the class
 * declares, failing as JNI's RegisterNatives does when one is missing. The managed handlers do not
 * exist here, so a native callback still ends at this host.
 */
package mono.android;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Runtime {

    /** One registration: the managed type, the Java peer and the natives bound for it. */
    public static class Registration {
        public final String managedType;
        public final Class<?> javaClass;
        public final List<Method> natives;

        Registration(String managedType, Class<?> javaClass, List<Method> natives) {
            this.managedType = managedType;
            this.javaClass = javaClass;
            this.natives = natives;
        }
    }

    public static final List<Registration> registrations = new ArrayList<>();

    public static void register(String managedType, Class<?> javaClass, String methods) {
        List<Method> natives = new ArrayList<>();
        for (String entry : methods.split("\n")) {
            if (entry.isEmpty())
                continue;
            // name:signature:handler; the signature itself holds no ':'.
            String[] parts = entry.split(":", 3);
            natives.add(findNative(javaClass, parts[0], parts[1]));
        }
        synchronized (registrations) {
            registrations.add(new Registration(managedType, javaClass, natives));
        }
    }

    private static Method findNative(Class<?> javaClass, String name, String signature) {
        for (Method m : javaClass.getDeclaredMethods()) {
            if (m.getName().equals(name) && Modifier.isNative(m.getModifiers())
                    && jniSignature(m).equals(signature))
                return m;
        }
        throw new NoSuchMethodError("no native method \"" + name + signature + "\" in " + javaClass.getName());
    }

    static String jniSignature(Method m) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes())
            sb.append(p.descriptorString());
        return sb.append(')').append(m.getReturnType().descriptorString()).toString();
    }
}
