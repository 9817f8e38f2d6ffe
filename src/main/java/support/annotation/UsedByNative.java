package support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member that native code reads, writes or calls. */
@Retention(RetentionPolicy.CLASS)
public @interface UsedByNative {
}
