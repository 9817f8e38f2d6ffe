package app.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a field that holds a native object's address, set and read by native code. */
@Retention(RetentionPolicy.CLASS)
public @interface NativePtr {
}
