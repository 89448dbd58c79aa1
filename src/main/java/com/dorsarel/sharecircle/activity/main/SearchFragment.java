/*
 * Runs the search input screen: a text box, a row of up to 10 recent search terms and a row of hot
 * keywords fetched from the server. Pressing Enter or Search, or tapping a term chip, moves the
 * term to the front of the history, persists the list through XCircleApplication under
 * KEY_HISTORY_LIST, and asks the hosting SearchActivity to show results. The host must be a
 * SearchActivity, because results are requested through a cast to it. The host must also call
 * setStatus before the view is created so the tag label is right.
 */
package com.dorsarel.sharecircle.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class SearchFragment extends Fragment {
    @InjectView(R.id.search_clear)
    TextView mClear;
    @InjectView(R.id.search_history)
    FlowLayout mSearchHistory;
    @InjectView(R.id.search_hot)
    FlowLayout mSearchHot;
    @InjectView(R.id.search_edittext)
    EditText searchEdittext;
    @InjectView(R.id.search_tag)
    TextView searchTag;
    @InjectView(R.id.search_edit_clear)
    ImageView mClearButton;
    @InjectView(R.id.search_history_container)
    View mHistoryContainer;
    /**
     * Set by SearchActivity before onCreateView; 257 selects the first tag label, any other value
     * the second.
     */
    private int mStatus;

    public static final String KEY_HISTORY_LIST = "KEY_HISTORY_LIST";
    /**
     * Null until the keyword request succeeds, then replaced by the server's list.
     */
    List<String> mHots;
    /**
     * Loaded in onCreateView and mutated in place by both search paths and by clearHistory, then
     * saved after each change.
     */
    List<String> mHistory;
    public static final String KEY_KEYWORD = "KEY_KEYWORD";

    /**
     * Shared by history chips and hot chips; each is a TextView built in initHistory or
     * initHotViews, which makes the cast hold.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textview = (TextView) v;
            // Trimmed text; an empty string skips the history update but still saves the list and
            // runs a search with "".
            String text = textview.getText().toString().trim();
            // save to history
            if (text.length() != 0) {
                // History is kept most-recent-first without duplicates; a repeated term moves to
                // the front, and a new term at size 10 evicts the oldest (last) one before being inserted.
                if (!mHistory.contains(text)) {
                    if (mHistory.size() == 10) {
                        mHistory.remove(mHistory.size() - 1);
                    }
                    mHistory.add(0, text);
                } else {
                    mHistory.remove(text);
                    mHistory.add(0, text);
                }
            }
            XCircleApplication.saveObject(KEY_HISTORY_LIST, mHistory);
            ((SearchActivity)
                    getActivity()).loadMainFragmentWithString(text);
            // The history row may have been hidden at startup when no history existed.
            mHistoryContainer.setVisibility(View.VISIBLE);
        }
    };

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.inject(this, view);
        initData();
        // 257 is the same value SearchActivity uses when the Intent carries no status.
        if (mStatus == 257) {
            searchTag.setText("@发现");
        } else {
            searchTag.setText("@圈子");
        }
        // Null when nothing has been saved yet; the stored object is treated as a list of strings
        // without checking.
        mHistory = (List<String>) XCircleApplication.getObject(KEY_HISTORY_LIST);
        if (mHistory == null) {
            mHistory = new ArrayList<>();
        }
        // With no history, the whole history section, including the clear button, is hidden.
        if (mHistory.size() == 0) {
            mHistoryContainer.setVisibility(View.GONE);
        }
        initHistory();

        searchEdittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event triggers a search, so the matching key-up does not start
                // a second one; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER ||
                                keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // save to history
                    String text = searchEdittext.getText().toString().trim();
                    if (text.length() != 0) {
                        // Same history rule as the chip listener. For example, with history [a, b,
                        // c], searching "b" gives [b, a, c]; with 10 entries, a new "x" drops the
                        // last entry and becomes the first.
                        if (!mHistory.contains(text)) {
                            if (mHistory.size() == 10) {
                                mHistory.remove(mHistory.size() - 1);
                            }
                            mHistory.add(0, text);
                        } else {
                            mHistory.remove(text);
                            mHistory.add(0, text);
                        }
                    }
                    XCircleApplication.saveObject(KEY_HISTORY_LIST, mHistory);
                    mHistoryContainer.setVisibility(View.VISIBLE);
                    ((SearchActivity)
                            getActivity()).loadMainFragmentWithString(searchEdittext.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides this button again.
                searchEdittext.setText("");
            }
        });
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text; before the first edit
                // its visibility comes from the layout.
                if (s.toString().length() == 0) {
                    mClearButton.setVisibility(View.INVISIBLE);
                } else {
                    mClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views; the async hot-keyword callback checks mSearchHot for null to
        // detect this.
        ButterKnife.reset(this);
    }

    /**
     * Removes the existing chips first, then adds one chip per history entry in list order, most
     * recent first.
     */
    private void initHistory() {
        mSearchHistory.removeAllViews();
        for (int i = 0; i < mHistory.size(); i++) {
            TextView btn = new TextView(getActivity());
            btn.setText(mHistory.get(i));
            btn.setBackgroundResource(R.drawable.search_item_bg);
            btn.setTextSize(15);
            btn.setPadding(ViewUtils.getPixels(8.0f, getActivity()),
                    ViewUtils.getPixels(5.0f, getActivity()),
                    ViewUtils.getPixels(8.0f, getActivity()),
                    ViewUtils.getPixels(5.0f, getActivity()));
            btn.setOnClickListener(mOnClickListener);
            FlowLayout.LayoutParams params = new
                    FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ViewUtils.getPixels(12.0f, getActivity());
            params.topMargin = ViewUtils.getPixels(12.0f, getActivity());
            mSearchHistory.addView(btn, params);
        }
    }

    @OnClick(R.id.ab_left_container)
    public void leftClick() {
        getActivity().finish();
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    private void initHotViews() {
        mSearchHot.removeAllViews();
        // With no hot keywords the row is left empty after the clear above.
        if (mHots == null || mHots.size() == 0) return;
        for (int i = 0; i < mHots.size(); i++) {
            TextView btn = new TextView(getActivity());
            btn.setText(mHots.get(i));
            btn.setBackgroundResource(R.drawable.search_item_bg);
            btn.setTextSize(15);
            btn.setPadding(ViewUtils.getPixels(8.0f, getActivity()),
                    ViewUtils.getPixels(5.0f, getActivity()),
                    ViewUtils.getPixels(8.0f, getActivity()),
                    ViewUtils.getPixels(5.0f, getActivity()));
            btn.setOnClickListener(mOnClickListener);
            FlowLayout.LayoutParams params = new
                    FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ViewUtils.getPixels(12.0f, getActivity());
            params.topMargin = ViewUtils.getPixels(12.0f, getActivity());
            mSearchHot.addView(btn, params);
        }
    }

    private void initData() {
        // A new request is sent each time the view is created; views are touched only inside
        // runOnUiThread below.
        APIConnectionManager.getKeywords(new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                // Any result other than OK is ignored, leaving the hot row empty.
                if (result == APIConnectionManager.ConnectionResult.OK) {
                    mHots = (List<String>) responseObj;
                    Activity activity = getActivity();
                    // The fragment may already be detached when the response arrives.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the Runnable because the view can be destroyed
                            // between posting and running it.
                            if (mSearchHot == null || getActivity() == null) return;
                            initHotViews();
                        }
                    });
                }
            }
        });
    }

    @OnClick(R.id.search_clear)
    public void clearHistory() {
        // The list is cleared in place, and the empty list is persisted so the next visit starts
        // with no history.
        mHistory.clear();
        XCircleApplication.saveObject(KEY_HISTORY_LIST, mHistory);
        initHistory();
        mHistoryContainer.setVisibility(View.GONE);
    }
}
