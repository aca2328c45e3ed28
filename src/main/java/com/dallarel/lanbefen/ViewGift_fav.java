/*
 * Shows the signed-in user's favourite goods as a list that loads further pages as it scrolls.
 * Tapping a row's button removes that favourite after a confirmation, and tapping an in-stock row
 * opens a goods detail view. Network calls run on short worker threads. Each thread leaves its
 * result in shared fields (_id, _position, _it, _dataDetail, _moreItems) and posts a message to
 * one of two handlers, which dismiss the progress dialog and update the screen. The list data is
 * the Data_ArrayList passed in, and the adapter reads it directly. _favPos tracks where the next
 * page of favourites starts.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.GoodsList;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.global.Global;

public class ViewGift_fav extends LinearLayout
{
	/**
	 * Goods id for the pending detail load or removal. A click handler sets it before starting the
	 * worker thread, because the thread reads it.
	 */
	private int _id;
	/**
	 * Row index being removed. The removal thread reads the item name at this index and the
	 * handler then deletes that entry, so the index must stay valid until the handler runs.
	 */
	private int _position;
	/**
	 * 1-based position of the next favourite to request from the server. It starts at 1 plus the
	 * initial count, so 10 loaded favourites give 11, and a page of 5 more raises it to 16. Each
	 * successful removal lowers it by one, since later items shift up.
	 */
	private int _favPos;
	
	GoodsItem _it;
	GoodsItem [] _moreItems;
	Data_ArrayList _dataFavor;
	
	/**
	 * Set together with _moreItems by the background fetch, and cleared when appendCachedData
	 * copies the items into the list.
	 */
	private boolean _moreFlag;
	
	Data_Detail _dataDetail;
	
	TextView title;
	ProgressDialog loadingDetailDialog;
	ProgressDialog favDataDialog;
	ListView lv;
	Context context;
	
	static final int LOADING_OK = 0;
	static final int LOADING_FAILED = 1;
	
	/**
	 * Created during construction, so it uses the constructing thread's looper. The dialog
	 * dismissal and view swap below therefore run there, not on the worker thread.
	 */
	Handler loading_detail_data_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDetailDialog.dismiss();
        	if(msg.what==LOADING_OK)
        	{
                // Records the favourites list as the origin in the shared ViewGift._from before
                // the detail view replaces this one.
                ViewGift._from = ViewGift.WHERE_FAV;
        		LinearLayout tmpview = (LinearLayout)((Activity)context).findViewById(R.id.mainContent);
        		// Clearing mainContent drops this list view. The detail view built from
        		// _dataDetail takes its place; the worker set _dataDetail before posting.
        		tmpview.removeAllViews();
        		tmpview.addView(new ViewGift_all_detail(context, _dataDetail));
        	}
        	else
        	{
				// On failure msg.obj holds either the server message or the exception text set by
				// the thread.
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
        	}
		}
	};
	
	Handler fav_data_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			favDataDialog.dismiss();
			if(msg.what == LOADING_OK)
			{
                // The entry is removed first so that updateContent's count and heading reflect the
                // removal. _favPos drops so the next page request does not skip an item.
                _dataFavor.removeAt(_position);
                --_favPos;
				ViewGift_fav.this.updateContent();
				Toast tmp_toast = Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			}
			else
			{
				Toast tmp_toast = Toast.makeText(context, (CharSequence)msg.obj, Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			}
		}
	};
	
	/**
	 * Takes favourites that were already fetched; the list then grows in place as further pages
	 * arrive.
	 */
	public ViewGift_fav(Context context, Data_ArrayList result)
	{
		super(context);
		
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.gift_listview, this);
		
		_id = -1;
		_position = -1;
		
		_dataDetail = null;
		_dataFavor = result;
		_moreItems = null;
		
		// Starting at 1 and adding the loaded count makes the next page request begin right after
		// the items already held.
		_favPos = 1;
		_moreFlag = false;
		
		title = (TextView) findViewById(R.id.txt_comment);
		int tmp_len = _dataFavor.getLength();
		// When the list is empty, this heading differs from the one updateContent sets when the
		// list later becomes empty.
		if(tmp_len > 0)
			title.setText("您共有 " + String.valueOf(tmp_len) + "个收藏");
		else
			title.setText("您没有收藏，系统为您提供如下推荐");
        _favPos += tmp_len;
		
		lv = (ListView) findViewById(R.id.gift_lv);		

		ListAdapter_fav favAdapter = new ListAdapter_fav();
		lv.setAdapter(new Fav_Endless_Adapter(favAdapter, _dataFavor));
	}
	
	/**
	 * Wraps ListAdapter_fav and supplies the paging steps. cacheInBackground fetches the next page
	 * into _moreItems, and appendCachedData adds it to the shared list.
	 */
	public class Fav_Endless_Adapter extends EndlessAdapter
	{
		Data_ArrayList _ref;
		
		public Fav_Endless_Adapter(ListAdapter_fav wrapped, Data_ArrayList da)
		{
			super(wrapped);
			_ref = da;
		}
		
		@Override
		protected View getPendingView(ViewGroup parent)
		{
			return LayoutInflater.from(context).inflate(R.layout.endless_row, null);
		}
		
		@Override
		protected boolean cacheInBackground()
		{
			boolean result = false;
			try
			{
				GoodsList glObj = new GoodsList();
				ResultHead result_rh = glObj.getMyFavourite_rh(ViewGift._username, _favPos, -1);
				if(result_rh.getSuccess() == 1)
				{
					_moreItems = glObj.getMyFavourite();
					if(_moreItems != null && _moreItems.length > 0)
					{
						_favPos += _moreItems.length;
						_moreFlag = true;
						result = true;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void appendCachedData()
		{
			if(_moreFlag && _moreItems != null && _moreItems.length > 0)
			{
				_ref.addArray(_moreItems);
				_moreItems = null;
				_moreFlag = false;
				updateContent();
			}
		}
	}
	
	/**
	 * Called after pages are appended and after removals. It refreshes the rows and rewrites the
	 * favourite count in the heading.
	 */
	public void updateContent()
	{
		// The adapter in place reads _dataFavor afresh, so the list keeps its scroll position.
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		
		int tmp_len = _dataFavor.getLength();
		if(tmp_len > 0)
			title.setText("您共有 " + String.valueOf(tmp_len) + "个收藏");
		else
			title.setText("您没有收藏");
	}
	
    /**
     * Reads rows straight from _dataFavor._data, so any change to that list must be followed by
     * notifyDataSetChanged, as updateContent does.
     */
    class ListAdapter_fav extends BaseAdapter
    {
		public int getCount()
		{
			return _dataFavor.getLength();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A position equal to the list length has no entry, so it yields no row view.
			if(position == _dataFavor.getLength())
				return null;
			
			FavItemHolder holder;
			// Recycled rows carry their holder as a tag, so child views are looked up only when a
			// row is first inflated.
			if(convertView == null)
			{
				holder = new FavItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.gift_fav_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			    holder.txt1 = (TextView) convertView.findViewById(R.id.item_txt1);
			    holder.txt2 = (TextView) convertView.findViewById(R.id.item_txt2);
			    holder.txt3 = (TextView) convertView.findViewById(R.id.item_txt3);
			    holder.bt = (Button) convertView.findViewById(R.id.item_bt);
			}
			else
			{
				holder = (FavItemHolder) convertView.getTag();
			}
		    
			holder.str1 = ((GoodsItem)_dataFavor._data.get(position)).getName();
			holder.str2 = "面值：" + ((GoodsItem)_dataFavor._data.get(position)).getPrice();
			holder.str3 = ((GoodsItem)_dataFavor._data.get(position)).getThb() + "天会宝";
			holder.url = Global.URL.getImageUrl(((GoodsItem)_dataFavor._data.get(position)).getPic());
			holder.left = ((GoodsItem)_dataFavor._data.get(position)).getCount();
			
			ViewHome._dm.fetchDrawableOnThread(holder.url, holder.img);
			
			convertView.setTag(holder);
			
			holder.txt1.setText(holder.str1);
			holder.txt2.setText(holder.str2);
			holder.txt3.setText(holder.str3);

			// Captured so the confirmation dialog names the item shown when the row was bound.
			final String tmp_name = holder.str1;
			
			holder.bt.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					new AlertDialog.Builder(context)
					.setTitle("取消收藏")
					.setMessage("真的要取消收藏\"" + tmp_name + "\"")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Id and position are stored before removedFavData starts the thread
							// that reads them.
							_id = ((GoodsItem)_dataFavor._data.get(position)).getId();
							_position = position;
							ViewGift_fav.this.removedFavData();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
					})
					.show();
				}
			});

			// A positive stock count makes the row open the detail view. Otherwise the row is
			// greyed, its name is marked out of stock, and a tap only shows a toast. The
			// background is reset in the in-stock branch because a recycled row may still be grey
			// from an out-of-stock item.
			if(holder.left > 0)
			{
				holder.txt1.setText(((GoodsItem)_dataFavor._data.get(position)).getName());
				convertView.setBackgroundResource(0);
				convertView.setClickable(true);
				convertView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						_id = ((GoodsItem)_dataFavor._data.get(position)).getId();
						ViewGift_fav.this.loadingFavData();
					}
				});
			}
			else
			{
				holder.txt1.setText(((GoodsItem)_dataFavor._data.get(position)).getName()
						+"(无货)");
				convertView.setBackgroundColor(Color.LTGRAY);
				convertView.setClickable(true);
				convertView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						Toast.makeText(context, "该商品无货，请选择其他商品", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return convertView;
		}
    };

    class FavItemHolder
    {
    	public ImageView img;
    	public TextView txt1;
    	public TextView txt2;
    	public TextView txt3;
    	public Button bt;
    	public String str1, str2, str3;
    	public String url;
    	public int left;
    };
    
    /**
     * Loads full details for _id. On success it builds _dataDetail before posting LOADING_OK, so
     * the handler finds it ready. Any failure posts LOADING_FAILED with a message.
     */
    public class LoadingDetailDataThread extends Thread
	{
		@Override
		public void run()
		{
			Message msg = new Message();
			msg.what = LOADING_FAILED;
			try
			{
				_it = new GoodsItem();
				_it.setId(_id);
				ResultHead result = _it.getGoodsInfo_rh(ViewGift._username);
				if(result.getSuccess() == 1)
				{
					msg.what = LOADING_OK;
					
	    			_dataDetail = new Data_Detail(_it);
				}
				else
				{
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			loading_detail_data_handler.sendMessage(msg);
		}
	};
	
    /**
     * Shows an indeterminate progress dialog, which the detail handler dismisses on either
     * outcome.
     */
    private void loadingFavData()
    {
    	loadingDetailDialog = ProgressDialog.show(context, "", "正在加载商品信息..", true);
    	new LoadingDetailDataThread().start();
    }
    
    /**
     * Asks the server to remove favourite _id. The success text reads the name at _position here,
     * before the handler deletes that entry.
     */
    public class removeFavDataThread extends Thread
    {
    	@Override
    	public void run()
    	{
    		Message msg = new Message();
    		msg.what = LOADING_FAILED;
    		try
    		{
    			_it = new GoodsItem();
    			_it.setId(_id);
    			ResultHead result = _it.rmFavourite_rh(ViewGift._username);
    			if(result.getSuccess() == 1)
    			{
    				msg.what = LOADING_OK;
    				msg.obj = "已将 " + ((GoodsItem)_dataFavor._data.get(_position)).getName()+" 移出我的收藏";
    			}
    			else
    			{
    				msg.what = LOADING_FAILED;
    				msg.obj = result.getMessage();
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			msg.what = LOADING_FAILED;
    			msg.obj = e.toString();
    		}
    		fav_data_handler.sendMessage(msg);
    	}
    }
    
    /**
     * The progress dialog stays up until fav_data_handler dismisses it, on success or failure.
     */
    private void removedFavData()
    {
		favDataDialog = ProgressDialog.show(context, "", "取消收藏...", true);
		new removeFavDataThread().start();
    }
}
