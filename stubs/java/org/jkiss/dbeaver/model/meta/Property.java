// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String id() default "";

    boolean viewable() default false;

    boolean editable() default false;

    Class<?> valueTransformer() default Object.class;

    int order() default Integer.MAX_VALUE;
}
