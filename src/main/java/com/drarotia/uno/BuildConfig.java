package com.drarotia.uno;

final public class BuildConfig
{
	final static public boolean DEBUG = false;
	final static public String BUILD_TYPE = "release";
	final static public String APPLICATION_ID = "com.drarotia.uno";
	final static public String VERSION_NAME = "1.15.7774";
	final static public int VERSION_CODE = 157774;
}
