/*
 * Reads the device log through logcat child processes. getLog dumps the buffer, keeps the lines
 * containing DEBUG, then clears the buffer so the next dump does not repeat those lines. clearLog
 * issues the clear command on its own.
 */
package com.prirotor.hunter.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MyLog {


	// dumps logcat, keeps the lines containing "DEBUG" and then clears the log
	public static String getLog() {
		
		System.out.println("--------getLog start--------");
		
		try {

			ArrayList<String> cmdLine = new ArrayList<String>();
			cmdLine.add("logcat");
			// With -d, logcat dumps the buffer and exits, so readLine reaches end of stream
			// instead of blocking.
			cmdLine.add("-d");

			Process mlogProcess = Runtime.getRuntime().exec(
					cmdLine.toArray(new String[cmdLine.size()]));

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mlogProcess.getInputStream()),100*1024);

			StringBuffer log = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null ) {
				if(line.contains("DEBUG"))
					log.append(line).append("\r\n");
			}
			reader.close();
			if (line == null) {
				// Clearing comes only after the dump is fully read, so no line is lost between
				// reading and clearing.
				clearLog();
				return log.toString();
			} else {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the exception text is returned instead of log lines; it is non-empty, so
			// LogService uploads it.
			return e.toString();
		}
 
	}

	public static void clearLog() {
		System.out.println("--------clearLog start--------");
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-c");
		try {
			// The clear process is started but not waited for.
			Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine
							.size()]));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
