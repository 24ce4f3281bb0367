/*
 * Replaces the default extension module's plugin list for the chat input bar: every conversation
 * gets image and video-file pickers, and private chats also get audio and video call buttons,
 * while emoticon tabs pass through unchanged.
 */
package com.ts.zlzs.utils.rongplugin;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CircleExtensionModule extends DefaultExtensionModule {

	@Override
	public List<IEmoticonTab> getEmoticonTabs() {
		return super.getEmoticonTabs();
	}

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		IPluginModule imagePlugin = new ImagePlugin();//图片
		IPluginModule videoFilePlugin = new VideoFilePlugin();//视频文件
		
		// A fresh list is built on each call, so the buttons appear in the order they are added
		// here.
		List<IPluginModule> pluginModules = new ArrayList<IPluginModule>();
		pluginModules.add(imagePlugin);
		pluginModules.add(videoFilePlugin);
		
		// Group and other conversation types stop here with only the two pickers.
		if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {//先后顺序决定扩展栏样式
			//音频
			IPluginModule audioPlugin = new AudioPlugin();
			//视频
			IPluginModule videoPlugin = new VideoPlugin();
			pluginModules.add(audioPlugin);
			pluginModules.add(videoPlugin);
		}
		return pluginModules;
	}
}
