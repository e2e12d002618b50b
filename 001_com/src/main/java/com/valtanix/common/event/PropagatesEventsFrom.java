package com.valtanix.common.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-retained marker naming EventSource types for a type or method; the compiler discards it,
 * so nothing reads it at runtime.
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.SOURCE)
@Inherited
@Documented
public @interface PropagatesEventsFrom {

	Class<? extends EventSource>[] value();

}
