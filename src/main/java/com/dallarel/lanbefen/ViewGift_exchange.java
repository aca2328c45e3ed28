/*
 * Lists the user's exchange records and loads more pages as the list reaches its end. The first
 * page comes in through the constructor's Data_ArrayList. Exchange_Endless_Adapter wraps
 * ListAdapter_exchange, and its background step fetches the next batch starting at _itemPos. The
 * append step then adds that batch to _dataExchange and refreshes the view. _moreItems and
 * _moreFlag carry the batch from the fetch to the append.
 */
package com.dallarel.lanbefen;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarel.lanbefen.api.GoodLogItem;
import com.dallarel.lanbefen.api.GoodLogItemList;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.global.Global;

public class ViewGift_exchange extends LinearLayout {

	 TextView title;
	 ListView lv;
	 
	 Context context;
	 Data_ArrayList _dataExchange;
	 
	 // 按需延长时的配置部分
	 public boolean _moreFlag;
	 /**
	  * Start position for the next fetch. It starts at 1, so after a first page of 10 records the
	  * next request begins at 11.
	  */
	 public int _itemPos;
	 public GoodLogItem[] _moreItems;
	
	public ViewGift_exchange(Context context,Data_ArrayList de) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.gift_listview, this);
		_dataExchange=de;
		_itemPos = 1;
		_moreItems = null;
		title = (TextView) findViewById(R.id.txt_comment);
	
		// With no data no adapter is set and lv stays null, so only the title is shown.
		if (_dataExchange == null) {
			title.setText("没有兑换记录");
		} else {
			title.setText("您有" + _dataExchange.getLength()	+ "兑换记录");
			lv = (ListView) findViewById(R.id.gift_lv);
			_itemPos = _itemPos + _dataExchange.getLength();// 更新下次加载的起始位置
			ListAdapter_exchange exAdapter = new ListAdapter_exchange();
			lv.setAdapter(new Exchange_Endless_Adapter(exAdapter));

		}
		
		
		
	}
	
	public void updateContent(){
		if (_dataExchange == null) {
			title.setText("没有兑换记录");
		} else {
			title.setText("您有" + _dataExchange.getLength()	+ "兑换记录");
			// The adapter in place redraws the list with the grown _dataExchange and keeps its
			// scroll position; _itemPos is left alone because cacheInBackground already advanced it.
			((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

		}
	}
	
	class ExchangeItemHolder {
		public ImageView img;
		public TextView txt1;
		public TextView txt2;
		public TextView txt3;
		public TextView name;
		public Button bt;
		public String url;
		
	}
	
	class ListAdapter_exchange extends BaseAdapter {

		/**
		 * Rows come straight from _dataExchange, and getView reads each record by position rather
		 * than through getItem.
		 */
		public int getCount() {
			return _dataExchange.getLength();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ExchangeItemHolder holder;
			// A new row gets its views looked up once and stored in the tag, and recycled rows
			// reuse that holder.
			if (convertView == null) {

				holder = new ExchangeItemHolder();
				convertView = LayoutInflater.from(ViewGift_exchange.this.context).inflate(
						R.layout.gift_exchange_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.txt1 = (TextView) convertView
				.findViewById(R.id.item_txt1);
				holder.txt2 = (TextView) convertView
				.findViewById(R.id.item_txt2);
				holder.txt3 = (TextView) convertView
				.findViewById(R.id.item_txt3);
				holder.name = (TextView) convertView
				.findViewById(R.id.item_txt_name);
				holder.bt = (Button) convertView.findViewById(R.id.item_bt);
				
				convertView.setBackgroundColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (ExchangeItemHolder) convertView.getTag();
			}

			// Every row is rebound here, because a recycled view still shows the previous record.
			holder.url = Global.URL.getImageUrl(
					((GoodLogItem) _dataExchange._data.get(position)).pic);
			
			// 处理图像
			ViewHome._dm.fetchDrawableOnThread(holder.url, holder.img);
			
			// 绑定数据
			holder.txt1.setText("面值:" + ((GoodLogItem) _dataExchange._data.get(position)).price);
			holder.txt2.setText("密码:" + ((GoodLogItem) _dataExchange._data.get(position)).password);
			holder.txt3.setText(((GoodLogItem) _dataExchange._data.get(position)).time);
			holder.name.setText(((GoodLogItem) _dataExchange._data.get(position)).name);

			return convertView;
		}
	}
	
	public class Exchange_Endless_Adapter extends EndlessAdapter {
		private RotateAnimation rotate = null;
		public Exchange_Endless_Adapter(ListAdapter_exchange wrapped) {
			super(wrapped);
			
			// One full turn about the view's own centre every 600 ms, repeated without end.
			rotate=new RotateAnimation(0, 360,
														RotateAnimation.RELATIVE_TO_SELF, 0.5f,
														RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(RotateAnimation.RESTART);
			rotate.setRepeatCount(RotateAnimation.INFINITE);	
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return LayoutInflater.from(ViewGift_exchange.this.context).inflate(R.layout.endless_row, null);
		}

		/**
		 * Returns true only when the server reports success and sends a non-empty batch; a thrown
		 * request, a failure code or an empty batch all return false.
		 */
		@Override
		protected boolean cacheInBackground() {
			// 从服务器获取更多兑换记录
			boolean flag = false;
			try{
				ResultHead	result = GoodLogItemList.getExchangeLog_rh(ViewGift._username,_itemPos,-1);
				if(result.getSuccess().longValue() == 1){
					// The batch is read from the static GoodLogItemList.logItems, which the
					// request just made is expected to have filled.
					_moreItems = GoodLogItemList.logItems;
					if(_moreItems!=null&&_moreItems.length>0){
						_itemPos = _itemPos + _moreItems.length;
						_moreFlag = true;
						flag = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return flag;
		}

		/**
		 * Acts only when a batch is waiting. The hand-off fields are cleared so the same batch
		 * cannot be appended twice.
		 */
		protected void appendCachedData() {
			// 把刚刚获取到的数据添加到ListView中去
			if (_moreFlag) {
				_dataExchange.addArray(_moreItems);
				_moreItems = null;
				_moreFlag = false;
				updateContent();
			}
		}
	}
	
	

}
