/*
 * One goods item plus the delivery and card details used to exchange it, with requests for its
 * details, favourite marking and removal, exchange, and card-number validation. Each request
 * method builds a map through ParaFilter, wraps it with RequestPaser.initRequest under a fixed
 * code and returns the raw reply from a new RequestFilter. Each _rh twin parses that reply with
 * ResultPaser.parseResult. Every instance request reads the id field, so the item must carry its
 * id (from a list loader, the constructor or setId) before any call. getGoodsInfo_rh fills the
 * remaining fields from the server, and goodsExchange then sends the delivery fields as they
 * stand.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.HashMap;
import java.util.Map;

public class GoodsItem {

	/**
	 * The card and delivery fields start as empty strings, so an exchange sent before they are set
	 * carries empty values, not null.
	 */
	private String card ="";//卡号兑换
	private String firstname ="";//firstname
	private String lastname = "";//lastname
	/**
	 * The recipient name; goodsExchange sends it under "name", apart from the account username
	 * that is passed as an argument.
	 */
	private String username = "";//收件人姓名
	private String address = "";//address
	private String phone = "";//phone
	private String zip = "";//zip
	
	private int id;//商品id
	private String name;//商品名称
	private String pic;// 商品图片链接
	private int price;
	private int thb;
	private int count;//兑换数
	private String description;//商品简介
	private int type;
	private int point;//积分
	private int gift;//礼券
	private String giftname;//兑换礼券名称
	
	
	public GoodsItem(){
		
	}
	
	/**
	 * Leaves description, type, point, gift, giftname and the delivery fields at their defaults
	 * until getGoodsInfo_rh or the setters fill them.
	 */
	public GoodsItem(int id, String name, String pic, int price, int thb,
			int count) {
		this.id = id;
		this.name = name;
		this.pic = pic;
		this.price = price;
		this.thb = thb;
		this.count = count;
	}

	//商品简介
	public String getGoodsInfo(String username) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putInt(this.id, "id", body);
		ParaFilter.putString(username, "username", body);
		String request=RequestPaser.initRequest(503L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	@SuppressWarnings("unchecked")
	public ResultHead getGoodsInfo_rh(String username) throws Exception{
		String ret = getGoodsInfo(username);
		//paser goodsInfo from ret;
		Map<String, Object> goodsInfoMap = (Map<String, Object>)ResultPaser.paserResultBody(ret);
		// Only a reply with a body updates the item; otherwise every field keeps its value and
		// just the head is returned.
		if(goodsInfoMap!=null){
			// These eight fields are read unconditionally: each number must arrive as a Long, and
			// a missing one throws NullPointerException on unboxing, leaving the fields before it
			// already overwritten.
			this.id = (int) ((long)((Long)(goodsInfoMap.get("id"))));
			this.name = (String) goodsInfoMap.get("name");
			this.pic = (String) goodsInfoMap.get("pic");
			this.price = (int) ((long)((Long)(goodsInfoMap.get("price"))));
			this.thb = (int) ((long)((Long)(goodsInfoMap.get("thb"))));
			this.count = (int) ((long)((Long)(goodsInfoMap.get("count"))));
			this.description = (String) goodsInfoMap.get("description");
			this.type = (int)((long) ((Long)(goodsInfoMap.get("type"))));
			// The optional keys below overwrite a field only when present, so an absent key keeps
			// the earlier value, such as the empty-string default or what a setter stored.
			if(goodsInfoMap.get("point")!=null){
				this.point = (int) ((long)((Long)(goodsInfoMap.get("point"))));
			}
			if(goodsInfoMap.get("gift")!=null){
				this.gift = (int) ((long)((Long)(goodsInfoMap.get("gift"))));
			}
			if(goodsInfoMap.get("giftname")!=null){
				this.giftname = (String) goodsInfoMap.get("giftname");
			}
			if(goodsInfoMap.get("card")!=null){
				this.card = (String) goodsInfoMap.get("card");
			}
			if(goodsInfoMap.get("firstname")!=null){
				this.firstname = (String) goodsInfoMap.get("firstname");
			}
			if(goodsInfoMap.get("lastname")!=null){
				this.lastname = (String) goodsInfoMap.get("lastname");
			}
			if(goodsInfoMap.get("address")!=null){
				this.address = (String) goodsInfoMap.get("address");
			}
			if(goodsInfoMap.get("phone")!=null){
				this.phone = (String) goodsInfoMap.get("phone");
			}
			if(goodsInfoMap.get("zip")!=null){
				this.zip = (String) goodsInfoMap.get("zip");
			}
		}
		return ResultPaser.parseResult(ret);
	}
	
	//设为收藏
	public String setFavourite(String username) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putInt(this.id, "id", body);
		ParaFilter.putString(username, "username", body);
		String request=RequestPaser.initRequest(508L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	public ResultHead setFavourite_rh(String username) throws Exception{
		String ret = setFavourite(username);
		return ResultPaser.parseResult(ret);
	}
	
	//商品兑换
	public String goodsExchange(String username, int count, 
			int gift, int thb, String paypassword, int donate, int saved) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putInt(this.id, "id", body);
		ParaFilter.putString(username, "username", body);
		// count, gift and thb come from the arguments, not from the fields of the same names that
		// getGoodsInfo_rh loads.
		ParaFilter.putInt(count, "count", body);
		ParaFilter.putInt(gift, "gift", body);
		ParaFilter.putInt(thb, "thb", body);
		ParaFilter.putString(paypassword, "paypassword", body);
		ParaFilter.putInt(donate, "donate", body);
		// The card and delivery values come from the fields, so set them, or load them with
		// getGoodsInfo_rh, before calling.
		ParaFilter.putString(card, "card", body);

		ParaFilter.putString(firstname, "firstname", body);
		ParaFilter.putString(lastname, "lastname", body);
		ParaFilter.putString(this.username, "name", body);
		ParaFilter.putString(phone, "phone", body);
		ParaFilter.putString(address, "address", body);
		ParaFilter.putString(zip, "zip", body);
		ParaFilter.putInt(saved, "saved", body);//保存配送信息
		
		String request=RequestPaser.initRequest(504L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	public ResultHead goodsExchange_rh(String username, int count, 
			int gift, int thb, String paypassword, int donate, int saved) throws Exception{
		String ret = goodsExchange(username, count, gift, thb, 
				paypassword, donate, saved);
		return ResultPaser.parseResult(ret);
	}
	
	//验证卡号
	public String aircardValidate() throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putInt(this.id, "id", body);
		ParaFilter.putString(this.card, "card", body);
		ParaFilter.putInt(0, "type", body);
		String request=RequestPaser.initRequest(505L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	public ResultHead aircardValidate_rh() throws Exception{
		String ret = aircardValidate();
		return ResultPaser.parseResult(ret);
	}
	
	//验证卡号
	public static String aircardValidate(String card, int type) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putInt(0, "id", body);
		ParaFilter.putString(card, "card", body);
		ParaFilter.putInt(type, "type", body);
		String request=RequestPaser.initRequest(505L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	/**
	 * Never throws: it prints the stack trace and returns a ResultHead with two zero values and a
	 * fixed validation-failure message, while the instance form lets exceptions through.
	 */
	public static ResultHead aircardValidate_rh(String card, int type){
		ResultHead rh;
		try {
			String ret = aircardValidate(card, type);
			rh = ResultPaser.parseResult(ret);
		} catch (Exception e) {
			e.printStackTrace();
			rh = new ResultHead(0L, 0L, "网络接口错误, 验证失败!");
		}

		return rh;
	}
	
	//删除收藏
	public String rmFavourite(String username) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putString(username, "username", body);
		ParaFilter.putInt(id, "id", body);
		String request=RequestPaser.initRequest(510L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	public ResultHead rmFavourite_rh(String username) throws Exception{
		String ret = rmFavourite(username);
		return ResultPaser.parseResult(ret);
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getThb() {
		return thb;
	}

	public void setThb(int thb) {
		this.thb = thb;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
