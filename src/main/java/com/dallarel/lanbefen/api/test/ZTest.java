/*
 * Holds two quick checks. test_survey joins the first listed survey, loads questions without
 * answering any, and ends the survey. test logs in and prints the name of the first favourite
 * item. Each method catches its own exceptions, printing the stack trace and returning.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.GoodsList;
import com.dallarel.lanbefen.api.Survey;
import com.dallarel.lanbefen.api.SurveyList;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.api.User;

public class ZTest {

	public static void test_survey() {
		try {
			String username = "13800000001";
			String password = "<password2>";

			// login
			User userObj = new User();
			userObj.login_rh(username, password);

			// get survey list
			SurveyList surveyList = new SurveyList();
			surveyList.getSurvey_rh(username);

			// take part in first survery
			Survey firstSurvey = surveyList.getSurveys()[0];
			System.out.println("--First survery name =" + firstSurvey.getName()
					+ " , MD5 =" + firstSurvey.getMd5());

			firstSurvey.takePartIn_rh( username);
			
			SurveyQuestion question = new SurveyQuestion();
						
			// As in SurveyTest, null is passed so nothing is answered before getNextQuestion is
			// read.
			question.answer_rh(username , null );
			
			SurveyQuestion[] survey = question.getNextQuestion();
			
			if(survey!=null&& survey.length>0){
			}
			
			// end.
			firstSurvey.endSurvey_rh( username, "0");

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	
	
	public static void test() {
		try {
			String username = "13800000001";
			String password = "<password2>";

			System.out.println("1. login");
			User userObj = new User();
			userObj.login_rh(username, password);

			// show favorite items

			System.out.println("6. check favarate");
			GoodsList myFavouriteList = new GoodsList();
			myFavouriteList.getMyFavourite_rh(username, 1, -1);
			GoodsItem[] myFavouriteArray = myFavouriteList.getMyFavourite();
			// Only the first favourite is printed, and a null or empty array takes the "no fav
			// item" branch.
			if (myFavouriteArray != null && myFavouriteArray.length > 0) {
				GoodsItem myFavourite = myFavouriteArray[0];
				System.out.println("my 1st fav item:" + myFavourite.getName());
			} else {
				System.out.println("no fav item");
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	
	
}
