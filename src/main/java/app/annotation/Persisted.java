package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a field should be persisted upon saving and loading.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persisted {

    /**
     * @return Name of the field as a key in the object
     */
    String key();

    /**
     * Allows specifying the allowed interface to deserialize onto
     */
    Class<?> interfaceImplType() default void.class;

    /**
     * @return {@code true} if the field is allowed to be persisted as null
     */
    boolean allowNull() default false;
}
