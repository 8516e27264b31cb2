/*
 * Shows a list of candidate start or end addresses and returns the one the user taps. initData
 * reads the 'bStart' and 'searchType' extras. An AsyncTask then reads the RouteMapBean in the
 * 'dataSrc' extra in the background and keeps the entries whose start/end mark matches (0 for
 * start, 1 for end). Each kept entry is stored in dataList as a two-entry SparseArray of name and
 * address. The UI-thread step hands dataList to AddressAdapter, and onItemClick sends the chosen
 * name back through setResult under 'start' or 'end', together with the incoming searchType.
 */
package com.landalio.voice_assistant.routemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.utils.TopContentUtils;

import java.util.ArrayList;

public class RouteAddressActivity extends Activity implements
		ActivityInterface, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView addressListView;
	/**
	 * Rows shared by the loader, the adapter and onItemClick; each row maps key 0 to the name and
	 * key 1 to the address.
	 */
	private ArrayList<SparseArray<String>> dataList = new ArrayList<SparseArray<String>>();
	/**
	 * Keys used in every row SparseArray: the value at index 0 is the name key, the value at index
	 * 1 the address key.
	 */
	private Integer[] dataArray_inIntegers = { 0, 1 };
	/**
	 * True when picking a start address, false for an end address; true when the extra is absent.
	 */
	private boolean bStart;
	/**
	 * Passed back unchanged in the result intent; 1 when the extra is absent.
	 */
	private int searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initView must run first because initData looks up views in the content layout it sets.
		initData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_addresslist);
	}

	@Override
	public void initData() {
		final Intent intent = getIntent();
		bStart = intent.getBooleanExtra("bStart", true);
		searchType = intent.getIntExtra("searchType", 1);
		((TextView) findViewById(R.id.topTitleName)).setText(bStart ? R.string.searchRoute_start_title_str
				: R.string.searchRoute_end_title_str);
		TopContentUtils.setTopLeftImageButtonOnClickListener(this, this);
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);

		addressListView = (ListView) findViewById(R.id.route_address_listView);
		addressListView.setOnItemClickListener(this);

		/* asyn load data */
		new AsyncTask<Object, Void, ArrayList<SparseArray<String>>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<SparseArray<String>> doInBackground(
					Object... params) {
				// Runs off the UI thread; the intent is captured as a final local so this callback
				// can read it.
				RouteMapBean dataBean = (RouteMapBean) intent
						.getSerializableExtra("dataSrc");
				ArrayList<RouteMapAddressBean> addressList = dataBean
						.getDataList();
				// Example: with bStart false, only beans whose getStartOrEnd() is 1 are copied
				// into dataList.
				int markType = bStart ? 0 : 1;
				SparseArray<String> sparseArray;
				for (RouteMapAddressBean addressBean : addressList) {
					if (addressBean.getStartOrEnd() == markType) {
						sparseArray = new SparseArray<String>();
						sparseArray.put(dataArray_inIntegers[0],
								addressBean.getName());
						sparseArray.put(dataArray_inIntegers[1],
								addressBean.getAddress());
						dataList.add(sparseArray);
					}
				}
				return dataList;
			}

			@Override
			protected void onPostExecute(ArrayList<SparseArray<String>> result) {
				// Back on the UI thread, an adapter already on the list is reused; otherwise a new
				// one is created over the same dataList.
				AddressAdapter addressAdapter = (AddressAdapter) (addressListView
						.getAdapter());
				if (addressAdapter == null) {
					addressListView.setAdapter(new AddressAdapter(
							RouteAddressActivity.this, dataList));
				} else {
					addressAdapter.updateData(dataList);
				}
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps past the loaded rows; only the name (key 0) is returned, not the address.
		if (position < dataList.size()) {
			Intent intent = new Intent();
			intent.putExtra("searchType", searchType);
			intent.putExtra(bStart ? "start" : "end", dataList.get(position)
					.get(dataArray_inIntegers[0]));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top back button is handled, and it closes without setting a result.
		case R.id.topBackButton:
			finish();
			break;
		}
	}

	private class AddressAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<SparseArray<String>> list;

		public AddressAdapter(Context context,
				ArrayList<SparseArray<String>> list) {
			this.mContext = context;
			this.list = list;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swaps in a new row list and asks the ListView to redraw from it.
		 */
		private void updateData(ArrayList<SparseArray<String>> listData) {
			this.list = listData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated and its two TextViews are cached in a ViewHolder tag;
			// recycled views reuse that holder, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listitem_address,
						parent, false);
				holder.addressNameTextView = (TextView) convertView
						.findViewById(R.id.listitem_addressName_textView);
				holder.addressValueTextView = (TextView) convertView
						.findViewById(R.id.listitem_addressValue_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addressNameTextView.setText(list.get(position).get(
					dataArray_inIntegers[0]));
			holder.addressValueTextView.setText(list.get(position).get(
					dataArray_inIntegers[1]));
			return convertView;
		}

		private class ViewHolder {
			private TextView addressNameTextView;
			private TextView addressValueTextView;
		}
	}

}
