/*
 * Shows a gift catalog in one ListView that switches between the list of categories and the goods
 * of one chosen category. Tapping a category loads its goods on a background thread, tapping an
 * in-stock item loads its details and swaps the parent layout's content for ViewGift_all_detail,
 * and each item's button adds it to favourites. Every network call runs in a Thread that sends a
 * Message marked LOADING_OK or LOADING_FAILED, with any error text in obj, to a Handler that
 * dismisses the matching ProgressDialog and updates the UI. Navigation state lives in static
 * ViewGift fields shared with other views, and click listeners write the selected indices before
 * the threads read them.
 */
package com.dallarel.lanbefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.GoodsCatalog;
import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.global.Global;

public class ViewGift_all_catalog extends RelativeLayout {

	/**
	 * Values for Message.what that all three loader threads send to their handlers.
	 */
	final static int LOADING_OK = 0;
	final static int LOADING_FAILED = 1;
	// 数据部分
	Context context;
	/**
	 * Category data: _len categories, each with its own _len items in _data; loader threads fill
	 * it in place.
	 */
	ViewGift.Data_All _dataAll;
	Data_Detail _dataDetail;
	/**
	 * Replaced by the detail thread on each load and wrapped into _dataDetail on success.
	 */
	GoodsItem _it;
	/**
	 * Goods id for the detail request; an item click sets it just before loadingDetailData starts
	 * the thread. -1 means nothing chosen yet.
	 */
	int _id;
	/**
	 * Id and in-category position of the item being favourited; the favourite handler uses the
	 * position to name the item in its toast.
	 */
	int _idFav;
	int _posFav;
	ProgressDialog loadingDetailDialog;

	// 收藏
	ProgressDialog favDataDialog;

	// 一类产品的loading
	private int _position;
	/**
	 * Shown while a category's goods load; only loading_one_data_handler dismisses it.
	 */
	ProgressDialog loadingOneCategoryDialog;

	/**
	 * Container whose children are all removed when the detail view opens.
	 */
	LinearLayout parent;
	TextView title;
	ListView lv;

	public ViewGift_all_catalog(Context context, LinearLayout parent,
			ViewGift.Data_All da) {
		super(context);
		this.parent = parent;
		this.context = context;
		_dataDetail = null;
		_it = null;
		_id = -1;
		_dataAll = da;
		_position = -1;
		_idFav = -1;
		_posFav = -1;

		// field
		LayoutInflater.from(context).inflate(R.layout.gift_listview, this);
		title = (TextView) findViewById(R.id.txt_comment);
		title.setText("共有" + _dataAll._len + "类商品");
		lv = (ListView) findViewById(R.id.gift_lv);

		// listview
		setViewAllCategory();
	}

	// 我的收藏 列表
	class FavItemHolder {
		public TextView txt1;
	}

	// 一类产品列表
	public class Holder_OneCategory {
		public ImageView _iv;
		public TextView _txt1;
		public TextView _txt2;
		public TextView _txt3;
		public Button _btn;
		public String _url;
	}

	// 此类下的所有产品
	public class ListAdapter_OneCategory extends BaseAdapter {
		/**
		 * Index into _dataAll._dataCategory of the category this adapter lists.
		 */
		public int _index;

		public ListAdapter_OneCategory(int index) {
			_index = index;
		}

		@Override
		public int getCount() {
			// Row count comes from the category's _len, and getView reads _data[position] for each
			// position below it.
			return _dataAll._dataCategory[_index]._len;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup vparent) {
			final Holder_OneCategory holder;
			// Rows are recycled, so the holder is built once per inflated view and every field is
			// rebound below on each call.
			if (convertView == null) {
				holder = new Holder_OneCategory();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gift_product_item, null);

				holder._txt1 = (TextView) convertView
						.findViewById(R.id.item_txt1);
				holder._txt2 = (TextView) convertView
						.findViewById(R.id.item_txt2);
				holder._txt3 = (TextView) convertView
						.findViewById(R.id.item_txt3);

				holder._iv = (ImageView) convertView.findViewById(R.id.item_img);
				holder._btn = (Button) convertView.findViewById(R.id.item_bt);
				convertView.setTag(holder);
			} else {
				holder = (Holder_OneCategory) convertView.getTag();
			}

			holder._url = Global.URL.getImageUrl(_dataAll._dataCategory[_index]._data[position]._picture);
			holder._txt1.setText(_dataAll._dataCategory[_index]._data[position]._name);
			holder._txt2.setText("面值：" + _dataAll._dataCategory[_index]._data[position]._price);
			holder._txt3.setText("" + _dataAll._dataCategory[_index]._data[position]._thb + "天会宝");
			
			// The image loads off the UI thread into the holder's ImageView.
			ViewHome._dm.fetchDrawableOnThread(holder._url, holder._iv);
			// Out-of-stock items (count below 1) get a grey row and a toast instead of a detail
			// load.
			if (_dataAll._dataCategory[_index]._data[position]._count < 1) {
				holder._txt1.setText(_dataAll._dataCategory[_index]._data[position]._name + "(无货)");
				convertView.setBackgroundColor(Color.LTGRAY);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(context, "该商品无货，请选择其他商品", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else {
			// Clears the grey background a recycled out-of-stock row may still carry.
			convertView.setBackgroundResource(0);
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					_id = _dataAll._dataCategory[_index]._data[position]._id;
					loadingDetailData();
				}
			});
			}
			// 收藏按钮
			holder._btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The favourite button is bound for every row, in stock or not.
					_idFav = _dataAll._dataCategory[_index]._data[position]._id;
					_posFav = position;
					favData();
				}
			});

			return convertView;
		}
	}

	// 所有产品的catalog-list
	class ListAdapter_all_catalog extends BaseAdapter {
		@Override
		public int getCount() {
			// A null data set shows an empty list rather than failing.
			return (_dataAll == null) ? 0 : _dataAll._len;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FavItemHolder holder;
			if (convertView == null) {
				holder = new FavItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gift_bigtext_item, null);

				holder.txt1 = (TextView) convertView
						.findViewById(R.id.item_txt1);
				convertView.setTag(holder);
			} else {
				holder = (FavItemHolder) convertView.getTag();
			}

			// Label is the category name with its item count in orange, e.g. a category of 5 items
			// shows "name(5)".
			holder.txt1
					.setText(Html.fromHtml(_dataAll._dataCategory[position]._category
							+ "(<font color=\"#F1A227\">"
							+ String.valueOf(_dataAll._dataCategory[position]._len)
							+ "</font>)"));

			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setSelected(true);
					// Setting _from to WHERE_ALL before setViewOneCategory makes it take the
					// network-loading branch instead of the _from == WHERE_DETAIL branch.
					ViewGift._from = ViewGift.WHERE_ALL;
					ViewGift._to = ViewGift.WHERE_ONE;
					_position = position;
					setViewOneCategory(position);
					// Stores the chosen category position in ViewGift's shared state.
					ViewGift._where = position;
					ViewGift._all = 0;
				}
			});
			return convertView;
		}
	}

	public void setViewOneCategory(int position) {
		_position = position;
		// _from is WHERE_DETAIL after the detail view was opened (see loading_detail_data_handler),
		// so this category's items were already loaded and only the adapter is rebuilt.
		if (ViewGift._from == ViewGift.WHERE_DETAIL) {
			ViewGift._from = ViewGift.WHERE_ONE;
			ViewGift._to = ViewGift.WHERE_ALL;
			title.setText("共有" + _dataAll._dataCategory[_position]._len + "商品");
			ListAdapter_OneCategory oneCategoryAdapter = new ListAdapter_OneCategory(
					_position); // 内部类创建

			lv.setAdapter(oneCategoryAdapter);
		} else {
			// The dialog stays up until the loader's handler dismisses it, whether the load
			// succeeds or fails.
			loadingOneCategoryDialog = ProgressDialog
					.show(context, "", "正在加载商品列表...", true);
			new LoadingOneDataThread().start();
		}
	}

	/**
	 * Reads _position at run time, so it must be set before start(); setViewOneCategory does that.
	 */
	public class LoadingOneDataThread extends Thread {
		public void run() {
			Message msg = new Message();
			msg.what = LOADING_FAILED;
			try {
				GoodsCatalog tmp = new GoodsCatalog();
				tmp.setId(_dataAll._dataCategory[_position]._type);
				// Requests page 1 with a page size equal to the category's _len, so the whole
				// category arrives in one call.
				ResultHead result = tmp
						.getGoodsItem_rh(
								1,
								_dataAll._dataCategory[_position]._len);
				// The server reports success as 1; anything else sends the server's message as the
				// error text.
				if (result.getSuccess().longValue() == 1L) {
					msg.what = LOADING_OK;
					// Items are stored into the shared category before the message is sent, so the
					// handler's new adapter sees them.
					_dataAll._dataCategory[_position].setItems(tmp.getGoodsItems());
				} else {
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			loading_one_data_handler.sendMessage(msg);
		}
	}

	Handler loading_one_data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes first so it is gone on both the success and the failure path.
			loadingOneCategoryDialog.dismiss();
			switch (msg.what) {
			case LOADING_OK:
				// Marks the one-category list as current, with the category list as the back
				// target.
				ViewGift._from = ViewGift.WHERE_ONE;
				ViewGift._to = ViewGift.WHERE_ALL;
				title.setText("共有" + _dataAll._dataCategory[_position]._len
						+ "商品");
				ListAdapter_OneCategory oneCategoryAdapter = new ListAdapter_OneCategory(
						_position); // 内部类创建

				lv.setAdapter(oneCategoryAdapter);
				break;
			case LOADING_FAILED:
				// msg.obj holds either the server message or the exception text set by the thread.
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Puts the category list back into the shared ListView, replacing any one-category adapter.
	 */
	public void setViewAllCategory() {
		ListAdapter_all_catalog allCataAdapter = new ListAdapter_all_catalog(); // 内部类创建
		lv.setAdapter(allCataAdapter);
	}

	private void loadingDetailData() {
		loadingDetailDialog = ProgressDialog.show(context, "", "正在加载商品信息..",
				true);
		new LoadingDetailDataThread().start();
	}

	public class LoadingDetailDataThread extends Thread {
		public void run() {
			Message msg = new Message();
			msg.what = LOADING_FAILED;
			try {
				// A new GoodsItem is built each time; the thread fills it and, on success, wraps
				// it in _dataDetail.
				_it = new GoodsItem();
				_it.setId(_id);
				ResultHead result = _it.getGoodsInfo_rh(ViewGift._username);
				if (result.getSuccess().longValue() == 1L) {
					msg.what = LOADING_OK;
					_dataDetail = new Data_Detail(_it);
				} else {
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			loading_detail_data_handler.sendMessage(msg);
		}
	}

	Handler loading_detail_data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDetailDialog.dismiss();
			if (msg.what == LOADING_OK) {
				// WHERE_DETAIL here is what lets setViewOneCategory later rebuild the category
				// list without reloading it.
				ViewGift._from = ViewGift.WHERE_DETAIL;
				ViewGift._to = ViewGift.WHERE_ONE;
				// The whole parent content, this view included, is replaced by the detail view.
				parent.removeAllViews();
				parent.addView(new ViewGift_all_detail(context, _dataDetail));
			} else {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	// 收藏产品
	private void favData() {
		// Without a login only a toast appears, and no dialog or thread is started.
		if (!Global.User.is_login)
			Toast.makeText(getContext(), "登录后即可添加收藏", Toast.LENGTH_SHORT).show();
		else {
			favDataDialog = ProgressDialog.show(context, "",
					"添加收藏...", true);
			new favDataThread().start();
		}
	}

	public class favDataThread extends Thread {
		public void run() {
			Message msg = new Message();
			msg.what = LOADING_FAILED;
			try {
				GoodsItem it = new GoodsItem();
				// Uses the id the favourite button stored in _idFav just before favData ran.
				it.setId(_idFav);
				ResultHead result = it
						.setFavourite_rh(ViewGift._username);
				if (result.getSuccess().longValue() == 1L) {
					msg.what = LOADING_OK;
				} else {
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			fav_data_handler.sendMessage(msg);
		}
	}

	Handler fav_data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before either toast so the dialog never outlives the request.
			favDataDialog.dismiss();
			if (msg.what == LOADING_OK) {
				// The item name is looked up by category _position and row _posFav, so both must
				// still refer to the list the button was pressed in.
				Toast tmp_toast = Toast.makeText(context, "已将 \""
						+ _dataAll._dataCategory[_position]._data[_posFav]._name
						+ "\" 添加至我的收藏!", Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			} else {
				Toast tmp_toast = Toast.makeText(context, (CharSequence) msg.obj,
						Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			}
		}
	};
}
