/*
 * Copies every field of a GoodsItem into public fields once, at construction, giving a plain
 * holder that later code reads directly instead of calling the item's getters.
 */
package com.dallarel.lanbefen;

import com.dallarel.lanbefen.api.GoodsItem;

public class Data_Detail{
	public int _id;
	public String _name;
	public String _picture;
	public int _price;
	public int _thb;
	public int _count;
	public String _description;
	public int _type;
	public String _card;
	public String _firstname;
	public String _lastname;	
	public int _gift;
	
	public Data_Detail(GoodsItem item){
		_id = item.getId();
		_name = item.getName();
		_picture = item.getPic();
		_price = item.getPrice();
		_thb = item.getThb();
		_count = item.getCount();
		_description = item.getDescription();
		_type = item.getType();
		_card = item.getCard();
		_firstname = item.getFirstname();
		_lastname = item.getLastname();
		_gift = item.getGift();
	}
}
