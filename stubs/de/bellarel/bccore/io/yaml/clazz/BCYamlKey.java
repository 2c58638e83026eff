/*
 * Stand-in for bcCore's YAML key mark (bcCore is not to be had here): the field that
 * names an object's section; a generated key below 0 gets the next free number on save.
 */
package de.bellarel.bccore.io.yaml.clazz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BCYamlKey {

    boolean generated();
}
