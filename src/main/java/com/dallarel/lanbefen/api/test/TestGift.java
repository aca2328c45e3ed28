/*
 * Drives the gift mall flow for one account. It logs in, prints the THB balance and lists goods
 * from all categories. It loads full details of the first item and submits an exchange for it. It
 * then adds the sixth item to favourites, lists favourites, removes the item, lists again and
 * prints the exchange history. Goods are picked by array index, so the catalog must return at
 * least six items for the favourite block to run. Otherwise the exception lands in the final catch
 * and the later steps are skipped.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.GoodsCatalog;
import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.GoodsList;
import com.dallarel.lanbefen.api.PresentTicketList;
import com.dallarel.lanbefen.api.PresentTicketRecord;
import com.dallarel.lanbefen.api.THBList;
import com.dallarel.lanbefen.api.User;
import com.dallarel.util.Debug;

/**
 * Gift mall test
 * 
 */
public class TestGift {

	public static void test() {

		try {
			String username = "13800000001";
			String password = "<password1>";
			
			User userObj = new User();
			userObj.login_rh(username, password);
			
			
			THBList thbList = new THBList();
			thbList.getTHBBalance_rh(username);
			Debug.printlnTEST("天会宝余额  = " + thbList.getNumber());

			GoodsCatalog goodsCatalog = new GoodsCatalog();

			// all categories.
			goodsCatalog.setId(-1);
			
			goodsCatalog.getGoodsItem_rh(1, -1);

			GoodsItem[] goodsItems = goodsCatalog.getGoodsItems();
			for (int i = 0; i < goodsItems.length; i++) {
				Debug.printlnTEST("NAME = " + goodsItems[i].getName());
				Debug.printlnTEST("     id  = " + goodsItems[i].getId());
				Debug.printlnTEST("     thb = " + goodsItems[i].getThb());
				Debug.printlnTEST("     price = " + goodsItems[i].getPrice());
			}

			{ // get goodsinfo_rh test
							
				GoodsItem it = new GoodsItem();
				// The new GoodsItem carries only the id, and getGoodsInfo_rh fills the fields
				// printed below.
				it.setId(goodsItems[0].getId());
				
				it.getGoodsInfo_rh(username);
				Debug.printlnTEST("ID = " + it.getId());
				Debug.printlnTEST("    point = " + it.getPoint());
				Debug.printlnTEST("    price = " + it.getPrice());
				Debug.printlnTEST("    count = " + it.getCount());
				Debug.printlnTEST("    thb = " + it.getThb());
				Debug.printlnTEST("    description = " + it.getDescription());
				Debug.printlnTEST("    name = " + it.getName());
				Debug.printlnTEST("    pic = " + it.getPic());
				Debug.printlnTEST("    type = " + it.getType());
				
				
				// Card number and names are set on the item before the exchange. goodsExchange_rh
				// gets the item's own THB value as loaded above, and its other numeric arguments
				// are fixed at 1, 1, 0 and 0.
				it.setCard("123123124453");
				it.setFirstname("George");				
				it.setLastname("Bush");
				
				it.goodsExchange_rh(username, 1, 1, it.getThb(), "pseudoPassword", 0, 0);
			}
			
			{

				GoodsItem it = new GoodsItem();
				// Index 5 is the sixth listed item; a shorter list throws here.
				it.setId(goodsItems[5].getId());

				Debug.printlnTEST("ADDING this item to favorite...");				
				it.setFavourite_rh(username);

				Debug.printlnTEST("6.显示我的收藏");
				GoodsList myFavouriteList = new GoodsList();
				myFavouriteList.getMyFavourite_rh(username, 1, -1);
				GoodsItem[] myFavouriteArray = myFavouriteList.getMyFavourite();
				// The listings before and after removal use the same print code, so the two
				// outputs can be compared to see whether the item left the favourites.
				if (myFavouriteArray != null && myFavouriteArray.length > 0) {
					for (int k = 0, ptLen = myFavouriteArray.length; k < ptLen; k++) {

						GoodsItem myFavourite = myFavouriteArray[k];
						Debug.printlnTEST("gift #" + k + " "  + myFavourite.getName());
						Debug.printlnTEST("          id = " +myFavourite.getId());
					}
				} else {
					Debug.printlnTEST("尚无收藏");
				}

			
				Debug.printlnTEST("remove this item from favorite...");
				// Removal goes through the same item object, and so the same id, that was added
				// above.
				it.rmFavourite_rh(username);

				Debug.printlnTEST("check favorite list again");
				GoodsList myFavouriteList1 = new GoodsList();
				myFavouriteList1.getMyFavourite_rh(username, 1, -1);
				GoodsItem[] myFavouriteArray1 = myFavouriteList1.getMyFavourite();
				if (myFavouriteArray1 != null && myFavouriteArray1.length > 0) {
					for (int k = 0, ptLen = myFavouriteArray1.length; k < ptLen; k++) {

						GoodsItem myFavourite = myFavouriteArray1[k];
						Debug.printlnTEST("gift #" + k + " " + myFavourite.getName());
						Debug.printlnTEST("          id = " + myFavourite.getId());
					}
				} else {
					Debug.printlnTEST("尚无收藏");
				}
			}

			
			Debug.printlnTEST("CHECK GIFT EXCHANGE HISTORY");
			
			PresentTicketList objPTList = new PresentTicketList();
			objPTList.getPTRecord_rh(username, 1, -1);
			PresentTicketRecord[] objPTRecords = objPTList.getPresentTicketRecords();
			
			// A null record array skips printing entirely; an empty array also prints nothing.
			if (objPTRecords != null) {
				for (int i = 0, ptLen = objPTRecords.length; i < ptLen; i++) {
					PresentTicketRecord rec =  objPTRecords[i];

					Debug.printlnTEST("DESCRIPTION = " + rec.getDescription());
					
					Debug.printlnTEST("      date/time " + rec.getDatetime());
					Debug.printlnTEST("      thb = " + rec.getThb());

				}

			}

			Debug.printlnTEST(" Gift exchange related test END.");
		
		} catch (Exception e) {

			e.printStackTrace();
			Debug.printlnTEST(" TEST EXCPETION OCCURED");
		}		

	}
	
	
	
	
	
}
