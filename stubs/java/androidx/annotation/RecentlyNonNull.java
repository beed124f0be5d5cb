// Stand-in for the platform SDK's androidx.annotation.RecentlyNonNull (in neither the androidx
// annotation library nor android-all): a marker with no behaviour.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
