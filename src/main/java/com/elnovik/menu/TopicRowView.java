package com.elnovik.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.elnovik.R;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.font.TextViewPlus;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Topic;

import java.util.HashMap;

/**
 * This is the widget representation of a single row in a topic list.
 *
 * The row layout is inflated without attaching and then added with addView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TopicRowView extends LinearLayout {

    private TopicDBAdapter topicAdapter;

    /**
     * Holds the topic written to the database on each type change; its name is set once in
     * initView.
     */
    private Topic tempTopic;
    private ImageButton imgBlockTopic;
    private ImageButton imgFavouriteTopic;
    private TextViewPlus mBtnDefault;
    private TextViewPlus txtTopicName;

    private View mView;

    /**
     * this field will be updated on every click on star, block or default and
     * will show the latest state of icons.
     */
    private int currentType;

    /**
     * this is the type passed to this view which will be considered as the
     * actual type.
     *
     * -1 Default Topic 1 Block Topic 0 Favorite Topic
     */
    private int type = 1;

    /**
     * Sets the type from the clicked button, stores the changed topic and
     * logs block and star actions.
     */
    private OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            // Keeps the type from before this click, so storing and logging happen only on a real
            // change.
            int previousType = type;
            String eventName = null;

            if (v == imgBlockTopic) {
                type = 1;
                eventName = "Topic blocked";
            } else if (v == imgFavouriteTopic) {
                type = 0;
                eventName = "Topic starred";
            } else if (v == mBtnDefault) {
                type = -1;
            }

            // currentType follows every click, even a repeat of the same button.
            currentType = type;
            setImageSelecion(type);

            if (previousType != type) {
                // The old row is deleted by name before adding, so the topic is stored once, with
                // its new type and the current locale.
                topicAdapter.deleteByTopicName(mTopicName);
                tempTopic.setTopicType(type);
                tempTopic.setLocale(LocaleManager.getInstance()
                        .getCurrentLocale().getLang());
                topicAdapter.addTopic(tempTopic);

                // Only block and star are logged; going back to default changes storage without an
                // event.
                if (eventName != null) {
                    HashMap<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put("Topic name",
                            tempTopic.getTopicName());
                    // Either extra may be unset, in which case the list name is null and the
                    // wizard flag is false.
                    flurryParams.put("From", mFromWichList);
                    flurryParams.put(
                            "From Wizard",
                            Boolean.toString(mFromWizard));
                    FlurryAgent.logEvent(eventName, flurryParams);
                }
            }
        }
    };

    private String mTopicName;

    private boolean mFromWizard;

    private String mFromWichList;

    private Context mContext;

    /**
     * This constructor adds and binds the row at once; the XML constructors wait for
     * onFinishInflate, because the child views cannot be found before addView.
     */
    public TopicRowView(Context context, String topicName, int type) {
        super(context);
        mContext = context;
        this.type = type;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the single addView call adds it exactly once.
        mView = inflater.inflate(R.layout.topic_row_view, this, false);

        this.mTopicName = topicName;

        addView(mView);

        initView();
    }

    public void setFromWichList(String fromWichList) {
        this.mFromWichList = fromWichList;
    }

    public void setFromWizard(boolean fromWizard) {
        this.mFromWizard = fromWizard;
    }

    /**
     * Only inflates here; addView and initView follow in onFinishInflate.
     */
    public TopicRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.topic_row_view, this, false);
    }

    public TopicRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.topic_row_view, this, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mView);

        initView();

    }

    /**
     * Binds the block, favorite and default buttons and the topic name.
     */
    private void initView() {
        imgBlockTopic = (ImageButton) findViewById(R.id.imgBlockTopic);
        imgFavouriteTopic = (ImageButton) findViewById(R.id.imgFavoriteTopic);
        mBtnDefault = (TextViewPlus) findViewById(R.id.btnDefaultTopic);
        txtTopicName = (TextViewPlus) findViewById(R.id.txtTopicName);

        imgBlockTopic.setOnClickListener(clickListener);
        imgFavouriteTopic.setOnClickListener(clickListener);
        mBtnDefault.setOnClickListener(clickListener);

        topicAdapter = TopicDBAdapter.getInstance(mContext);
        tempTopic = new Topic();

        tempTopic.setTopicName(mTopicName);
        txtTopicName.setText(mTopicName);

        /* select block, star or default based on the topic type given to this view. */
        currentType = type;
        setImageSelecion(type);
    }

    public String getTopic() {
        return mTopicName;
    }

    /**
     * Changes the shown selection and the base for change detection. It does not update
     * currentType and writes nothing to the database.
     */
    public void setType(int type) {
        this.type = type;
        setImageSelecion(type);
    }

    /**
     * Marks the button matching the given state as selected and colors the
     * default button accordingly.
     */
    protected void setImageSelecion(int state) {

        // Exactly one button is selected for -1, 0 or 1; any other value selects none and leaves
        // the default text grey.
        imgBlockTopic.setSelected(state == 1);
        imgFavouriteTopic.setSelected(state == 0);
        mBtnDefault.setSelected(state == -1);

        if(mBtnDefault.isSelected()) {
            mBtnDefault.setTextColor(mContext.getResources().getColor(R.color.secondary));
        } else {
            mBtnDefault.setTextColor(mContext.getResources().getColor(R.color.gray_1));
        }
    }

    /**
     * Holds the state from the last click or from initView; setType does not update it.
     */
    public int getCurrentType() {
        return currentType;
    }

}
