package com.elnovik.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.tasks.GetPopularTopicTask;
import com.elnovik.utilities.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The topics drawer: a search field over All News, My News and the popular or found topics.
 */
public class DrawerSearchTopicView extends LinearLayout {

    private static final String TAG = "DrawerSearchTopicView";

    private EditText mSearchText;
    private ProgressBar mSearchProgress;
    private LinearLayout mTopicsList;
    private String mPopularResult;
    private String mSearchResult;
    private boolean mTopicsChanged;
    private boolean mTopicBlocked;

    /**
     * Selects the tapped text's topic as the feed's topic and closes the drawer.
     */
    private OnClickListener mTopicClickListener = new OnClickListener() {
        public void onClick(View v) {
            ((MainActivity) getContext()).selectTopic(((TextView) v).getText().toString());
            ((DrawerLayout) getParent()).closeDrawer(DrawerSearchTopicView.this);
        }
    };

    public DrawerSearchTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.drawer_search_topic_view, this, true);
        mSearchText = (EditText) findViewById(R.id.edtSearchTopic);
        mSearchProgress = (ProgressBar) findViewById(R.id.searchProgress);
        mTopicsList = (LinearLayout) findViewById(R.id.topicsList);
        findViewById(R.id.txtAllNews).setOnClickListener(mTopicClickListener);
        findViewById(R.id.txtMyNews).setOnClickListener(mTopicClickListener);

        mSearchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    showPopularTab();
                    return;
                }
                GetPopularTopicTask task = new GetPopularTopicTask(getContext(), DrawerSearchTopicView.this, true);
                task.setSearchProgress(mSearchProgress);
                task.execute(s.toString());
            }
        });
    }

    /**
     * Shows the popular topics; a search field with text is cleared first, and its watcher calls
     * back here.
     */
    public void showPopularTab() {
        if (mSearchText.length() > 0) {
            mSearchText.setText("");
        } else {
            new GetPopularTopicTask(getContext(), this, false).execute();
        }
    }

    /**
     * A drawer opened, by a swipe too, with an empty search field and no topics shows the popular
     * ones.
     */
    public void onDrawerOpened() {
        if (mSearchText.length() == 0 && mTopicsList.getChildCount() == 0) {
            showPopularTab();
        }
    }

    public void setPopularResult(String result) {
        mPopularResult = result;
    }

    public void showPopularTopic() {
        showTopics(mPopularResult);
    }

    public void setSearchResult(String result) {
        mSearchResult = result;
    }

    public void showSearchData() {
        showTopics(mSearchResult);
    }

    /**
     * Replaces the rows with one TopicRowView per name in the JSON array, each with its stored type.
     * The type shown first is kept as the row's tag.
     */
    private void showTopics(String json) {
        checkChangedTopics();
        mTopicsList.removeAllViews();
        try {
            JSONArray names = new JSONArray(json);
            TopicDBAdapter topicAdapter = TopicDBAdapter.getInstance(getContext());
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                int type = topicAdapter.getTopicType(name);
                TopicRowView row = new TopicRowView(getContext(), name, type);
                row.setTag(type);
                row.findViewById(R.id.txtTopicName).setOnClickListener(mTopicClickListener);
                mTopicsList.addView(row);
            }
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Topics not shown: " + e.getMessage());
        }
    }

    /**
     * Notes the rows whose type changed since they were shown or last checked.
     */
    private void checkChangedTopics() {
        for (int i = 0; i < mTopicsList.getChildCount(); i++) {
            TopicRowView row = (TopicRowView) mTopicsList.getChildAt(i);
            if (!row.getTag().equals(row.getCurrentType())) {
                mTopicsChanged = true;
                mTopicBlocked |= row.getCurrentType() == 1;
                row.setTag(row.getCurrentType());
            }
        }
    }

    /**
     * The event_topics_changed broadcast for the type changes made since the last call, or null
     * when no row changed.
     */
    public Intent getTopicsChangedEvent() {
        checkChangedTopics();
        if (!mTopicsChanged) {
            return null;
        }
        Intent event = new Intent("event_topics_changed").putExtra("event_from_drawer", true)
                .putExtra("topic_block", mTopicBlocked);
        mTopicsChanged = mTopicBlocked = false;
        return event;
    }
}
