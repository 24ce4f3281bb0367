// Stands in for RongCloud IMLib's io.rong.imlib.MessageTag (RongCloud is not served): names a message type.
// The flags are kept but not acted on: the in-memory RongIM stores every message and counts every one it receives.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag();
}
