/*
 * Copies the device's build information from android.os.Build into instance fields when an object
 * is created, so every instance holds the same values. printSpecifications writes most of these
 * fields to standard output as "NAME: value" lines. The four getters return single fields without
 * re-reading Build.
 */
package com.dalrezo.specification;

import android.os.Build;

public class Specification {
	
	
	/**
	 * Holds the OS release string from Build.VERSION.RELEASE, not the numeric API level; the other
	 * fields copy the Build constant of the same name.
	 */
	String ANDROID = Build.VERSION.RELEASE;
	String BOARD = Build.BOARD;
	String BOOTLOADER = Build.BOOTLOADER;
	String BRAND = Build.BRAND;
	String CPU_ABI = Build.CPU_ABI;
	String CPU_ABI2 = Build.CPU_ABI2;
	String DEVICE = Build.DEVICE;
	String DISPLAY = Build.DISPLAY;
	String FINGERPRINT = Build.FINGERPRINT;
	String HARDWARE = Build.HARDWARE;
	String HOST = Build.HOST;
	String ID = Build.ID;
	String MANUFACTURER = Build.MANUFACTURER;
	String MODEL = Build.MODEL;
	String PRODUCT = Build.PRODUCT;
	String TAGS = Build.TAGS;
	String TYPE = Build.TYPE;
	String USER = Build.USER;
	
	//Print Specifications
	public void printSpecifications() {
		
		System.out.println("ANDROID: " + ANDROID);
		System.out.println("BOARD: " + BOARD);
		System.out.println("BRAND: " + BRAND);
		System.out.println("CPU_ABI: " + CPU_ABI);
		System.out.println("CPU_ABI2: " + CPU_ABI2);
		System.out.println("DEVICE: " + DEVICE);
		System.out.println("DISPLAY: " + DISPLAY);
		System.out.println("FINGERPRINT: " + FINGERPRINT);
		System.out.println("HARDWARE: " + HARDWARE);
		System.out.println("ID: " + ID);
		System.out.println("MANUFACTURER: " + MANUFACTURER);
		System.out.println("MODEL: " + MODEL);
		System.out.println("PRODUCT: " + PRODUCT);
		System.out.println("TAGS: " + TAGS);
	}
	
	public String getAndroid() {
		return this.ANDROID;
	}
	
	public String getDevice() {
		return this.DEVICE;
	}
	
	public String getManufacturer() {
		return this.MANUFACTURER;
	}
	
	public String getModel() {
		return this.MODEL;
	}
}
