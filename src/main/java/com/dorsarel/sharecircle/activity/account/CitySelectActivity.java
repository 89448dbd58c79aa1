/*
 * Shows the locations under a parent id from DBCache as a list grouped under letter headers, with
 * a side column of letters that scrolls the list to a group, and returns the tapped location to
 * the caller. onCreate loads the list and, if it is empty, finishes at once. Otherwise initViews
 * runs sortIndex to build nData and then creates the adapter, which reads nData to fill selector.
 * The letter column is built only on the first window focus change, when the layout has a height
 * to divide among the 27 letters. Its touch handler uses height and selector to jump the list.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.view.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class CitySelectActivity extends XCircleBaseActivity {
    /**
     * Read as a boolean extra on input, and reused as the key under which the picked Location is
     * returned.
     */
    public static final String KEY_LOCATION = "KEY_LOCATION";
    /**
     * Parent location whose children are listed; 0 when the extra is absent.
     */
    public static final String KEY_PARENTID = "KEY_PARENTID";

    int           height; // 每个索引字母的高度
    /**
     * Header entries and locations together in display order. Both the adapter and the click
     * handler index it by list position.
     */
    private Location[] nData;
    private ListView             mListView;
    private MyAdapter            mAdapter;
    private LinearLayout         layoutIndex;
    private TextView             tv_show;
    private HashMap<String, Integer> selector;           // 存放含有索引字母的位置
    private List<Location> mDataList;
    private boolean              mIsListed      = false;
    private static String[] indexLetters = new String[] { "#", "A", "B", "C", "D", "E", "F", "G",
        "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    
    private int mParentId;
    /**
     * Keeps the letter column from being added again on later focus changes.
     */
    private boolean mIndexBuilt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        ActionBar actionBar = (ActionBar) findViewById(R.id.common_actionbar);
        actionBar.initActionBar(this, "城市选择");

        mParentId = getIntent().getIntExtra(KEY_PARENTID, 0);
        mIsListed = getIntent().getBooleanExtra(KEY_LOCATION, false);
        // In listed mode the top-level locations (parent 0) are shown with an extra "全部" entry. It
        // has id 0 and pinyin "#", so it falls under the "#" header, and '#' sorts before every
        // capital letter.
        if (mIsListed) {
            mDataList = DBCache.getInstance().getLocations(0);
            Location all = new Location();
            all.pinyin = "#";
            all.name = "全部";
            all.locationId = 0;
            mDataList.add(0, all);
        } else {
            mDataList = DBCache.getInstance().getLocations(mParentId);
        }
        
        // An empty level returns RESULT_OK with no data and never builds the views.
        if (mDataList.size() == 0) {
            setResult(RESULT_OK, null);
            finish();
          } else {
            initViews();
          }
    }

    private void initViews() {
        layoutIndex = (LinearLayout) findViewById(R.id.layout);
        layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
        long l = System.currentTimeMillis();
        sortIndex();
        System.out.println("" + (System.currentTimeMillis() - l));
        mListView = (ListView) findViewById(R.id.listView1);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Header rows carry id -1 and are ignored here; isEnabled also disables them.
                if (nData[position].locationId != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_LOCATION, nData[position]);
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        tv_show = (TextView) findViewById(R.id.tv);
        tv_show.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        System.out.println("layoutIndex.getHeight()=" + layoutIndex.getHeight());
        if (!mIndexBuilt) {
            // For example, a 540-pixel column gives 540 / 27 = 20 pixels per letter. getIndexView
            // sizes each letter to this height, and the touch handler divides by it.
            height = layoutIndex.getHeight() / indexLetters.length; // 重要，获得布局的高度，然后除以字母索引的总数，就能得到每个字母的高度
            getIndexView();
            mIndexBuilt = true;
        }
    }

    // 对数据进行处理，加入索引，并按索引排序
    public void sortIndex() {
        // 使用TreeSet会自动按照字母顺序排列
        TreeSet<String> set = new TreeSet<String>();
        Iterator<Location> it = mDataList.iterator();
        while (it.hasNext()) {
            Location location = it.next();
            // Only the first character of each pinyin is used, so every location needs a non-empty
            // pinyin. Duplicates collapse in the set, giving one header per starting character.
            set.add(location.pinyin.substring(0, 1));
        }
        // Headers fill the front of the array and the locations are copied in after them. The sort
        // below then interleaves them.
        nData = new Location[mDataList.size() + set.size()]; // 根据字母个数向数组中加入索引
        int i = 0;
        // 放入索引数据
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String string = iterator.next();
            Location indexItem = new Location();
            indexItem.name = string;
            indexItem.pinyin = string;
            indexItem.locationId = -1;
            nData[i] = indexItem;
            i++;
        }
        // 放入列表数据
        Location[] data = new Location[mDataList.size()];
        for (int j = 0; j < mDataList.size(); j++) {
            data[j] = mDataList.get(j);
        }
        System.arraycopy(data, 0, nData, set.size(), mDataList.size()); // 将数据全部拷贝到数组中
        // 按拼音首字母升序排列，同一字母下索引项排在最前
        ArrayList<Location> arr = new ArrayList<Location>();
        for (i = 0; i < nData.length; i++)
            arr.add(nData[i]);
        // Two locations with the same first character compare as 0, and Collections.sort is
        // stable, so they keep their database order. For pinyin Beijing, Baoding and Changsha, the
        // array [B, C, Beijing, Baoding, Changsha] becomes [B, Beijing, Baoding, C, Changsha].
        Collections.sort(arr, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                int ret = 1;
                char l1 = lhs.pinyin.charAt(0);
                char l2 = rhs.pinyin.charAt(0);
                if (l1 <= l2) {
                    if (l1 < l2)
                        ret = -1;
                    else {
                        if (lhs.locationId == -1) {
                            ret = -1;
                        } else if (rhs.locationId == -1) {
                            // 索引项排在前面
                        } else
                            ret = 0;
                    }
                }
                return ret;
            }
        });
        arr.toArray(nData);
    }

    public void getIndexView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        for (int i = 0; i < indexLetters.length; i++) {
            final TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(indexLetters[i]);
            tv.setPadding(10, 0, 10, 0);
            layoutIndex.addView(tv);

            layoutIndex.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    float y = event.getY(); // 当前y坐标值
                    // With 20-pixel letters, a touch at y = 45 gives index 2, which is "B". A
                    // letter with no entry in selector moves nothing and shows no overlay.
                    int index = (int) (y / height); // 算出当前的值在第几个字母里面

                    if (index > -1 && index < indexLetters.length) { // 防止越界,临界值判断
                        String key = indexLetters[index]; // 得到属于哪个key的
                        if (selector.containsKey(key)) {
                            int pos = selector.get(key);
                            if (mListView.getHeaderViewsCount() > 0) {
                                mListView.setSelectionFromTop(mListView.getHeaderViewsCount() + pos, 0);// 设置到头部（从当前的位置向下-数据源里面pos位置的开始显示第一条）
                            } else {
                                mListView.setSelectionFromTop(pos, 0);// 设置到头部
                            }
                            tv_show.setVisibility(View.VISIBLE);
                            tv_show.setText(indexLetters[index]); // 把当前的字母显示在tv_show中间
                        }
                    }
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下时背景改变
                        layoutIndex.setBackgroundColor(Color.parseColor("#606060"));
                        break;
                    case MotionEvent.ACTION_UP: // 恢复原背景
                        layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
                        tv_show.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // Returning true keeps move and up events coming to this handler during a
                    // drag.
                    return true;
                }
            });
        }
    }

    private class MyAdapter extends BaseAdapter {
        Holder  holder;
        Context context;

        public MyAdapter(Context context) {

            this.context = context;
            // Maps each index letter to the position of the header whose name equals it. This
            // needs nData already built by sortIndex. A header whose character is not in
            // indexLetters, such as a lowercase one, gets no entry and cannot be jumped to.
            selector = new HashMap<String, Integer>(); // 获得每个索引字母的起始位置
            // 重要，得到带索引字母的位置
            for (int j = 0; j < indexLetters.length; j++) {
                for (int i = 0; i < nData.length; i++) {
                    if (nData[i].name.equals(indexLetters[j].toUpperCase())) {
                        selector.put(indexLetters[j], i);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return nData.length;
        }

        @Override
        public Object getItem(int position) {
            return nData[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked.
            if (nData[position].locationId == -1)
                return false;
            else
                return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item =nData[position].name;
            
            View view;  
            // A new row is inflated on each call, from the header layout for id -1 and from the
            // item layout otherwise, so convertView is never reused.
            if(nData[position].locationId == -1){
                view = getLayoutInflater().inflate(R.layout.index, null);
                }else{
                    view = getLayoutInflater().inflate(R.layout.item, null);
                }
            TextView tv = (TextView) view.findViewById(R.id.textView1);
            tv.setText(item);

            return view;
        }

        class Holder {
            TextView tv;
        }
    }
}
