/*
 * Stand-in for bcCore's plug-in reference mark (bcCore is not to be had here): the
 * field of a YAML class gets the plug-in on load and is never stored.
 */
package de.bellarel.bccore.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BCPluginReference {
}
