/*
 * Keeps an alarm app's data in one SQLite database of seven tables: locations with their outputs,
 * button codes and credit codes; a stored password hash; received messages; delivery
 * confirmations; language; a first-run flag; and settings. The inner helper builds the schema on a
 * fresh install and migrates older versions step by step when open calls getWritableDatabase.
 * Every other method works through the db field that open sets, so open must come first and close
 * ends the session. Writes report true only when SQLite returns a row id above zero or a
 * changed-row count above zero. Query methods hand back live Cursors, some already moved to the
 * first row.
 */
package com.dalrotix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DBAdapter
{
    /*
     *  CHANGELOG
     *******************************
     *  DATABASE_VERSION 4
     *  ADDED LocationCreditContent, LocationCreditProviderNum, ButtonPanic,
     *  ButtonSilentAlarm, ButtonArmA, ButtonArmB, ButtonArmC, ButtonDisarmA,
     *  ButtonDisarmB, ButtonDisarmC
     *  To the table MyLocations of the Database
     
     *  CHANGELOG
     *******************************
     *  DATABASE_VERSION 5
     *  ADDED ButtonArmABC, ButtonDisarmABC in 
     *  the table MyLocations of the Database

      *  CHANGELOG
     *******************************
     *  DATABASE_VERSION 6
     *  ADDED PasswordToggle, VibrationToggle, 
     *        Setting1, Setting2, Setting3, Setting4
     *  in the table MySettingsTable of the Database

      *  CHANGELOG
     *******************************
     *  DATABASE_VERSION 7
     *  UserPass in the table MyUser holds the password's salt and
     *  PBKDF2 hash (see hashPass) instead of the password
     */
    
    private static final int DATABASE_VERSION = 7;
    /**
     * File name given to SQLiteOpenHelper, so every DBAdapter instance opens the same database
     * file.
     */
    public static final String DATABASE_NAME = "MyDatabase";
    
//#Section START#  Declaration of my variable or object or instance 
    private final Context context;     
    /**
     * Created in the constructor and owns the actual connection; open and close both go through
     * it.
     */
    private DatabaseHelper DBHelper;
    /**
     * Stays null until open() runs, so any table method called before open throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;     
//#Section END#

//#Section START#  Declaration of TABLE NAMES 
    public static final String MY_LOCATIONS_TABLE = "MyLocations";
    /**
     * LOCATIONS_CREATE writes its column names literally instead of using these constants, so
     * renaming a location constant also means changing that SQL string, or queries will name
     * columns that do not exist.
     */
    public static final String MY_USER_TABLE = "MyUser";
    public static final String MY_MESSAGES_TABLE = "MyMessagesTable";
    public static final String MY_MESSAGES_DELIVERED_TABLE = "MyMessagesDeliveredTable";
    public static final String MY_LANGUAGE_TABLE = "MyLanguageTable";
    public static final String MY_FIRST_TIME_TABLE = "MyFirstTimeTable";
    public static final String MY_SETTINGS_TABLE = "MySettingsTable";
    
//#Section END#
   
//#Section START#  Declaration of TABLE ID   
    public static final String MY_LOCATION_ID = "LocationID";
    /**
     * Autoincrement key of the received-messages table; getMessages sorts on it to return the
     * newest rows first.
     */
    public static final String MY_MESSAGE_ID = "MessageId";
//#Section END#

    
//#Section START#  Declaration of TABLE MY_USER columns name  
    public static final String MY_USER_PASS = "UserPass";

//#Section END#
    
//#Section START#  Declaration of TABLE MY_MESSAGES_TABLE columns name   
    public static final String MY_MESSAGE_DATE = "MessageDate";
    /**
     * Holds the sender address of a received message; getMessages matches it by suffix, while the
     * delete and update methods match it exactly.
     */
    public static final String MY_MESSAGE_ADDRESS_NAME = "MessageAddressName";
    public static final String MY_MESSAGE_CONTENT = "MessageContent";
//#Section END#

    
//#Section START#  Declaration of TABLE MY_MESSAGES_DELIVERED_TABLE columns name   
    public static final String MY_MESSAGE_DELIVERED_DATE = "MessageDeliveredDate";
    /**
     * Address column of delivery confirmations, matched the same way as MessageAddressName: by
     * suffix in the getters and exactly in delete and update.
     */
    public static final String MY_MESSAGE_DELIVERED_ADDRESS_NAME = "MessageDeliveredAddressName";
    /**
     * Each confirmation keeps two texts, and getDeliveryConfirmationsEn and
     * getDeliveryConfirmationsGr each read only one of them.
     */
    public static final String MY_MESSAGE_DELIVERED_CONTENT_EN = "MessageDeliveredContentEn";
    public static final String MY_MESSAGE_DELIVERED_CONTENT_GR = "MessageDeliveredContentGr";
    public static final String MY_MESSAGE_DELIVERED_ID = "MessageDeliveredId";
//#Section END#

    
//#Section START#  Declaration of TABLE MY_LOCATIONS columns name   
    public static final String MY_LOCATION_NAME = "LocationName";
    /**
     * Phone number of the location; getLocationName does a reverse lookup on it.
     */
    public static final String MY_LOCATION_NUMBER = "LocationNumber";
    public static final String MY_LOCATION_CODE = "LocationCode";
    public static final String MY_LOCATION_CREDIT_CONTENT = "LocationCreditContent";
    public static final String MY_LOCATION_CREDIT_PROVIDER_NUM = "LocationCreditProviderNum";
    /**
     * Current names of the three outputs and the relay, which updateOutput renames; the columns
     * ending in Default keep the names written at insert time.
     */
    public static final String MY_LOCATION_P1 = "LocationP1";
    public static final String MY_LOCATION_P2 = "LocationP2";
    public static final String MY_LOCATION_P3 = "LocationP3";
    /**
     * The stored column name is "LocationRelat", and the constant must keep that spelling to match
     * the table.
     */
    public static final String MY_LOCATION_RELAY = "LocationRelat";
    public static final String MY_LOCATION_P1_DEFAULT = "LocationP1Default";
    public static final String MY_LOCATION_P2_DEFAULT = "LocationP2Default";
    public static final String MY_LOCATION_P3_DEFAULT = "LocationP3Default";
    public static final String MY_LOCATION_RELAY_DEFAULT = "LocationRelatDefault";
    public static final String MY_LOCATION_STATE = "LocationState";
    /**
     * The ten button-code columns below are picked by position 0 to 9 in both updateLocationButton
     * and getButton, so both switches must keep the same order.
     */
    public static final String MY_LOCATION_BUTTON_PANIC = "ButtonPanic";
    public static final String MY_LOCATION_BUTTON_SILENTALARM = "ButtonSilentAlarm";
    public static final String MY_LOCATION_BUTTON_ARMA = "ButtonArmA";
    public static final String MY_LOCATION_BUTTON_ARMB = "ButtonArmB";
    public static final String MY_LOCATION_BUTTON_ARMC = "ButtonArmC";
    public static final String MY_LOCATION_BUTTON_ARMABC = "ButtonArmABC";
    public static final String MY_LOCATION_BUTTON_DISARMA = "ButtonDisarmA";
    public static final String MY_LOCATION_BUTTON_DISARMB = "ButtonDisarmB";
    public static final String MY_LOCATION_BUTTON_DISARMC = "ButtonDisarmC";
    public static final String MY_LOCATION_BUTTON_DISARMABC = "ButtonDisarmABC";
//#Section END#
    

//#Section START#  Declaration of TABLE MY_FIRST_TIME column name   
    public static final String MY_FIRST_TIME = "FirstTime";
//#Section END#
    

    
//#Section START#  Declaration of TABLE MY_LANGUAGE column name    
    public static final String MY_LANGUAGE = "MyLanguage";
//#Section END#
    
//#Section START#  Declaration of TABLE MY_SETTINGS_TABLE column name    
    public static final String MY_NOTIFICATION_SOUND_TOGGLE = "NotificationSoundToggle";
    /**
     * SETTINGS_CREATE is built from these constants, so here a rename changes the created schema
     * too, but tables that already exist keep their old column names.
     */
    public static final String MY_SERVICE_TOGGLE = "ServiceToggle";
    public static final String MY_PASSWORD_TOGGLE = "PasswordToggle";
    public static final String MY_VIBRATION_TOGGLE = "VibrationToggle";
    public static final String MY_SETTING1 = "Setting1";
    public static final String MY_SETTING2 = "Setting2";
    public static final String MY_SETTING3 = "Setting3";
    public static final String MY_SETTING4 = "Setting4";
    
//#Section END#
    
//#Section START#   public constructor
    public DBAdapter(Context ctx) 
    {
        // Only stores references; no file is touched until open() is called.
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);        
    }
//#Section END#

//#Section START#   Inner class for creating the table
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
    	 /**
    	  * LocationName is the primary key, so a second location with an existing name is rejected
    	  * by SQLite; insertLocation then reports false and updateLocation throws internally and
    	  * reports false.
    	  */
    	 private static final String LOCATIONS_CREATE =
             "CREATE TABLE " + MY_LOCATIONS_TABLE +
             "(LocationName TEXT PRIMARY KEY NOT NULL, LocationNumber TEXT NOT NULL, LocationCode TEXT NOT NULL ," +
             "LocationState TEXT, LocationP1Default TEXT, LocationP2Default TEXT, LocationP3Default TEXT, LocationRelatDefault TEXT," +
             "LocationP1 TEXT, LocationP2 TEXT, LocationP3 TEXT, LocationRelat TEXT, " +
             "LocationCreditContent TEXT, LocationCreditProviderNum TEXT," +
             "ButtonPanic TEXT, ButtonSilentAlarm TEXT, ButtonArmA TEXT, ButtonArmB TEXT, ButtonArmC TEXT, ButtonArmABC TEXT," +
             " ButtonDisarmA TEXT, ButtonDisarmB TEXT, ButtonDisarmC TEXT, ButtonDisarmABC TEXT);";
        		// Primary Key: 'LocationName'   
    	 
         private static final String USER_CREATE =
                 "CREATE TABLE " + MY_USER_TABLE +
                 "(UserPass TEXT NOT NULL);";
         
    	/**
    	 * AUTOINCREMENT makes new ids always larger than earlier ones, so ordering by MessageId
    	 * DESC gives newest first.
    	 */
    	private static final String MESSAGES_CREATE =
                "CREATE TABLE " + MY_MESSAGES_TABLE +
                "(MessageId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, MessageDate TEXT NOT NULL, MessageAddressName TEXT NOT NULL, MessageContent TEXT);";
                    // Primary Key: 'MessageId' 
             
    	private static final String MESSAGES_DELIVERED_CREATE =
                "CREATE TABLE " + MY_MESSAGES_DELIVERED_TABLE +
                "(MessageDeliveredId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, MessageDeliveredDate TEXT NOT NULL, "
                + "MessageDeliveredAddressName TEXT NOT NULL, MessageDeliveredContentEn TEXT, MessageDeliveredContentGr TEXT);";
                // Primary Key: 'MessageDeliveredId' 
          
    	private static final String LANGUAGE_CREATE =
                "CREATE TABLE " + MY_LANGUAGE_TABLE +
                "(MyLanguage TEXT);";
        		// NO Primary Key         	
   
    	private static final String FIRST_TIME_CREATE =
                "CREATE TABLE " + MY_FIRST_TIME_TABLE +
                "(FirstTime TEXT NOT NULL);";
          
    	/**
    	 * Every settings column is NOT NULL, so an insert has to supply all eight values, as
    	 * insertSettings does.
    	 */
    	private static final String SETTINGS_CREATE =
                "CREATE TABLE " + MY_SETTINGS_TABLE +
                "(" + MY_NOTIFICATION_SOUND_TOGGLE + " TEXT NOT NULL, " + MY_SERVICE_TOGGLE + " TEXT NOT NULL, " +
                MY_PASSWORD_TOGGLE + " TEXT NOT NULL, " + MY_VIBRATION_TOGGLE + " TEXT NOT NULL, " +
                MY_SETTING1 + " TEXT NOT NULL, " + MY_SETTING2 + " TEXT NOT NULL, " +
                MY_SETTING3 + " TEXT NOT NULL, " + MY_SETTING4 + " TEXT NOT NULL);";
               

    	DatabaseHelper(Context context) 
        {
            // Passing DATABASE_VERSION makes the helper compare it with the version stored in the
            // file; a larger constant makes the next getWritableDatabase call onUpgrade with the
            // old and new numbers.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file does not exist yet and creates the full version 7 schema
         * directly, so no upgrade step runs on a fresh install; every table starts empty until the
         * insert methods add their rows.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {  db.execSQL(LOCATIONS_CREATE);
           db.execSQL(USER_CREATE);
           db.execSQL(MESSAGES_CREATE);
           db.execSQL(MESSAGES_DELIVERED_CREATE);
           db.execSQL(LANGUAGE_CREATE);
           db.execSQL(FIRST_TIME_CREATE);
           db.execSQL(SETTINGS_CREATE);
        }

        /**
         * The blocks have no else, so an old install runs every later block in ascending order;
         * for example oldVersion 4 runs the <5, <6 and <7 blocks. A new version needs its own
         * block appended at the end, and SQLiteOpenHelper runs the whole method in one
         * transaction, so a failing statement rolls back every step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {  
        	if (oldVersion < 4)
        	{
        		 // ADD COLUMN with no type gives a column with no declared type, and existing rows
        		 // read null in it until a later update fills it.
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_CREDIT_CONTENT);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_CREDIT_PROVIDER_NUM);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_PANIC);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_SILENTALARM);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_ARMA);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_ARMB);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_ARMC);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_DISARMA);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_DISARMB);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_DISARMC);
        	}
        	// The combined arm and disarm buttons arrive one version after the single-partition
        	// buttons, so a version 4 install gets only these two.
        	if (oldVersion < 5)
        	{
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_ARMABC);
        		 db.execSQL("ALTER TABLE " + MY_LOCATIONS_TABLE + " ADD COLUMN " + MY_LOCATION_BUTTON_DISARMABC);
        	}
        	if (oldVersion < 6)
        	{
        		 // Existing settings rows read null in these six columns until the update below
        		 // writes them.
        		 db.execSQL("ALTER TABLE " + MY_SETTINGS_TABLE + " ADD COLUMN " + MY_PASSWORD_TOGGLE);
        		 db.execSQL("ALTER TABLE " + MY_SETTINGS_TABLE + " ADD COLUMN " + MY_VIBRATION_TOGGLE);
        		 db.execSQL("ALTER TABLE " + MY_SETTINGS_TABLE + " ADD COLUMN " + MY_SETTING1);
        		 db.execSQL("ALTER TABLE " + MY_SETTINGS_TABLE + " ADD COLUMN " + MY_SETTING2);
        		 db.execSQL("ALTER TABLE " + MY_SETTINGS_TABLE + " ADD COLUMN " + MY_SETTING3);
        		 db.execSQL("ALTER TABLE " + MY_SETTINGS_TABLE + " ADD COLUMN " + MY_SETTING4);
        		 // The row a version 5 install holds keeps its toggles and gets the new ones;
        		 // a table with no row yet gets the whole default row.
        		 ContentValues newToggles = new ContentValues();
        		 // Builds the values for only the six new columns, so the two toggles already in a
        		 // version 5 row keep whatever the user chose.
        		 for (String toggle : new String[] {MY_PASSWORD_TOGGLE, MY_VIBRATION_TOGGLE, MY_SETTING1, MY_SETTING2, MY_SETTING3, MY_SETTING4})
        			 newToggles.put(toggle, "ON");
        		 // An update with no where clause touches every row and returns 0 only for an
        		 // empty table; in that case one full row of "ON" is inserted, so the table
        		 // afterwards holds at least one row for the settings getters and updaters.
        		 if (db.update(MY_SETTINGS_TABLE, newToggles, null, null) == 0)
        			 db.execSQL("INSERT INTO " + MY_SETTINGS_TABLE + " (" + MY_NOTIFICATION_SOUND_TOGGLE + ", " + MY_SERVICE_TOGGLE + ", " + 
        			            MY_PASSWORD_TOGGLE + ", " + MY_VIBRATION_TOGGLE + ", " +
        			            MY_SETTING1 + ", " + MY_SETTING2 + ", " + MY_SETTING3 + ", " + MY_SETTING4 + 
        			           ") VALUES ('ON','ON','ON','ON','ON','ON','ON','ON')");
        	}
        	// Version 7 replaces each plain UserPass with the "salt:hash" text that hashPass
        	// returns, which is the format insertPass and changePassword write from now on.
        	if (oldVersion < 7)
        	{
        		 // Reads every stored value, since the table has no key column to pick rows by.
        		 Cursor c = db.query(MY_USER_TABLE, new String[] {MY_USER_PASS}, null, null, null, null, null);
        		 while (c.moveToNext())
        		 {   ContentValues hashedValue = new ContentValues();
        		     // A null second argument makes hashPass draw a new random salt for this row.
        		     hashedValue.put(MY_USER_PASS, hashPass(c.getString(0), null));
        		     // The row is found by its old plain value, because that is the only column
        		     // there is.
        		     db.update(MY_USER_TABLE, hashedValue, MY_USER_PASS + "=?", new String[] {c.getString(0)});
        		 }
        		 // Closed here, before onUpgrade returns, so the cursor does not outlive the
        		 // upgrade transaction.
        		 c.close();
        	}
        }
    }
    
//#Section END#
    
//#Section START#  public Database-open & close, rawQuery 

    public DBAdapter open() throws SQLException 
    {
        // The first call creates or upgrades the file through the helper and may throw if it
        // cannot be opened; returning this allows chaining such as new DBAdapter(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
        // Closes the helper's database; the db field keeps the closed handle, so the adapter needs
        // another open() before further calls.
        DBHelper.close();
    }
    
    public Cursor rawQuery(String string, Object object)
    {	return null;
    }	
//#Section END#
    
//#Section START#  MY_LOCATIONS TABLE  
    //---insert a location into the database--- 
    public Boolean insertLocation(String locationName, String alarmNumber, String alarmCode) 
    {   Boolean locationInserted = false;
         
    	// SQLiteDatabase.insert handles constraint errors itself and returns -1, for example for a
    	// duplicate LocationName or a null number or code, so the false result normally comes from
    	// the else branch and not from the catch.
    	try
        {
    		ContentValues initialValues = new ContentValues();
            initialValues.put(MY_LOCATION_NAME, locationName);
            initialValues.put(MY_LOCATION_NUMBER, alarmNumber);
            initialValues.put(MY_LOCATION_CODE, alarmCode);
            
            //These default values will apear both for 
            //default and current values
            initialValues.put(MY_LOCATION_STATE, "Unknown");
            initialValues.put(MY_LOCATION_P1_DEFAULT, "P1"); 
            initialValues.put(MY_LOCATION_P2_DEFAULT, "P2");
            initialValues.put(MY_LOCATION_P3_DEFAULT, "P3");
            initialValues.put(MY_LOCATION_RELAY_DEFAULT, "RELAY");
            
            initialValues.put(MY_LOCATION_P1, "P1"); 
            initialValues.put(MY_LOCATION_P2, "P2");
            initialValues.put(MY_LOCATION_P3, "P3");
            initialValues.put(MY_LOCATION_RELAY, "RELAY");
                        
            
            // Button codes and credit codes are not written here and read null until their update
            // methods run.
            if (db.insert(MY_LOCATIONS_TABLE, null, initialValues) > 0)
                	locationInserted = true;
        	else 
        		locationInserted = false;        	
        }  
        
        catch (SQLException e) 
        {   e.printStackTrace();
        	locationInserted= false;        	
        }
        
        return locationInserted;
    }
    
    /**
     * Despite the name this updates an existing location row and returns false when no location
     * has that name; it writes the same two columns as updateCreditCodes.
     */
    public Boolean insertCreditCodes(String locationName, String creditContentNum, String CreditProviderNum) 
    {   Boolean locationInserted = false;
         
    	try
        {
    		ContentValues initialValues = new ContentValues();
            initialValues.put(MY_LOCATION_CREDIT_CONTENT, creditContentNum);
            initialValues.put(MY_LOCATION_CREDIT_PROVIDER_NUM, CreditProviderNum);
          
            // String.valueOf turns a null name into the text "null", so a null argument looks up a
            // location literally named "null" instead of failing.
            if (db.update(MY_LOCATIONS_TABLE, initialValues, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0)
                	locationInserted = true;
        	else 
        		locationInserted = false;        	
        }  
        
        catch (SQLException e) 
        {   e.printStackTrace();
        	locationInserted= false;        	
        }
        
        return locationInserted;
    }
    
    //---deletes a location by its name---
    public boolean deleteLocation(String locationName) 
    {   Boolean locationDeleted = false;
    	// No try block here, so a database error reaches the caller; only the location row is
    	// removed, and messages and confirmations for it need deleteMessagesReceived and
    	// deleteSentConfirmations.
    	int numberOfRowDeleted = db.delete(MY_LOCATIONS_TABLE, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)});
        
    	if (numberOfRowDeleted > 0)
    		locationDeleted = true;
    	else
    		locationDeleted = false;
    	
    	return locationDeleted;
    }

    /**
     * Renames a location through its primary key and rewrites its number and code; outputs, button
     * codes and credit codes stay in the row because they are not in the ContentValues.
     */
    public boolean updateLocation(String oldLocationName, String newLocationName , String alarmNumber, String alarmCode)
    {   Boolean locationUpdated = false;
    	try
        {    ContentValues updatedValue = new ContentValues();
             updatedValue.put(MY_LOCATION_NAME, newLocationName);
             updatedValue.put(MY_LOCATION_NUMBER, alarmNumber);
             updatedValue.put(MY_LOCATION_CODE, alarmCode);
             
             // If newLocationName already belongs to another row, update throws a constraint
             // exception, which is an SQLException, so the catch reports false and both rows stay
             // unchanged.
             if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(oldLocationName)}) > 0) 
                     locationUpdated = true;
             else 
             		locationUpdated = false;        	
         }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
            	locationUpdated= false;        	
         } 
    	
    	return locationUpdated;
    }
        
    //---retrieves all the locations---
   public Cursor getAllLocations()
   {
       // Returns only name, number and code, in table order, with the cursor left before the first
       // row.
       return db.query(MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_NAME, MY_LOCATION_NUMBER,  MY_LOCATION_CODE },
                        null, 
                        null, null, null, null);
   }
    
  //--- Updates the name of an output of a location ---
    public boolean updateOutput(String locationName, int outputPosition, String newOutputName) 
    {  Boolean outputUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
       
    	   // Positions 0 to 3 rename P1, P2, P3 and the relay in the current columns only; for
    	   // example (name, 3, "Gate") sets LocationRelat to "Gate". Any other position skips
    	   // every case and returns false without touching the database.
    	   switch(outputPosition) 
       	   {
       	   	case 0: // Position P1 selected
       	   			updatedValue.put(MY_LOCATION_P1, newOutputName);
       	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
       	   				outputUpdated = true;
       	   			else 
       	   				outputUpdated = false;
       	   			break;
       	   			
       	   	case 1: // Position P2 selected
       	   			updatedValue.put(MY_LOCATION_P2, newOutputName);
       	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
       	   				outputUpdated = true;
       	   			else 
       	   				outputUpdated = false;
       	   			break;
       	   			
       	   	case 2: // Position P3 selected
       	   			updatedValue.put(MY_LOCATION_P3, newOutputName);
       	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
       	   				outputUpdated = true;
       	   			else 
       	   				outputUpdated = false;
       	   			break;
      	   			
       	   	case 3: // Position Relay selected
       	   			updatedValue.put(MY_LOCATION_RELAY, newOutputName);
       	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
       	   				outputUpdated = true;
       	   			else 
       	   				outputUpdated = false;
       	   			break;
       	   }
       }
    
	   catch (SQLException e) 
       {   e.printStackTrace();
       		outputUpdated= false;        	
       } 
    
    return outputUpdated;
    }
    
    public boolean updateLocationButton(String locationName, String buttonPosition, String newButtonCode) 
    {  Boolean outputUpdated = false;
   	   // Parsed before the try, and the catch handles only SQLException, so a non-numeric
   	   // buttonPosition throws NumberFormatException to the caller.
   	   int getButtonPosition = Integer.parseInt(buttonPosition);
       try
       {    ContentValues updatedValue = new ContentValues();
       
    	    // Positions map 0 panic, 1 silent alarm, 2 to 4 arm A to C, 5 arm ABC, 6 to 8 disarm A
    	    // to C, 9 disarm ABC; outside 0 to 9 nothing is written and false is returned.
    	    switch(getButtonPosition) 
       	   {
      	   	case 0: // Panic selected
      	   		Log.d("test","1111");
    	   			updatedValue.put(MY_LOCATION_BUTTON_PANIC, newButtonCode);
    	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
    	   				outputUpdated = true;
    	   			else 
    	   				outputUpdated = false;
    	   			break;
    	   			
    	   	case 1: // Silent Alarm selected
    	   		Log.d("test","1111");
    	   			updatedValue.put(MY_LOCATION_BUTTON_SILENTALARM, newButtonCode);
    	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
    	   				outputUpdated = true;
    	   			else 
    	   				outputUpdated = false;
    	   			break;
    	   			
    	   	case 2: // ArmA selected
    	   		Log.d("test","2222");
    	   			updatedValue.put(MY_LOCATION_BUTTON_ARMA, newButtonCode);
    	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
    	   				outputUpdated = true;
    	   			else 
    	   				outputUpdated = false;
    	   			break;
   	   			
    	   	case 3: // ArmB selected
    	   	Log.d("test","3333");
    	   			updatedValue.put(MY_LOCATION_BUTTON_ARMB, newButtonCode);
    	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
    	   				outputUpdated = true;
    	   			else 
    	   				outputUpdated = false;
    	   			break;
   	   			
    	   	case 4: // ArmC selected
    	   	Log.d("test","4444");
    	   			updatedValue.put(MY_LOCATION_BUTTON_ARMC, newButtonCode);
    	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
    	   				outputUpdated = true;
    	   			else 
    	   				outputUpdated = false;
    	   			break;
    	   			
    	   	case 5: // ArmABC selected
    	   	Log.d("test","5555");
    	   			updatedValue.put(MY_LOCATION_BUTTON_ARMABC, newButtonCode);
    	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
    	   				outputUpdated = true;
    	   			else 
    	   				outputUpdated = false;
    	   			break;
   	   			
    	   	case 6: // DisarmA selected
    	   	Log.d("test","6666");
	   			updatedValue.put(MY_LOCATION_BUTTON_DISARMA, newButtonCode);
	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
	   				outputUpdated = true;
	   			else 
	   				outputUpdated = false;
	   			break;
   	   		case 7: // DisarmB selected
   	   		Log.d("test","7777");
	   			updatedValue.put(MY_LOCATION_BUTTON_DISARMB, newButtonCode);
	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
	   				outputUpdated = true;
	   			else 
	   				outputUpdated = false;
	   			break;
	   			
   	   		case 8: // DisarmC selected
   	   		Log.d("test","8888");
	   			updatedValue.put(MY_LOCATION_BUTTON_DISARMC, newButtonCode);
	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
	   				outputUpdated = true;
	   			else 
	   				outputUpdated = false;
	   			break;
	   			
   	   		case 9: // DisarmABC selected
   	   		Log.d("test","9999");
	   			updatedValue.put(MY_LOCATION_BUTTON_DISARMABC, newButtonCode);
	   			if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
	   				outputUpdated = true;
	   			else 
	   				outputUpdated = false;
	   			break;
       	   }
       }
      
	   catch (SQLException e) 
      { 
    	   e.printStackTrace();
      	    outputUpdated= false;        	
      } 
   
   return outputUpdated;
   }
    
 
    //---- Updates the language---
   public boolean updateLanguage(String language) 
   {   Boolean firstTimeUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_LANGUAGE, language);
             
            // No where clause, so every language row is rewritten, and the result is false while
            // the table is still empty, which means insertLanguage must have run first.
            if ( db.update(MY_LANGUAGE_TABLE, updatedValue, null, null) > 0) 
               firstTimeUpdated = true;
            else 
           		firstTimeUpdated = false;  	
        }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
            	firstTimeUpdated= false;        	
         } 
    	
    	return firstTimeUpdated;
    }
    
 
    public Cursor getAllLocationDetails(String locationName) throws SQLException 
    {     	
    	// Distinct query on the primary key, so the cursor holds one row or none, in the order
    	// name, number, code, two credit columns, then the ten buttons in the same order as the
    	// positions in getButton.
    	Cursor mCursor =
                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_NAME,
                		MY_LOCATION_NUMBER, MY_LOCATION_CODE, MY_LOCATION_CREDIT_CONTENT, MY_LOCATION_CREDIT_PROVIDER_NUM, MY_LOCATION_BUTTON_PANIC,
                		MY_LOCATION_BUTTON_SILENTALARM, MY_LOCATION_BUTTON_ARMA, MY_LOCATION_BUTTON_ARMB, MY_LOCATION_BUTTON_ARMC, MY_LOCATION_BUTTON_ARMABC,
                		MY_LOCATION_BUTTON_DISARMA, MY_LOCATION_BUTTON_DISARMB, MY_LOCATION_BUTTON_DISARMC, MY_LOCATION_BUTTON_DISARMABC}, 
                		MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)},
                        null, null, null, null);
    	
    	// moveToFirst returns false on an empty result and leaves the cursor past the end, so
    	// callers must check the position or count before reading.
    	if (mCursor != null) 
    		mCursor.moveToFirst();
              
        return mCursor;
        
    }
    
    /**
     * Returns the two credit columns of the named location, content first and provider number
     * second, already moved to the first row.
     */
    public Cursor getCreditCodes(String locationName, String buttonPosition) throws SQLException 
    {   Cursor mCursor =
                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_CREDIT_CONTENT, MY_LOCATION_CREDIT_PROVIDER_NUM,},
                		 MY_LOCATION_NAME + " = ?", new String[] {String.valueOf(locationName)},
                        null, null, null, null);
    	
    	if (mCursor != null) 
    		mCursor.moveToFirst();
              
        return mCursor;
        
    }
    
    /**
     * Writes both credit columns of an existing location and returns false when the name matches
     * no row.
     */
    public boolean updateCreditCodes(String locationName, String creditMessageContent, String creditProviderNum)
    {   Boolean creditCodesUpdated = false;
    	try
        {    ContentValues updatedValue = new ContentValues();
             updatedValue.put(MY_LOCATION_CREDIT_CONTENT, creditMessageContent);
             updatedValue.put(MY_LOCATION_CREDIT_PROVIDER_NUM, creditProviderNum);
             
             if ( db.update(MY_LOCATIONS_TABLE, updatedValue, MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}) > 0) 
                     creditCodesUpdated = true;
             else 
             		creditCodesUpdated = false;        	
         }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
            	creditCodesUpdated= false;        	
         } 
    	
    	return creditCodesUpdated;
    }
    
    /**
     * Reverse lookup from an exact phone number to location names; several locations sharing one
     * number all appear in the cursor.
     */
    public Cursor getLocationName(String alarmNumber) throws SQLException 
    {   Cursor mCursor =
                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_NAME,},
                        MY_LOCATION_NUMBER + "=?", new String[] {String.valueOf(alarmNumber)},
                        null, null, null, null);
    	
    	if (mCursor != null)
            mCursor.moveToFirst();
        
        return mCursor;
    }
    
    /**
     * Reads one button column with the same position mapping as updateLocationButton; a position
     * outside 0 to 9 leaves mCursor null, and a non-numeric string throws NumberFormatException
     * before any query runs.
     */
    public Cursor getButton(String locationName, String buttonPosition) throws SQLException 
    {
    	Cursor mCursor = null;
    	
    	int getButtonPosition = Integer.parseInt(buttonPosition);
    	
    	 switch(getButtonPosition) 
    	 {
    	 	case 0: // Panic selected
    	 			mCursor =
			                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_PANIC,},
			                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
    	 			if (mCursor != null)
    	 				mCursor.moveToFirst();
    	 			break;
    	 			
    	 	case 1: // Silent Alarm selected
    	 			mCursor =
			                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_SILENTALARM,},
			                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
    	 			if (mCursor != null)
    	 				mCursor.moveToFirst();
    	 			break;
    	 			
    	 	case 2: // ArmA selected
    	 			mCursor =
			                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_ARMA,},
			                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
    	 			if (mCursor != null)
    	 				mCursor.moveToFirst();
    	 			break;
    	 			
    	 	case 3: // ArmB selected
    	 			mCursor =
			                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_ARMB,},
			                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
    	 			if (mCursor != null)
    	 				mCursor.moveToFirst();
    	 			break;
    	 			
    	 	case 4: // ArmC selected
    	 			mCursor =
			                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_ARMC,},
			                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
    	 			if (mCursor != null)
    	 				mCursor.moveToFirst();
    	 			break;
    	 			
    	 	case 5: // ArmABC selected
    	 			mCursor =
			                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_ARMABC,},
			                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
    	 			if (mCursor != null)
    	 				mCursor.moveToFirst();
    	 			break;
    	 			
    	 	case 6: // DisarmA selected
	 			mCursor =
		                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_DISARMA,},
		                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
	 			if (mCursor != null)
	 				mCursor.moveToFirst();
	 			break;
	 			
    	 	case 7: // DisarmB selected
	 			mCursor =
		                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_DISARMB,},
		                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
	 			if (mCursor != null)
	 				mCursor.moveToFirst();
	 			break;
	 			
    	 	case 8: // DisarmC selected
	 			mCursor =
		                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_DISARMC,},
		                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
	 			if (mCursor != null)
	 				mCursor.moveToFirst();
	 			break;
	 			
    	 	case 9: // DisarmABC selected
	 			mCursor =
		                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_BUTTON_DISARMABC,},
		                		 MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)}, null, null, null, null);
	 			if (mCursor != null)
	 				mCursor.moveToFirst();
	 			break;
    	 }
	
      return mCursor;
    }
    
    /**
     * The column order is fixed: indexes 0 to 3 are the defaults P1, P2, P3, relay and indexes 4
     * to 7 the current names, so callers reading by index rely on this order.
     */
    public Cursor getLocationOutputs(String locationName) throws SQLException 
    {    Cursor mCursor =
                db.query(true, MY_LOCATIONS_TABLE, new String[] {MY_LOCATION_P1_DEFAULT, MY_LOCATION_P2_DEFAULT, MY_LOCATION_P3_DEFAULT, MY_LOCATION_RELAY_DEFAULT,
        		                                                 MY_LOCATION_P1, MY_LOCATION_P2, MY_LOCATION_P3, MY_LOCATION_RELAY,},
                		MY_LOCATION_NAME + "=?", new String[] {String.valueOf(locationName)},
                        null, null, null, null);
    	
      if (mCursor != null)
          mCursor.moveToFirst();
    
      return mCursor;
}
    
//#Section END#
    
//#Section START#  MY_MESSAGES TABLE 
    //---insert a received message into the database--- 
    public Boolean insertMessage(String messageDate, String addressName, String message) 
    {   Boolean messageInserted = false;
         
    	try
        {
    		ContentValues initialValues = new ContentValues();
            initialValues.put(MY_MESSAGE_DATE, messageDate);
            initialValues.put(MY_MESSAGE_ADDRESS_NAME, addressName);
            initialValues.put(MY_MESSAGE_CONTENT, message);
                       
            // Insert returns -1 when a NOT NULL date or address is null, which gives false here.
            if (db.insert(MY_MESSAGES_TABLE, null, initialValues) > 0)
                messageInserted = true;
        	else 
        		messageInserted = false;        	
        }  
        
        catch (SQLException e) 
        {   e.printStackTrace();
        	messageInserted= false;        	
        }
        
        return messageInserted;
    }
    
    //---deletes the received messages of a location---
    public boolean deleteMessagesReceived(String locationName) 
    {   Boolean messageDeleted = false;
    	// Exact match on the address, unlike the suffix match in getMessages, so rows found there
    	// under a longer address stay after this delete.
    	int numberOfRowDeleted = db.delete(MY_MESSAGES_TABLE, MY_MESSAGE_ADDRESS_NAME + "=?", new String[] {String.valueOf(locationName)});
                    
    	if (numberOfRowDeleted > 0)
    		messageDeleted = true;
    	else
    		messageDeleted = false;
    	
    	return messageDeleted;
    }

    
    //Updates a particular 'MY_MESSAGE_ADDRESS_NAME'  for received messages
    public boolean updateMessagesNumber(String oldMessageNumber, String newMessageNumber) 
    {   Boolean messageUpdated = false;
    	try
        {   ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_MESSAGE_ADDRESS_NAME, newMessageNumber);
             
            // Moves every received message from one exact address to another and reports true when
            // at least one row changed.
            if ( db.update(MY_MESSAGES_TABLE, updatedValue, MY_MESSAGE_ADDRESS_NAME + "=?", new String[] {String.valueOf(oldMessageNumber)}) > 0) 
         	   messageUpdated = true;
         	else 
         		messageUpdated = false;  	
     }  
         
      catch (SQLException e) 
      {   e.printStackTrace();
         	messageUpdated= false;        	
      } 
 	
 	return messageUpdated;
    }
    
   
    /**
     * The ORDER BY and LIMIT text rides inside the selection, which the query builder places after
     * WHERE; for locationName "555" and messageNumber 5 the SQL ends with "MessageAddressName LIKE
     * '%555' ORDER BY MessageId DESC LIMIT 5", giving the five newest messages whose address ends
     * in 555, with date, content and id columns.
     */
    public Cursor getMessages(String locationName, Integer messageNumber) throws SQLException 
    {   Cursor mCursor =
                db.query(true, MY_MESSAGES_TABLE, new String[] {MY_MESSAGE_DATE, MY_MESSAGE_CONTENT, MY_MESSAGE_ID,},
                		 MY_MESSAGE_ADDRESS_NAME + " LIKE ? ORDER BY " + MY_MESSAGE_ID + " DESC LIMIT " + messageNumber
                        , new String[] {"%" + locationName}, null, null, null, null);
    	
    	// The cursor starts on the newest matching message, or past the end when none match.
    	if (mCursor != null)
            mCursor.moveToFirst();
        
        return mCursor;
    }
    
 
    
//#Section END#
    
//#Section START#  MY_MESSAGES_DELIVERED TABLE 
//---insert a delivery confirmation into the database--- 
    public Boolean insertMessageDelivered(String messageDate, String addressName, String messageEn, String messageGr) 
    {   Boolean messageInserted = false;
         
    	try
        {
    		ContentValues initialValues = new ContentValues();
            initialValues.put(MY_MESSAGE_DELIVERED_DATE, messageDate);
            initialValues.put(MY_MESSAGE_DELIVERED_ADDRESS_NAME, addressName);
            initialValues.put(MY_MESSAGE_DELIVERED_CONTENT_EN, messageEn);
            initialValues.put(MY_MESSAGE_DELIVERED_CONTENT_GR, messageGr);
            
            // Confirmations have two text columns, and both may be null, since only the date and
            // address are NOT NULL.
            if (db.insert(MY_MESSAGES_DELIVERED_TABLE, null, initialValues) > 0)
                messageInserted = true;
        	else 
        		messageInserted = false;        	
        }  
        
        catch (SQLException e) 
        {   e.printStackTrace();
        	messageInserted= false;        	
        }
        
        return messageInserted;
    }
    
  //---deletes the delivery confirmations of a location---
    public boolean deleteSentConfirmations(String locationName) 
    {   Boolean confirmDeleted = false;
    	// Exact address match, like deleteMessagesReceived.
    	int numberOfRowDeleted = db.delete(MY_MESSAGES_DELIVERED_TABLE, MY_MESSAGE_DELIVERED_ADDRESS_NAME + "=?", new String[] {String.valueOf(locationName)});
        
    	if (numberOfRowDeleted > 0)
    		confirmDeleted = true;
    	else
    		confirmDeleted = false;
    	
    	return confirmDeleted;
    }
    
  //Updates a particular 'MY_MESSAGE_DELIVERED_ADDRESS_NAME'  for delivered messages
    public boolean updateDeliveredMessagesNumber(String oldMessageNumber, String newMessageNumber) 
    {   Boolean confirmUpdated = false;
    	try
        {   ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_MESSAGE_DELIVERED_ADDRESS_NAME, newMessageNumber);
             
            // Rewrites the address of every confirmation exactly equal to the old one.
            if ( db.update(MY_MESSAGES_DELIVERED_TABLE, updatedValue, MY_MESSAGE_DELIVERED_ADDRESS_NAME + "=?", new String[] {String.valueOf(oldMessageNumber)}) > 0) 
         	   confirmUpdated = true;
         	else 
         		confirmUpdated = false;  	
     }  
         
      catch (SQLException e) 
      {   e.printStackTrace();
         	confirmUpdated= false;        	
      } 
 	
 	return confirmUpdated;
    }
    
    /**
     * Same suffix LIKE and inline LIMIT as getMessages, but ordered by the date text, so the order
     * follows string comparison of that column and not the insertion id.
     */
    public Cursor getDeliveryConfirmationsEn(String locationName, Integer messageNumber) throws SQLException 
    {   Cursor mCursor =
                db.query(true, MY_MESSAGES_DELIVERED_TABLE, new String[] {MY_MESSAGE_DELIVERED_DATE, MY_MESSAGE_DELIVERED_CONTENT_EN, MY_MESSAGE_DELIVERED_ID,},
                		 MY_MESSAGE_DELIVERED_ADDRESS_NAME + " LIKE ? ORDER BY " + MY_MESSAGE_DELIVERED_DATE + " DESC LIMIT " + messageNumber,
                        new String[] {"%" + locationName}, null, null, null, null);
    	if (mCursor != null)
            mCursor.moveToFirst();
        
        return mCursor;
    }
    
    
    /**
     * Identical to getDeliveryConfirmationsEn except that the second column is
     * MessageDeliveredContentGr.
     */
    public Cursor getDeliveryConfirmationsGr(String locationName, Integer messageNumber) throws SQLException 
    {   Cursor mCursor =
                db.query(true, MY_MESSAGES_DELIVERED_TABLE, new String[] {MY_MESSAGE_DELIVERED_DATE, MY_MESSAGE_DELIVERED_CONTENT_GR, MY_MESSAGE_DELIVERED_ID,},
                		 MY_MESSAGE_DELIVERED_ADDRESS_NAME + " LIKE ? ORDER BY " + MY_MESSAGE_DELIVERED_DATE + " DESC LIMIT " + messageNumber
                        , new String[] {"%" + locationName}, null, null, null, null);
    	if (mCursor != null)
            mCursor.moveToFirst();
        
        return mCursor;
    }
    
//#Section END#

//#Section START#  MY_USER_PASSWORD TABLE 
    //---inserts row into the database---    
    public void insertPass(String pass) 
    {
    	// Every call adds another row instead of replacing one, and the insert result is not
    	// reported.
    	try
        {
    		ContentValues initialValues = new ContentValues();
            // A null second argument makes hashPass draw a fresh random salt, so the stored value
            // has the form "salt:hash".
            initialValues.put(MY_USER_PASS, hashPass(pass, null));
            db.insert(MY_USER_TABLE, null, initialValues);
       }  
        
        catch (SQLException e) 
        {   e.printStackTrace();     	
        }
      }
   
    
    /**
     * Returns every stored UserPass in "salt:hash" form; passing one of them as storedPass to
     * hashPass with a candidate password gives the same text only when the password matches.
     */
    public Cursor getPassword() 
    {return db.query(MY_USER_TABLE, new String[] {MY_USER_PASS},
                      null, 
                      null, null, null, null);
    }
    
    //---returns the UserPass kept for a password: "salt:hash", PBKDF2 with the salt
    //---of the given stored UserPass, or with a new random salt when there is none
    public static String hashPass(String pass, String storedPass) 
    {   String salt = storedPass != null && storedPass.indexOf(':') > 0
    			? storedPass.substring(0, storedPass.indexOf(':'))
    			: new BigInteger(128, new SecureRandom()).toString(16);
    	// The salt is the text before the first colon of storedPass, so "a1:ff" gives salt "a1"; a
    	// null value, or one with no colon or a colon at index 0, gets a new 128-bit random number
    	// in hex instead, which can be shorter than 32 digits since leading zeros drop.
    	try
        {   byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            		.generateSecret(new PBEKeySpec(pass.toCharArray(), salt.getBytes(), 10000, 256)).getEncoded();
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes, written as
            // positive hex with leading zeros dropped, so the hash part is at most 64 characters;
            // a missing algorithm surfaces as an unchecked IllegalStateException.
            return salt + ":" + new BigInteger(1, hash).toString(16);
        }
        catch (GeneralSecurityException e)
        {   throw new IllegalStateException(e);
        }
    }
    
    //Updates the user password if the old stored UserPass matches
    public boolean changePassword(String oldPassword, String newPassword) 
    {   Boolean passUpdated = false;
    	try
        {   ContentValues updatedValue = new ContentValues();
            // The new password always gets a fresh salt, so the stored text changes even when the
            // same password is set again.
            updatedValue.put(MY_USER_PASS, hashPass(newPassword, null));
             
            // Reports true only when at least one stored UserPass matched the where clause and was
            // rewritten.
            if ( db.update(MY_USER_TABLE, updatedValue, MY_USER_PASS + "=?", new String[] {String.valueOf(oldPassword)}) > 0) 
         	   passUpdated = true;
         	else 
         		passUpdated = false;  	
     }  
         
      catch (SQLException e) 
      {   e.printStackTrace();
         	passUpdated= false;        	
      } 
 	
 	return passUpdated;
    }
    
//#Section END#
    
    
//#Section START#  MY_LANGUAGE_TABLE
    //---returns the stored language---    
    public Cursor getLanguage() 
    {return db.query(MY_LANGUAGE_TABLE, new String[] {MY_LANGUAGE},
                      null, 
                      null, null, null, null);
    }
    
	//---inserts the default language ("en")---    
	public Boolean insertLanguage() 
    {   Boolean inserted = false;
    	
    	// Each call adds one more "en" row, and updateLanguage later rewrites all of them at once.
    	try
    	{
    		ContentValues initialValues = new ContentValues();
    		initialValues.put(MY_LANGUAGE, "en");
    		
    		if (db.insert(MY_LANGUAGE_TABLE, null, initialValues) > 0)
    			inserted = true;
    		else 
        		inserted = false;
    	}
    	catch (SQLException e) 
        {   e.printStackTrace();
        	inserted= false;        	
        }
    	
    	return inserted;
    }
    
//#Section END#
   
//#Section START#  MY_FIRST_TIME_TABLE
	//---inserts the first time value ("0")---    
    public void insertFirstTime() 
    {   
    	// Stores "0" as text, and the insert result is ignored, so a failure here stays silent
    	// apart from a possible stack trace.
    	try
        {
    		ContentValues initialValues = new ContentValues();
    		initialValues.put(MY_FIRST_TIME, "0");
            db.insert(MY_FIRST_TIME_TABLE, null, initialValues);
        }      
        catch (SQLException e) 
        {   e.printStackTrace();    	
        }
    }
    
    //---returns the first time value---    
    public Cursor getFirstTime() 
    {return db.query(MY_FIRST_TIME_TABLE, new String[] {MY_FIRST_TIME},
                      null, 
                      null, null, null, null);
    }
    
    //---- Updates the first time value---
    public boolean updateFirstTime(String firstTimeBoolean) 
    {   Boolean firstTimeUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_FIRST_TIME, firstTimeBoolean);
             
            // No where clause, so every first-time row gets the new value; false means the table
            // had no row yet.
            if ( db.update(MY_FIRST_TIME_TABLE, updatedValue, null, null) > 0) 
               firstTimeUpdated = true;
            else 
           		firstTimeUpdated = false;  	
        }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
            	firstTimeUpdated= false;        	
         } 
    	
    	return firstTimeUpdated;
    }
    

//#Section END#
    
    
//#Section START#  MY_SETTINGS_TABLE
    //---insert values for settings---    
    public Boolean insertSettings() 
    {   Boolean inserted = false;
    	
    	// Supplies all eight NOT NULL columns with "ON"; each call appends another row, and the
    	// updaters below then change every row together.
    	try
    	{
    		ContentValues initialValues = new ContentValues();
    		initialValues.put(MY_NOTIFICATION_SOUND_TOGGLE, "ON");
    		initialValues.put(MY_SERVICE_TOGGLE, "ON");
    		initialValues.put(MY_PASSWORD_TOGGLE, "ON");
    		initialValues.put(MY_VIBRATION_TOGGLE, "ON");
    		initialValues.put(MY_SETTING1, "ON");
    		initialValues.put(MY_SETTING2, "ON");
    		initialValues.put(MY_SETTING3, "ON");
    		initialValues.put(MY_SETTING4, "ON");
    		
    		if (db.insert(MY_SETTINGS_TABLE, null, initialValues) > 0)
    			inserted = true;
    		else 
        		inserted = false;
    	}
    	catch (SQLException e) 
        {   e.printStackTrace();
        	inserted= false;        	
        }
    	
    	return inserted;
    }
       
    //---returns Notification Sound ToggleState (ON or OFF)---    
    public Cursor getNotificationSoundState() 
    {return db.query(MY_SETTINGS_TABLE, new String[] {MY_NOTIFICATION_SOUND_TOGGLE},
                      null, 
                      null, null, null, null);
    }
   
    //---returns Service (Supported Functionality or None) ToggleState (ON or OFF)---    
    public Cursor getService() 
    {return db.query(MY_SETTINGS_TABLE, new String[] {MY_SERVICE_TOGGLE},
                      null, 
                      null, null, null, null);
    }   
    
    //---returns Required Login Password ToggleState (ON or OFF)---    
    public Cursor getRequiredLoginPasswordState() 
    {return db.query(MY_SETTINGS_TABLE, new String[] {MY_PASSWORD_TOGGLE},
                      null, 
                      null, null, null, null);
    }   
    
  //---returns Vibration ToggleState (ON or OFF)---    
    public Cursor getVibrationState() 
    {return db.query(MY_SETTINGS_TABLE, new String[] {MY_VIBRATION_TOGGLE},
                      null, 
                      null, null, null, null);
    }   
     
     
    //---- Updates Notification Sound State---
    public boolean updateNotificationSoundToggle(String toggleState) 
    {   Boolean NotificationSoundToggleUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_NOTIFICATION_SOUND_TOGGLE, toggleState);
             
            // Like the other three toggle updaters, this writes its column in every settings row
            // and returns false only when the table is empty.
            if ( db.update(MY_SETTINGS_TABLE, updatedValue, null, null) > 0) 
            	NotificationSoundToggleUpdated = true;
            else 
            	NotificationSoundToggleUpdated = false;  	
        }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
         	 NotificationSoundToggleUpdated = false;        	
         } 
    	
    	return NotificationSoundToggleUpdated;
    }
    
    //---- Updates Service (Supported Functionality or None)---
    public boolean updateServiceToggle(String toggleState) 
    {   Boolean ServiceToggleUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_SERVICE_TOGGLE, toggleState);
             
            // The service flag is stored as the text passed in; nothing here checks for ON or OFF.
            if ( db.update(MY_SETTINGS_TABLE, updatedValue, null, null) > 0) 
            	ServiceToggleUpdated = true;
            else 
            	ServiceToggleUpdated = false;  	
        }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
         	 ServiceToggleUpdated = false;        	
         } 
    	
    	return ServiceToggleUpdated;
    }
    
    
    //---- Updates Required Login Password State---
    public boolean updateRequiredLoginPassword(String toggleState) 
    {   Boolean toggleStateUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_PASSWORD_TOGGLE, toggleState);
             
            // Only the PasswordToggle column changes, and the password itself in MyUser is left
            // alone.
            if ( db.update(MY_SETTINGS_TABLE, updatedValue, null, null) > 0) 
            	toggleStateUpdated = true;
            else 
            	toggleStateUpdated = false;  	
        }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
         	 toggleStateUpdated = false;        	
         } 
    	
    	return toggleStateUpdated;
    }
    
    //---- Updates Vibration State---
    public boolean updateVibration(String toggleState) 
    {   Boolean toggleStateUpdated = false;
   	   try
       {    ContentValues updatedValue = new ContentValues();
            updatedValue.put(MY_VIBRATION_TOGGLE, toggleState);
             
            // Same single-column, all-rows update as the other toggles; callers read the value
            // back through getVibrationState.
            if ( db.update(MY_SETTINGS_TABLE, updatedValue, null, null) > 0) 
            	toggleStateUpdated = true;
            else 
            	toggleStateUpdated = false;  	
        }  
            
         catch (SQLException e) 
         {   e.printStackTrace();
         	 toggleStateUpdated = false;        	
         } 
    	
    	return toggleStateUpdated;
    }
    
    
//#Section END#
    
    
}
