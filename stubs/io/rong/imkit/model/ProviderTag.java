// Stands in for RongCloud IMKit's io.rong.imkit.model.ProviderTag (RongCloud is not served): names the content
// class a message template shows.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /**
     * Unlike IMKit's, these have no defaults.
     */
    boolean showProgress();

    boolean showPortrait();

    boolean centerInHorizontal();
}
