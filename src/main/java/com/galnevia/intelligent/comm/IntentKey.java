/*
 * An interface that only holds string constants. Its values do not always match the names, for
 * example SeniorChoiceGroup maps to "SeniorSync".
 */
package com.galnevia.intelligent.comm;

/**
 * 功    能：传值KEY
 */
public interface IntentKey {


    String SeniorChoiceGroup = "SeniorSync";

    String A_Screen = "ascreen";
    String B_Screen = "bscreen";
    String SelectBg = "select_bg";
    String SelectStyle_InfoId = "infoId";
    String SelectCache = "SelectCache";
    String SelectStyle = "select_style";
}
