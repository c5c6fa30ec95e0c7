/*
 * Lists the user's earlier feedback topics and opens one topic's thread when it is tapped. The
 * topics are fetched with QueryTopicTask under the anonymous user id from SettingManager, and the
 * results fill the topics list that the adapter draws from. The fetch runs in onResume, so the
 * list is fetched on first show and again each time the user returns from a thread. While the list
 * is empty, the empty view shows the loading text and then the no-feedback text.
 */
package com.lenovo.feedback.feedback.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.ThemeConfig;
import com.lenovo.feedback.feedback.im.FeedbackIMActivity;
import com.lenovo.feedback.packet.FeedbackInfo;
import com.lenovo.feedback.packet.QueryTopicTask;
import com.lenovo.feedback.setting.SettingManager;
import com.lenovo.feedback.util.TimeFormatter;
import com.lenovo.music.R;

import java.util.ArrayList;

/**
 * The user's earlier feedback, newest first (QueryTopicTask); a tap opens its thread in
 * FeedbackIMActivity. The list is read again whenever the screen comes back.
 */
public class MyFeedbackActivity extends BaseActivity {
    ListView listView;
    TextView emptyView;
    /**
     * The adapter's data; it is changed only on the main thread in the query callback and then
     * followed by notifyDataSetChanged.
     */
    final ArrayList<FeedbackInfo> topics = new ArrayList<FeedbackInfo>();
    final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; topics have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows use the platform's two-line layout: the topic's text on the first line and
                // its latest reply time, formatted, on the second.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            FeedbackInfo info = topics.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.body);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(TimeFormatter.format(info.latestReplyTime));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before configTheme, which reads ThemeConfig; without the extra,
        // the theme already stored stays.
        if (getIntent().hasExtra("theme")) {
            ThemeConfig.theme = getIntent().getStringExtra("theme");
        }
        // The theme is set before setContentView so the layout is inflated with it.
        super.configTheme();
        setContentView(R.layout.fb_activity_my_feedback);
        super.configActionBar();
        findViews();
        setListeners();
        setViews();
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.fb_topic_list);
        emptyView = (TextView) findViewById(R.id.fb_topic_empty);
    }

    @Override
    protected void setListeners() {
        // The adapter and the empty view are attached here, so setViews and onResume can rely on
        // them.
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFeedbackActivity.this, FeedbackIMActivity.class);
                // The whole topic travels as an extra, so the thread screen does not fetch it
                // again; the theme is passed on so that screen looks the same.
                intent.putExtra("feedback", topics.get(position));
                intent.putExtra("theme", ThemeConfig.theme);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setViews() {
        setTitle(R.string.fb_my_feedback);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs here rather than in onCreate, so replies made in the thread screen show
        // in the list on return.
        query();
    }

    void query() {
        // The empty view shows "loading" until the result arrives; once topics are present the
        // list hides it.
        emptyView.setText(R.string.fb_loading);
        QueryTopicTask.QueryTopicPacket packet = new QueryTopicTask.QueryTopicPacket();
        SettingManager settings = SettingManager.getInstance(this);
        packet.loginId = settings.getUserId();
        packet.loginIdType = settings.getUserIdType();
        new QueryTopicTask(packet, this, new QueryTopicTask.QueryTopicListener() {
            @Override
            public void onResult(QueryTopicTask.TopicListResult result) {
                // The result can come after the screen has closed; its views are then left
                // untouched.
                if (isFinishing()) {
                    return;
                }
                // Any non-zero code counts as a failure: the topics already shown stay and only a
                // toast is shown.
                if (result.code != 0) {
                    emptyView.setText(R.string.fb_no_feedback);
                    Toast.makeText(MyFeedbackActivity.this, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is replaced, not appended to, so repeated queries from onResume do not
                // duplicate entries; a null topic list leaves it empty.
                topics.clear();
                if (result.topics != null) {
                    topics.addAll(result.topics);
                }
                emptyView.setText(R.string.fb_no_feedback);
                adapter.notifyDataSetChanged();
            }
        }).query();
    }
}
