/* Stand-in for the RongCloud IM SDK (not served by any registry here): a message body. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
