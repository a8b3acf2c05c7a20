/*
 * Wraps an SLF4J logger so that each message carries a class label, written as ":label: message".
 * Only info also echoes the text to standard output.
 */
package com.dalrezo.logger;

import com.dalrezo.main.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidLogger {
	/**
	 * The logger is obtained for MainActivity whatever label is given, so all instances share one
	 * logger name.
	 */
	Logger LOG = LoggerFactory.getLogger(MainActivity.class); 
	String className;
	
	public AndroidLogger(String className){
		this.className = className;
	}
	
	public void info(String message){
		LOG.info(":"+this.className+": "+message);
		
		System.out.println("INFO: "+className+":"+message);
	}
	
	public void warning(String message){
		LOG.warn(":"+this.className+": "+message);
	}
	
	public void error(String message){
		LOG.error(":"+this.className+": "+message);
	}
	
	public void debug(String message){
		LOG.debug(":"+this.className+": "+message);
	}
}
