package shrinker.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class or member that code shrinking must keep (it is reached by reflection or JNI). */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
