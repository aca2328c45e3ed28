/*
 * Walks through airline VIP card handling. It logs in and lists airline companies with their card
 * types. It then saves a card built from the first company and its first type, reloads user info
 * to list the stored cards, and deletes the first card listed. testValidateCard separately checks
 * one card number and type pair through GoodsItem.aircardValidate_rh. The company id and type id
 * come from the fetched list, so that list must hold at least one company with at least one type
 * before the save.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.Aircard;
import com.dallarel.lanbefen.api.AircardCompany;
import com.dallarel.lanbefen.api.AircardCompanyList;
import com.dallarel.lanbefen.api.AircardType;
import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.util.Debug;

/**
 * Demo for Air Card related.
 * 
 */
public class TestAirCard {

	public static void test() {

		try {

			String username = "13800000001";
			String password = "<password1>";

			ResultHead rh;
			User userObj = new User();
			rh = userObj.login_rh(username, password);

			AircardCompanyList aircompanyList = new AircardCompanyList();
			rh = aircompanyList.getAircardList_rh(username);

			AircardCompany[] aircardCompany = aircompanyList
					.getAircardCompanyArray();

			{
				for (AircardCompany ac : aircardCompany) {
					Debug.printlnTEST("companyid = " + ac.getId() + "  name = "
							+ ac.getName());

					AircardType[] actypes = ac.getTypes();
					for (AircardType p : actypes) {
						Debug.printlnTEST("\tcardId = " + p.getId()
								+ " cardType = " + p.getName());
					}
				}
			}

			// Both indexes select from the arrays fetched above; an index past the end throws, and
			// the outer catch prints it.
			int companyIdx = 0;// 只是示例，可以改成其它companyIdx。
			int cardTypeIdx = 0;
			int aircompanyId = aircardCompany[companyIdx].getId();
			String airName = aircardCompany[companyIdx].getName();
			String vipCardNumber = "123123123123";
			String firstname =  "Barack";
			String lastname = "Obama";
			
			
			AircardType[] p = aircardCompany[companyIdx].getTypes();
			AircardType act = p[cardTypeIdx];
			String cardTypeName = act.getName();
			int cardType = act.getId();

			// 1. add air card
			Aircard.saveAircard_rh(username, aircompanyId, airName,
					vipCardNumber, firstname, lastname, cardType, cardTypeName);

			// 2. show air cards
			userObj.getInfo_rh();

			// cardID_to_delete holds -1 until a card is seen, and the loop keeps only the first
			// id. For example, if cards 7 and 9 are listed, card 7 is deleted. If no cards come
			// back, the delete step is skipped.
			int cardID_to_delete = -1;

			Debug.printlnTEST("--------- print airline VIPs! -------");
			Aircard[] aircards = userObj.getAirvips();
			if (aircards == null) {
				Debug.printlnTEST(" no airline VIP cards stored!");
			} else {
				Debug.printlnTEST(" in all " + aircards.length + " cards.");
				for (Aircard ac : aircards) {
					Debug.printlnTEST("user's card index=" + ac.getId());
					Debug.printlnTEST("airline ID=" + ac.getAirid());
					Debug.printlnTEST("airline name=" + ac.getAirname());
					Debug.printlnTEST("firstname=" + ac.getFirstname());
					Debug.printlnTEST("lastname=" + ac.getLastname());

					Debug.printlnTEST("VIP card number =" + ac.getVip());
					Debug.printlnTEST("card type id=" + ac.getType());
					Debug.printlnTEST("carld name=" + ac.getTypename());
					if (cardID_to_delete == -1)
						cardID_to_delete = ac.getId();
				}
			}

			// 3. delete air card
			Debug.printlnTEST("card id to delete = " + cardID_to_delete);
			if (cardID_to_delete != -1) {
				Debug.printlnTEST(" delete card ");
				// A new Aircard carrying only the id is passed to deleteAircard_rh; no other field
				// is set.
				Aircard card = new Aircard();
				card.setId(cardID_to_delete);
				card.deleteAircard_rh(username);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	

	public static void testValidateCard(){
		try{
			Debug.printlnTEST(" Validate card number.");
			// Uses a fixed card number with type id 2 and does not log in first. A success value
			// of 1 means the pair was accepted.
			ResultHead rh = GoodsItem.aircardValidate_rh("324234212124", 2);
			
			if( rh.getSuccess() == 1){
				Debug.printlnTEST("This is a valid card number and type pair.");
			}else{
				Debug.printlnTEST("invalid card/type pair, message="+ rh.getMessage());
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
