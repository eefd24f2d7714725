/*
 * Five string constants; each value is the lower-cased key name, except that Curr_Room0 maps to
 * "curr_room".
 */
package com.galnevia.intelligent.comm;

/**
 * SharePrefenece Key
 */

public class SPKey {


    public static final String FirstRun = "first_run";
    public static final String Curr_Room0 = "curr_room";
    public static final String ISENCRYPT = "isencrypt";
    public static final String TableType ="tabletype";
    public static final String Esl_PWD = "esl_pwd";
}
