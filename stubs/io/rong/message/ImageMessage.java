// Stands in for RongCloud's io.rong.message.ImageMessage (RongCloud is not served). The app only tests for it.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class ImageMessage extends MessageContent {
}
