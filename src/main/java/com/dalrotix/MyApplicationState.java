/*
 * Process-wide static state shared by activities: a visibility flag that activityResumed sets and
 * activityPaused clears, plus the class of the activity that last started, or null once cleared.
 */
package com.dalrotix;

import android.app.Application;

public class MyApplicationState extends Application {
  private static boolean activityVisible;
  private static Class<?> lastOpenActivity;
  
  public static boolean isActivityVisible(){
	  return activityVisible;
  }
  
  public static Class<?> returnLastOpenActivity(){
	  return lastOpenActivity;
  }
  
  public static void setLastActivityOpen(Class<?> activity){
	  lastOpenActivity = activity;
  }
  
  public static void activityResumed() {
	  activityVisible = true;
  }

  public static void activityPaused() {
	  activityVisible = false;
  }
}
