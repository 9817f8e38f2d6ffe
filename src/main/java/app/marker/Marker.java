package app.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member that is reached from outside Java code (JNI handle fields, reflected setters). */
@Retention(RetentionPolicy.CLASS)
public @interface Marker {
}
