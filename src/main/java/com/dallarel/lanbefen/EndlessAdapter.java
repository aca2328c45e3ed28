/*
 * Subclasses supply the pending row and the two loading steps, while the wrapped adapter holds all
 * real rows. The flow is: getView reaches the extra last position, one thread runs
 * cacheInBackground off the UI thread, and a Runnable posted to the main looper updates the state,
 * appends and refreshes. pendingView also serves as the in-flight flag. keepOnAppending decides
 * whether the extra row exists at all.
 */
package com.dallarel.lanbefen;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 无限加载的列表: 包装一个ListAdapter, 在最后多一行"正在加载"(getPendingView).
 * 这一行显示出来时, 在后台线程调用cacheInBackground(); 返回true时回到UI线程调用
 * appendCachedData()并刷新列表, 然后等下一次显示加载行; 返回false说明没有更多数据, 加载行去掉.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private ListAdapter wrapped;
	private View pendingView = null;	// 正在加载时的那一行, 加载完清空
	private boolean keepOnAppending = true;
	private Handler handler = new Handler(Looper.getMainLooper());

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	// "正在加载"那一行
	protected abstract View getPendingView(ViewGroup parent);

	// 在后台线程中获取更多数据, 有新数据返回true
	protected abstract boolean cacheInBackground();

	// 在UI线程中把获取到的数据加到被包装的adapter里
	protected abstract void appendCachedData();

	public int getCount() {
		// For example, 20 wrapped rows give 21 while more may come, and 20 once a load has
		// returned false.
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	public Object getItem(int position) {
		if (position >= wrapped.getCount())
			return null;
		return wrapped.getItem(position);
	}

	public long getItemId(int position) {
		if (position >= wrapped.getCount())
			return -1;
		return wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	// 加载行不参与复用
	@Override
	public int getItemViewType(int position) {
		if (position >= wrapped.getCount())
			return IGNORE_ITEM_VIEW_TYPE;
		return wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (position >= wrapped.getCount())
			return false;
		return wrapped.isEnabled(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount())
			return wrapped.getView(position, convertView, parent);

		// 第一次显示加载行时开始加载, 加载完成前一直返回同一行
		if (pendingView == null) {
			pendingView = getPendingView(parent);
			new Thread() {
				public void run() {
					final boolean more = cacheInBackground();
					handler.post(new Runnable() {
						public void run() {
							// These fields change only inside this posted Runnable on the main
							// looper, the same thread that calls getView, so no locking is needed.
							keepOnAppending = more;
							pendingView = null;
							if (more)
								appendCachedData();
							notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
		return pendingView;
	}
}
