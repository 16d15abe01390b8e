/*
 * Fixed message strings for the car link, passed to sendData. Full frames have the form
 * "id,field,...;" and are sent as they are. Bare ids, with no fields or ';', are joined to values
 * by the caller, for example DIMMING_INFORMATION + ",2,40,40;". Button values and language frames
 * share a common id and differ only in their value field.
 */
package com.galrevex.insignia;

public class Messages {

	/**
	 * These are bare ids with no trailing ';', so a caller must add its fields and the terminator
	 * before sending.
	 */
	public static final String ANALOG_VALUE_SLOW = "271450176";
	public static final String PARKRADAR_REAR = "272269499";
	public static final String PARKRADAR_FRONT = "272253115";
	public static final String SYSTEM_VAL_GEAR = "271360064";
	public static final String SYSTEM_KEY_POSITION = "270803008";
	public static final String STEERING_ANGLE = "270794816";
	public static final String OUTSIDE_TEMP = "272777312";
	public static final String POWER_MODE_LS = "276119616";
	public static final String DIMMING_INFORMATION = "275005504";
	/**
	 * All of these constants hold the same string "DEMO". Comparing contents cannot tell them
	 * apart, and a sender using any one of them sends identical text.
	 */
	public static final String COMF_CLIM_AIR_AUTO_FAN_SPEED_WEAK = "DEMO";
	public static final String COMF_CLIM_AIR_AUTO_FAN_SPEED_NORMAL = "DEMO";
	public static final String COMF_CLIM_AIR_AUTO_FAN_SPEED_STRONG = "DEMO";
	public static final String COMF_CLIM_AIR_AUTO_REAR_DEMIST_ON = "DEMO";
	public static final String COMF_CLIM_AIR_AUTO_REAR_DEMIST_OFF = "DEMO";
	public static final String COMF_CLIM_AIR_AUTO_DEMIST_ON = "DEMO";
	public static final String COMF_CLIM_AIR_AUTO_DEMIST_OFF = "DEMO";
	public static final String COMF_CLIM_AIR_TEMP_ZONE_AT_START_LS = "DEMO";
	public static final String COMF_CLIM_AIR_TEMP_ZONE_AT_START_SINGLE = "DEMO";
	public static final String COMF_CLIM_AIR_TEMP_ZONE_AT_START_DUAL = "DEMO";
	public static final String COMF_CLIM_AIR_CC_AT_START_OFF = "DEMO";
	public static final String COMF_CLIM_AIR_CC_AT_START_ON = "DEMO";
	public static final String COMF_CLIM_AIR_CC_AT_START_LS = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_LCK_DELAYED_ON = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_LCK_DELAYED_OFF = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_LCK_PREVENT_ON = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_LCK_PREVENT_OFF = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_LCK_ON = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_LCK_OFF = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_ULCK_ALLDOORS = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_ULCK_DRIVE_DOORONLY = "DEMO";
	public static final String PWR_DOOR_LCK_AUTO_DOOR_ULCK_OFF = "DEMO";
	public static final String EXT_AMB_LIGHT_EXT_AMB_LGT_UNLOCKING_ON = "DEMO";
	public static final String EXT_AMB_LIGHT_EXT_AMB_LGT_UNLOCKING_OFF = "DEMO";
	public static final String EXT_AMB_LIGHT_EXT_AMB_LGT_UNLOCKING_SD_OFF = "DEMO";
	public static final String EXT_AMB_LIGHT_EXT_AMB_LGT_UNLOCKING_SD_30SEC = "DEMO";
	public static final String EXT_AMB_LIGHT_EXT_AMB_LGT_UNLOCKING_SD_1MIN = "DEMO";
	public static final String EXT_AMB_LIGHT_EXT_AMB_LGT_UNLOCKING_SD_2MIN = "DEMO";
	public static final String LCK_ULCK_START_REMOTE_AUTO_RELOCK_DOORS_ON = "DEMO";
	public static final String LCK_ULCK_START_REMOTE_AUTO_RELOCK_DOORS_OFF = "DEMO";
	public static final String LCK_ULCK_START_REMOTE_REM_ULCK_FEEDBACK_OFF = "DEMO";
	public static final String LCK_ULCK_START_REMOTE_REM_ULCK_FEEDBACK_FLASH = "DEMO";
	public static final String LCK_ULCK_START_REMOTE_DOOR_ULCK_DRVDOORONLY = "DEMO";
	public static final String LCK_ULCK_START_REMOTE_DOOR_ULCK_ALLDOORS = "DEMO";
	public static final String SPORT_MODE_ENGINE_ON = "DEMO";
	public static final String SPORT_MODE_ENGINE_OFF = "DEMO";
	public static final String SPORT_MODE_RED_LIGHT_ON = "DEMO";
	public static final String SPORT_MODE_RED_LIGHT_OFF = "DEMO";
	public static final String PARK_ASSIST_ON = "DEMO";
	public static final String PARK_ASSIST_OFF = "DEMO";
	
	public static final String FUEL_INFO = "276824128";
	
	/**
	 * BUTTON_MM_ID is a bare id, and the constants that follow are value strings rather than
	 * frames. Each value is distinct, so a receiver can switch on them without ambiguity.
	 */
	public static final String BUTTON_MM_ID = "272859200";
	public static final String BUTTON_MM_UNPUSHED = "0";
	public static final String BUTTON_MM_NEXT_TRACK_VAL = "3";
	public static final String BUTTON_MM_PREV_VAL = "4";
	public static final String BUTTON_MM_VOLUP = "1";
	public static final String BUTTON_MM_VOLDOWN = "2";
	public static final String BUTTON_MM_SRC = "5";
	public static final String BUTTON_MM_ANSWER = "6";
	public static final String BUTTON_MM_MUTE = "7";
	public static final String BUTTON_JOY_LEFT = "255";
	public static final String BUTTON_JOY_RIGHT = "9";
	public static final String BUTTON_JOY_AUDIO = "11";
	public static final String BUTTON_JOY_DEST = "12";
	public static final String BUTTON_JOY_NAVI = "14";

	public static final String BATTERY_CHARGE = "270827584";
	
	/**
	 * Complete frames that the door toggle in MainActivity sends unchanged. They differ only in
	 * their third field.
	 */
	public static final String DOOR_LOCK_ALL = "270852247,0,1,255;";
	public static final String DOOR_LOCK_DRIVER = "270852247,0,2,255;";
	public static final String DOOR_UNLOCK_ALL = "270852247,0,3,255;";
	
	public static final String REAR_CLOSURE_REL_REQ = "275456000,128;";
	
	public static final String LIGHTING_STATUS = "270581824";
	
	/**
	 * Sent by MainActivity.startServices right after the Bluetooth service starts.
	 */
	public static final String CHIME_GONG = "272629947,135,255,2,235,60;";
	
	/**
	 * All language frames share one id and differ only in their single value field.
	 */
	public static final String LANG_ENG = "275972224,19;";
	public static final String LANG_GER = "275972224,1;";
	public static final String LANG_SP = "275972224,5;";
	public static final String LANG_FR = "275972224,4;";
	public static final String LANG_TURK = "275972224,16;";
	public static final String LANG_DUTCH = "275972224,6;";
	public static final String LANG_RUS = "275972224,23;";
}
