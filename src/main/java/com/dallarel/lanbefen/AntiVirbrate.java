/*
 * Reports a click as invalid when it comes under minInterval (1000 ms) after the previous call,
 * and always records the time.
 */
package com.dallarel.lanbefen;

public class AntiVirbrate {

	static long lastTime;
	static int minInterval = 1000;
	private AntiVirbrate(){
		lastTime = System.currentTimeMillis();
	}
	public static boolean isInvalidClick(){
		long nowTime = System.currentTimeMillis();
		if(nowTime-lastTime < minInterval){
			lastTime = nowTime;
			return true;
		}else{
			lastTime = nowTime;
			return false;
		}
	}
}
