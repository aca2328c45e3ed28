/*
 * One goods catalog (id, name, item count) that can load its own items page by page. getGoodsItem
 * sends request code 502 with the catalog id as "type" plus paging values, and returns the raw
 * reply. getGoodsItem_rh turns the reply's list into GoodsItem objects stored in goodsItems.
 * Catalogs built by GoodsList.getGatalogs_rh carry the id this needs.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsCatalog {

	private GoodsItem[] goodsItems;//商品列表
	private int id;//商品目录id
	private String name;//目录名称
	private int count;
	
	
	public GoodsCatalog(){
		
	}
	
	public GoodsCatalog(int id, String name, int count) {
		this.id = id;
		this.name = name;
		this.setCount(count);
	}



	//获得商品列表
	public String getGoodsItem(int start, int number) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		// A catalog with id 0 or below sends no "type" key at all.
		if(this.id>0){
			ParaFilter.putInt(this.id, "type", body);
		}
		ParaFilter.putInt(start, "start", body);//起始id
		// Zero or below leaves "number" out, while start is always sent.
		if(number>0){
			ParaFilter.putInt(number, "number", body);
		}
		String request=RequestPaser.initRequest(502L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	@SuppressWarnings("unchecked")
	public ResultHead getGoodsItem_rh(int start, int number) throws Exception{
		String ret = getGoodsItem(start, number);
		//paser goodsItemList from ret;
		ArrayList<Object> list = (ArrayList<Object>)ResultPaser.paserResultBodyArray(ret);
		if(ResultPaser.isArrayListNOTNull(list)){
			goodsItems = new GoodsItem[list.size()];
			for (int i=0; i<list.size(); ++i) {
				Map<String, Object> goodsItemMap = (Map<String, Object>)list.get(i);
				// Every field here must arrive as a Long; a missing one makes the unboxing throw
				// NullPointerException.
				GoodsItem goodsItem = new GoodsItem((int)((long)((Long)(goodsItemMap.get("id")))), 
						(String) goodsItemMap.get("name"), 
						(String) goodsItemMap.get("pic"),  
						(int)((long)((Long) goodsItemMap.get("price"))),
						(int)((long)((Long) goodsItemMap.get("thb"))), 
						(int)((long)((Long) goodsItemMap.get("count"))));
				goodsItems[i] = goodsItem;
			}
		}
		else{
			// Unlike the other list loaders here, a reply without a usable list clears the
			// previous items.
			goodsItems = null;
		}
		return ResultPaser.parseResult(ret);
	}
	
	public GoodsItem[] getGoodsItems() {
		return goodsItems;
	}



	public void setGoodsItems(GoodsItem[] goodsItems) {
		this.goodsItems = goodsItems;
	}



	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public int getCount() {
		return count;
	}

}
