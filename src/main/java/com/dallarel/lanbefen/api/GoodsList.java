/*
 * Loads the goods catalog list and the user's favourite items, and keeps each as an array for
 * later reads. Each fetch sends a request (code 501 for catalogs, 507 for favourites) and returns
 * the raw reply. The _rh twin converts the reply's list of maps into GoodsCatalog or GoodsItem
 * objects, then parses the reply head separately with ResultPaser.parseResult. The catalogs made
 * here carry the id that GoodsCatalog.getGoodsItem_rh needs to load a catalog's items.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsList {

	private GoodsCatalog[] goodsCatalogs;//商品目录列表
	private GoodsItem[] myFavourite;
	
	//获取商品目录
	public String getGatalogs() throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		// The catalog request carries an empty body.
		String request=RequestPaser.initRequest(501L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	@SuppressWarnings("unchecked")
	public ResultHead getGatalogs_rh() throws Exception{
		String ret = getGatalogs();
		//paser goodsCatalogList from ret;
		ArrayList<Object> list = (ArrayList<Object>)ResultPaser.paserResultBodyArray(ret);
		// If the list fails this check, goodsCatalogs keeps the array from an earlier call, or
		// stays null before the first call.
		if (ResultPaser.isArrayListNOTNull(list)) {
			goodsCatalogs = new GoodsCatalog[list.size()];
			for (int i=0; i<list.size(); ++i) {
				Map<String, Object> goodsCataMap = (Map<String, Object>)list.get(i);
				// id and count must arrive as Long; a missing one throws NullPointerException on
				// unboxing, and narrowing to int keeps only the low 32 bits.
				GoodsCatalog goodsCatalog = new GoodsCatalog((int)((long)((Long) goodsCataMap.get("id"))), 
						(String) goodsCataMap.get("name"),
						(int)((long)((Long) goodsCataMap.get("count"))));
				goodsCatalogs[i] = goodsCatalog;
			}
			
		}
		return ResultPaser.parseResult(ret);
	}

	public String getMyFavourite(String username, int start, int number) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putString(username, "username", body);
		ParaFilter.putInt(start, "start", body);//起始id
		// Sent even when zero or negative, unlike the goods and log loaders, which leave it out.
		ParaFilter.putInt(number, "number", body);
		String request=RequestPaser.initRequest(507L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	@SuppressWarnings("unchecked")
	public ResultHead getMyFavourite_rh(String username, int start, int number) throws Exception{
		String ret = getMyFavourite(username, start, number);
		ArrayList<Object> list = (ArrayList<Object>)ResultPaser.paserResultBodyArray(ret);
		// The array is replaced on every call, and its length equals the list size, so an empty
		// list, or a reply without one, gives an empty array.
		if (list == null) list = new ArrayList<Object>();
		myFavourite = new GoodsItem[list.size()];
		for (int i=0; i<list.size(); ++i) {
			Map<String, Object> goodsItemMap = (Map<String, Object>)list.get(i);
			GoodsItem goodsItem = new GoodsItem((int)((long)((Long)(goodsItemMap.get("id")))), 
					(String) goodsItemMap.get("name"), 
					(String) goodsItemMap.get("pic"),  
					(int)((long)((Long) goodsItemMap.get("price"))),
					(int)((long)((Long) goodsItemMap.get("thb"))), 
					(int)((long)((Long) goodsItemMap.get("count"))));
			myFavourite[i] = goodsItem;
		}
		return ResultPaser.parseResult(ret);
	}
	
	public GoodsCatalog[] getGoodsCatalogs() {
		return goodsCatalogs;
	}

	public void setGoodsCatalogs(GoodsCatalog[] goodsCatalogs) {
		this.goodsCatalogs = goodsCatalogs;
	}

	public GoodsItem[] getMyFavourite() {
		return myFavourite;
	}

	public void setMyFavourite(GoodsItem[] myFavourite) {
		this.myFavourite = myFavourite;
	}

}
