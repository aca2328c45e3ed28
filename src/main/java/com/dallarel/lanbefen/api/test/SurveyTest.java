/*
 * Runs one survey session from the command line. It logs in, loads the survey list and joins the
 * first survey, then fetches questions. If the first question has type 1 it submits an answer, and
 * finally it ends the survey. Every later call is given the same username, so login_rh has to run
 * first.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.Survey;
import com.dallarel.lanbefen.api.SurveyList;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.api.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SurveyTest {
	public static void main(String[] args) throws Exception{
		String username = "13800000001";
		String password = "<password2>";
		
		//login
		User userObj = new User();
		userObj.login_rh(username, password);
		
		//get survey list
		SurveyList surveyList = new SurveyList();
		surveyList.getSurvey_rh(username);
		
		//take part in first survery
		Survey[] surveys = surveyList.getSurveys();
		Survey firstSurvey = surveys[0];
		System.out.println("--First survery name =" +firstSurvey.getName()+ " , MD5 ="+firstSurvey.getMd5() );
		
		
		firstSurvey.takePartIn_rh(username);

		
		// get question
		SurveyQuestion question = new SurveyQuestion();
		// No answers are sent on this call; the questions it loads are read back through
		// getNextQuestion on the same object.
		question.answer_rh(username, null);
		
		SurveyQuestion[] surveyQuestion = question.getNextQuestion();
		
		ArrayList <Object> answerArrayList = new ArrayList<Object> ();
		
		Map<String, Object> answerMap = new HashMap<String, Object> ();
	
		
		question = surveyQuestion[0];
		
		// Only type 1 gets an answer. The map pairs questionId with a one-element answer list and
		// a one-element answerText list. The answer list holds the first option's id converted to
		// a String.
		if( question.getType() == 1 ) {
			answerMap.put("questionId", question.getId() );
			
			ArrayList <Object> answer = new ArrayList<Object>();
			answer.add( String.valueOf(surveyQuestion[0].getAnswers()[0].getId() ) );
			
			answerMap.put("answer", answer);
			
			ArrayList <Object> answerText = new ArrayList<Object>();
			answerText.add("This is user input string.");
			
			answerMap.put("answerText", answerText);
			
			answerArrayList.add(answerMap);
			
			// validateAnswer runs before answer, and both receive the same list.
			surveyQuestion[0].validateAnswer(username, answerArrayList);
		
			surveyQuestion[0].answer( username, answerArrayList);
		}

		
		
		// The string "0" is the second argument, the same value ZTest passes when ending a survey.
		firstSurvey.endSurvey_rh(username, "0");
		
		System.out.println("TEST END.");
	}
}
