/*
 * Holds five shared string constants, each equal to its own field name.
 */
package com.lorratra.objets;

public class FragmentTag {
    public final static String BUTTONS = "BUTTONS";
    public final static String SETTINGS = "SETTINGS";
    public final static String HELP = "HELP";
    public final static String PREMIUM = "PREMIUM";
    public final static String EDIT = "EDIT";
}
