package com.dallarel.lanbefen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessAdapterTest {

	@Test
	public void appendsPagesUntilCacheSaysNoMore() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ArrayAdapter<String> rows = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new ArrayList<String>());
		final List<String> cached = new ArrayList<String>();
		final int[] pages = { 0 };
		EndlessAdapter adapter = new EndlessAdapter(rows) {
			protected View getPendingView(ViewGroup parent) {
				return new TextView(app);
			}
			protected boolean cacheInBackground() {
				if (pages[0] == 2)
					return false;
				pages[0]++;
				cached.add("page" + pages[0]);
				return true;
			}
			protected void appendCachedData() {
				rows.addAll(cached);
				cached.clear();
			}
		};
		ViewGroup parent = new FrameLayout(app);
		assertEquals(1, adapter.getCount());
		loadNext(adapter, parent, 2);
		loadNext(adapter, parent, 3);
		loadNext(adapter, parent, 2);	// no more: the pending row goes
		assertEquals("page2", rows.getItem(1));
	}

	private void loadNext(EndlessAdapter adapter, ViewGroup parent, int expectedCount) throws Exception {
		adapter.getView(adapter.getCount() - 1, null, parent);
		for (int i = 0; i < 300 && adapter.getCount() != expectedCount; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expectedCount, adapter.getCount());
	}
}
