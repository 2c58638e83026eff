/*
 * Stand-in for bcCore's YAML class event handler mark (bcCore is not to be had here):
 * the method gets the object's upgrade and load events.
 */
package de.bellarel.bccore.io.yaml.clazz.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BCEventHandler {
}
