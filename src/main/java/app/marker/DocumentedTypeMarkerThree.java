package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Documented marker on types whose members native code reaches. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface DocumentedTypeMarkerThree {
}
