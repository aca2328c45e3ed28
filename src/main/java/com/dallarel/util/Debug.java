/*
 * Scope-filtered logger: a message prints only if its scope is in debugScopes. Output goes to
 * System.out and, once init_debugLog has opened the file, is also appended to the log file and
 * flushed. println adds a "scope :: " prefix and a line end; print writes the bare text.
 */
package com.dallarel.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

public final class Debug {

	/**
	 * The empty string is an ordinary scope key and prints only when it has been added to
	 * debugScopes.
	 */
	public static final String NO_SCOPE = "";	// 如果没有定义scope，全部打印
	public static final String SCOPE_NETWORK = "NETWORK";	// 专门针对于网络接口的测试
	public static final String SCOPE_ENCRYPT = "ENCRYPT";	// 专门针对密钥等的测试
	public static final String SCOPE_JSON = "JSON";			// 专门针对 json的处理
	public static final String SCOPE_API = "API";
	public static final String SCOPE_UIDATA = "UIDATA";
	public static final String SCOPE_TEST = "TEST"; //  用来测试的内容
	public static final String SCOPE_ERROR = "ERROR"; //  错误
	public static final String SCOPE_UPDATE = "AUTO_UPDATE"; // 自动更新
	
	
	/**
	 * Starts empty, so nothing prints until scopes are added; being a set, it holds each scope
	 * once.
	 */
	public static Set<String> debugScopes = new TreeSet<String>();
	
	// 打开日志文件, print里面使用fw.write()追加写入
	public static void init_debugLog() {
		// Opened in append mode, so logs from earlier runs are kept and a banner marks each start.
		// If opening fails, fw stays null and output goes only to System.out.
		String FOUT_PATH = "/sdcard/th_debug.txt";
		try {
			fw = new FileWriter(FOUT_PATH, true);
			fw.write("\r\n\r\n\r\n=============   START LOG   =============\r\n");
		} catch (Exception e) {
			System.out.print("error in create log file " + FOUT_PATH);
			e.printStackTrace();
		}
	}
	
	// 为了调试，设定显示所有的scope内容
	private static void setAllScopeOn() {
		debugScopes.add(Debug.NO_SCOPE);
		debugScopes.add(Debug.SCOPE_NETWORK);
		debugScopes.add(Debug.SCOPE_ENCRYPT);
		debugScopes.add(Debug.SCOPE_JSON);
		debugScopes.add(Debug.SCOPE_API);
		debugScopes.add(Debug.SCOPE_UIDATA);
		debugScopes.add(Debug.SCOPE_TEST);
	}
	static FileWriter fw = null;
	
	static void inner_print(String msg) {
		{
			System.out.print(msg);
			if(fw != null)
				try {
					fw.write(msg);
					// Flushing after every message keeps the file complete even if the process
					// ends abruptly.
					fw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	static void inner_println(String msg) {
		{
			System.out.println(msg);
			if(fw != null)
				try {
					fw.write(msg + "\r\n");
					fw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	public static void println(String scope, String msg) {
		if(debugScopes.contains(scope)) {
			inner_println(scope + " :: " + msg);
		}
	}

	public static void print(String scope, String msg) {
		if(debugScopes.contains(scope)) {
			inner_print(msg);
		}
	}
	/**
	 * 以END结尾打印一行
	 */
	public static void printlnWithEnd(String scope, String msg) {
		// "END." is appended with no space: println(s, "ok") logs "s :: okEND.".
		Debug.println(scope, msg+"END.");
	}
	
	/**
	 * 以二进制流(hex byte)显示byte[]
	 * 也就是每次显示byte[]中的一个byte，每行16个
	 */
	public static void printHexByte(String scope, String name, byte[] din) {
		if(!debugScopes.contains(scope))
			return;
		inner_println(scope + " :: " + "BYTE STREAM of " + name);
		int i = 0;
		// Sixteen bytes per line, each as two lowercase hex digits plus ", ". Twenty bytes give
		// one full line and one line of four; an empty array prints only the header and footer.
		while(i < din.length) {
			String tmp = "\t\t";
			for(int j=0; j<16 && i<din.length; j++, i++) {
				tmp += (String.format("%02x", din[i])) + ", ";
			}
			
			inner_println(tmp);
		}
		inner_println("END BYTE STREAM.");
	}

	/**
	 * 以TEST scope打印
	 */
	public static void printlnTEST(String msg) {
		println(SCOPE_TEST, msg);
	}
	
}
