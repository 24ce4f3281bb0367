// Stands in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment (RongCloud is not served): the
// conversation part of the chat screen, for the rong://<package>/conversation/<type>?targetId= uri of its activity.
// Its message list shows the in-memory RongIM's messages of that conversation, oldest at the top (a registered
// message template shows its content class, texts and pictures are shown as such), reloaded whenever a message is
// stored; a tap goes to the app's ConversationBehaviorListener, then to the template. Below it the RongExtension
// input sends typed texts and holds the plugins.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ArrayAdapter<Message> adapter;
    private RongExtension extension;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            // Only the latest 100 messages are loaded, with no paging, unlike IMKit, whose message
            // list loads older history as it is scrolled up.
            RongIM.getInstance().getLatestMessages(conversationType, targetId, 100,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            Collections.reverse(messages);
                            adapter.clear();
                            adapter.addAll(messages);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        targetId = uri.getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<Message>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return messageView(getItem(position), position);
            }
        };
        list.setAdapter(adapter);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = adapter.getItem(position);
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                IContainerItemProvider.MessageProvider template = template(message);
                if ((listener == null || !listener.onMessageClick(getActivity(), view, message)) && template != null) {
                    template.onItemClick(((ViewGroup) view).getChildAt(0), position, message.getContent(),
                            new UIMessage(message));
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(getActivity(), null);
        extension.setFragment(this);
        extension.setConversation(conversationType, targetId);
        root.addView(extension);
        RongIM.getInstance().addMessageObserver(reload);
        reload.run();
        return root;
    }

    @SuppressWarnings("unchecked")
    private View messageView(Message message, int position) {
        FrameLayout row = new FrameLayout(getActivity());
        MessageContent content = message.getContent();
        IContainerItemProvider.MessageProvider template = template(message);
        View view;
        if (template != null) {
            view = template.newView(getActivity(), row);
            template.bindView(view, position, content, new UIMessage(message));
        } else if (content instanceof ImageMessage) {
            ImageView image = new ImageView(getActivity());
            try (InputStream in = getActivity().getContentResolver().openInputStream(((ImageMessage) content).getThumUri())) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                image.setImageResource(android.R.drawable.ic_menu_report_image);
            }
            view = image;
        } else {
            TextView text = new TextView(getActivity());
            text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
                    : content instanceof FileMessage ? "[文件]" : "[" + message.getObjectName() + "]");
            view = text;
        }
        row.addView(view);
        return row;
    }

    private IContainerItemProvider.MessageProvider template(Message message) {
        return message.getContent() == null ? null : RongIM.getMessageTemplate(message.getContent().getClass());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().removeMessageObserver(reload);
        super.onDestroyView();
    }
}
