// Stands in for RongCloud IMKit's io.rong.imkit.emoticon.IEmoticonTab (RongCloud is not served): an emoticon tab.
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
