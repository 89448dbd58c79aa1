/*
 * Shows a list dialog of string options under a title chosen by a type code; tapping a row hands
 * that row's string to the caller's listener and closes the dialog.
 */
package com.dorsarel.sharecircle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

import java.util.List;

public class ShareDialog extends Dialog {
	private ListView mListView;
	private DialogShareAdapter mDialogShareAdapter;
	private TextView mShowTitle;
	
	public ShareDialog(Context context, final List<String> data,
			int type,final OnClickListViewItem onClickListener) {
		super(context, R.style.share_dialog);
		setContentView(R.layout.dialog_share_view);
		
		mDialogShareAdapter = new DialogShareAdapter(context, data);
		
		mShowTitle = (TextView) findViewById(R.id.show_title);
		
		// Types 0 and 1 set the two built-in titles; any other value keeps the title from the
		// layout.
		switch (type) {
		case 0:
			mShowTitle.setText("把物品分享到");
			break;
		case 1:
			mShowTitle.setText("邀请好友");
			break;

		default:
			break;
		}
		
		mListView = (ListView) findViewById(R.id.dialog_share_listview);
		mListView.setAdapter(mDialogShareAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into data, the same list given to the adapter; the
				// listener runs before dismiss.
				onClickListener.onCustomClick(data.get(position));
				dismiss();
			}
		});

		setCanceledOnTouchOutside(true);

	}

	/**
	 * Because it extends View.OnClickListener, implementers must also define onClick, which this
	 * dialog never calls.
	 */
	public interface OnClickListViewItem extends View.OnClickListener {
		public void onCustomClick(String value);
	}
}
