package app.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a field that is filled from a JSON reply of the same name. */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
}
