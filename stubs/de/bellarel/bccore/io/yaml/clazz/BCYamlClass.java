/*
 * Stand-in for bcCore's YAML class mark (bcCore is not to be had here): objects of
 * the class are kept in plugins/<plug-in>/<filename>.yml under <root>.<key>.
 */
package de.bellarel.bccore.io.yaml.clazz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BCYamlClass {

    String filename();

    int version();

    String root();
}
