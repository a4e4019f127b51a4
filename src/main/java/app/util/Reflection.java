package app.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class Reflection {

    /**
     * Reads a public field value.
     *
     * @param clazz Target class.
     * @param fieldName Field name.
     * @param instance  Object to read from, or null for a static field.
     * @return Field value, or null if it can't be read.
     */
    public static Object readField(Class<?> clazz, String fieldName, Object instance) {
        try {
            // getField finds only public fields, inherited ones included; any failure, or a null
            // field value, gives null.
            final Field f = clazz.getField(fieldName);
            return f.get(instance);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Checks if a class can be loaded.
     *
     * @param className Fully qualified class name.
     * @return True if class is available.
     */
    public static boolean isClassAvailable(String className) {
        try {
            final Class<?> cls = Class.forName(className);
            // The empty-name check cannot fail for a loaded class; loading runs the class's static
            // initializers.
            return !cls.getName().isEmpty();
        } catch (Throwable ignored) {
        }
        return false;
    }
    /**
     * Creates an instance using declared no-arg constructor.
     *
     * @param cls Target class.
     * @param <X> Target type.
     * @return New instance.
     * @throws InstantiationException when the instance can't be created.
     */
    public static <X> X newInstance(final Class<X> cls) throws InstantiationException {
        try {
            final Constructor<X> ctor = cls.getDeclaredConstructor();
            // The old accessibility is put back after construction, but not when the constructor
            // throws.
            final boolean accessible = ctor.isAccessible();
            if (!accessible) {
                ctor.setAccessible(true);
            }
            final X result = ctor.newInstance();
            if (!accessible) {
                ctor.setAccessible(false);
            }
            return result;
        } catch (Exception e) {
            // The cause is dropped; callers see only a bare InstantiationException.
            throw new InstantiationException();
        }

    }
}
