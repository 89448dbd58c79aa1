/*
 * Shows a sectioned city list with a side letter index and a header strip of letters that scrolls
 * with the list. sortIndex merges one header entry per first character into the cities, sorted
 * into nData, and fills headerData. MyAdapter then maps index letters to positions in mSelector
 * and renders nData. The index column is built only after the window has focus, since its row
 * height depends on the measured layout. Touching the index jumps the list to the mapped position,
 * and list scrolling drives the header strip.
 */
package com.dorsarel.sharecircle.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.City;
import com.dorsarel.sharecircle.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class CityListActivity extends Activity  {

	private ListView mListView;
	private LinearLayout mIndexLayout;
	private MyAdapter mAdapter;
	private TextView mTextViewShow;
	private List<City> mDataList;
	/**
	 * Order sets the index rows from top to bottom. "#" comes first, so touch row 0 maps to it.
	 */
	private static String[] indexChars = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	
	// 索引每项的高度（像素）
	private int mIndexHeight;
	/**
	 * Letter to list position, filled by the MyAdapter constructor and read by the index touch
	 * listener.
	 */
	private HashMap<String, Integer> mSelector;
	/**
	 * Letters shown in the header strip, always starting with "#", in indexChars order.
	 */
	private ArrayList<String> headerData = new ArrayList<String>();
	/**
	 * Header entries and cities merged and sorted; this is the adapter's data and the source of
	 * every position.
	 */
	private City[] nData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initData();
		initViews();
	}



	private void initData() {
		mDataList = new ArrayList<City>();
		// This must run before initViews, because the MyAdapter constructor and the scroll
		// listener both read nData and headerData.
		sortIndex();
	}

	private float mDensity;

	private LinearLayout mHeaderContainer;
	private ScrollView mHeaderView;
	private void initViews() {
		mIndexLayout = (LinearLayout) this.findViewById(R.id.layout);
		mIndexLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
		mListView = (ListView) findViewById(R.id.listview);
		mHeaderView = (ScrollView)findViewById(R.id.head);
		mHeaderContainer = (LinearLayout)mHeaderView.findViewById(R.id.container);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mTextViewShow = (TextView) findViewById(R.id.tv);
		mTextViewShow.setVisibility(View.INVISIBLE);
		// One header-strip row per headerData letter, using the same layout as the section rows in
		// the list.
		for (int i = 0; i<headerData.size();i++){
			View v = LayoutInflater.from(this).inflate(R.layout.view_location_list_index, null);
			TextView tv = (TextView)v.findViewById(R.id.friend_list_item_name);
			tv.setText(headerData.get(i));
			mHeaderContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
	    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                   // 当不滚动时  
                   if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
                      if("-1".equals(nData[view.getFirstVisiblePosition()].id)){
	                      try {
							// The scroll is -top + (i-1)*34*mDensity. With top = -10 and i = 3
							// this gives 10 + 68*mDensity, so the strip follows the partly hidden
							// first row.
							int top = mListView.getChildAt(0).getTop();
							int i = headerData.indexOf(nData[view.getFirstVisiblePosition()].firstChar.substring(0, 1).toUpperCase());
							mHeaderView.scrollTo(0, (int)(-top+(i-1)*34*mDensity));
						  } catch (Exception e) {
							e.printStackTrace();
						  }
                       }else{
                    	   // If the letter is missing from headerData, indexOf returns -1 and the
                    	   // scroll target becomes -34*mDensity.
                    	   int i = headerData.indexOf(nData[view.getFirstVisiblePosition()].firstChar.substring(0, 1).toUpperCase());
   						   mHeaderView.scrollTo(0, (int)((i)*34*mDensity));
                       }
                  }   
            }  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
                          int totalItemCount) {  
            	// This guards an empty or shrunken list. With nData of length 0, firstVisibleItem
            	// 0 returns here before the array is indexed.
            	if (firstVisibleItem >= nData.length) {
            		return;
            	}
            	if("-1".equals(nData[firstVisibleItem].id)){
            		 try{
            			int top = mListView.getChildAt(0).getTop();
						int i = headerData.indexOf(nData[firstVisibleItem].firstChar.substring(0, 1).toUpperCase());
						mHeaderView.scrollTo(0, (int)(-top+(i-1)*34*mDensity));
            		}catch (Exception e) {
						e.printStackTrace();
            		}
            	}
               
            }  
       });  
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The height is known only after layout, so it is read here. A 540 px layout gives 540 /
		// 27 = 20 px per letter. Every focus change rebuilds the index.
		mIndexHeight = mIndexLayout.getHeight() / indexChars.length;
		initIndexView();
	}

	
	@SuppressLint("DefaultLocale")
	public void sortIndex(){
		// The TreeSet removes duplicate first characters and sorts them, giving one header entry
		// per distinct character.
		TreeSet<String> set = new TreeSet<String>();
		for(City city : mDataList){
			set.add(city.firstChar.substring(0, 1));
		}
		nData = new City[mDataList.size() + set.size()];
		int i = 0;
		for(String letter :set){
			City city = new City();
			city.name = letter;
			city.firstChar = letter;
			// An id of -1 marks a section header; getView picks the header layout from this.
			city.id = -1;
			nData[i] = city;
			i++;
		}
		City[] data = new City[mDataList.size()];
		for(i = 0;i<mDataList.size();i++){
			data[i] = mDataList.get(i);
		}
		// Headers fill the front of nData and the cities follow them, ahead of the sort.
		System.arraycopy(data, 0, nData, 	set.size(), mDataList.size());
		
		ArrayList<City> arr = new ArrayList<City>();
		for (i = 0;i < nData.length; i++) {
			arr.add(nData[i]);
		}
		// Collections.sort is stable, so a header, which comes first in arr, stays ahead of the
		// cities that share its first character. For example, headers A and B with Beijing and
		// Anshan sort to A, Anshan, B, Beijing.
		Collections.sort(arr, new Comparator<City>() {
			@Override
			public int compare(City object1, City object2) {
				char lhsChar = object1.firstChar.charAt(0);
				char rhsChar = object2.firstChar.charAt(0);
				int i = 0;
				if (lhsChar > rhsChar) {
					i = 1;
				} else if (lhsChar < rhsChar) {
					i = -1;
				} else {
					i = 0;
				}
				return i;
			}
		});
		// arr has exactly nData.length items, so toArray writes the sorted order back into the
		// same array.
		arr.toArray(nData);
		headerData.clear();
		headerData.add("#");
		for (i = 0; i< indexChars.length;i++) {
			for (int j = 0; j < nData.length;j++) {
				// This keeps index order and adds each letter at most once, through the contains
				// check; "#" is already present, so it is never added twice.
				if (HanziToPinyin.getInstance().get(nData[j].name).get(0).target.substring(0, 1).toUpperCase().equals(indexChars[i].toUpperCase())&&!headerData.contains(indexChars[i])) {
						headerData.add(indexChars[i]);
				}
			}
		}
	}
	
	public void initIndexView() {
		TextView tv = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mIndexHeight);
		// Clearing first stops repeated focus changes from stacking duplicate rows.
		mIndexLayout.removeAllViews();
		for (int i = 0; i < indexChars.length; i++) {
			tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexChars[i]);
			tv.setPadding(10, 0, 10, 0);
			mIndexLayout.addView(tv);
			mIndexLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// With y = 95 and a 20 px row height, index = 4, which is "D".
					int index = (int) (y / mIndexHeight);
					// Touches dragged above or below the column fall outside 0..26 and are ignored
					// for navigation.
					if (index > -1 && index < indexChars.length) {// 防止越界
						String key = indexChars[index];
						// Only letters that have a mapped position move the list; other letters do
						// nothing.
						if (mSelector.containsKey(key)) {
							int pos = mSelector.get(key);
							if (mListView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏，本例中没有。
								mListView.setSelectionFromTop(pos + mListView.getHeaderViewsCount(), 0);
							} else {
								mListView.setSelectionFromTop(pos, 0);
							}
							mTextViewShow.setVisibility(View.VISIBLE);
							mTextViewShow.setText(indexChars[index]);
						}
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mIndexLayout.setBackgroundColor(Color.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						mIndexLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
						mTextViewShow.setVisibility(View.INVISIBLE);
						break;
					}
					// Returning true keeps the MOVE and UP events coming, so dragging along the
					// column keeps selecting letters.
					return true;
				}
			});
		}

	}

	private class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context) {
			// A letter is mapped only when an entry's whole converted name equals it. If several
			// entries match, put overwrites, so the last position wins.
			mSelector = new HashMap<String, Integer>();
			for (int j = 0; j < indexChars.length;j++) {
				for(int i = 0;i < nData.length; i++){
					if (HanziToPinyin.getInstance().get(nData[i].name).get(0).target.toUpperCase().equals(indexChars[j].toUpperCase())){
						mSelector.put(indexChars[j], i);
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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String item = nData[position].name;
			View view;
			// A new view is inflated for each call and convertView is not reused. Header rows (id
			// -1) use the index layout, and other rows use the item layout.
			if(-1 == nData[position].id){
				view = getLayoutInflater().inflate(R.layout.view_location_list_index, null);
				TextView name = (TextView) view.findViewById(R.id.friend_list_item_name);
				name.setText(item);
			} else {
				view = getLayoutInflater().inflate(R.layout.view_location_list_item, null);
				TextView name = (TextView) view.findViewById(R.id.friend_list_item_name);
				name.setText(item);
			}
			return view;
		}
	}
	
}
