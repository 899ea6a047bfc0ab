/*
 * Tag-based start and end timing hooks with empty bodies; ProfileItem holds timing fields.
 */
package com.dralator.imagesdk.utils;

public class Profile {

    class ProfileItem {
    	long startTime;
    	long endTime;
    	String tag;
    }
    
	public static void startTime(String tag)
	{
	}

	public static void endTime(String tag)
	{

	}
}
