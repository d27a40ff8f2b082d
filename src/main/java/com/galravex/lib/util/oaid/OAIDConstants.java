/*
 * Keeps the OAID in one mutable static field that any code may set.
 */
package com.galravex.lib.util.oaid;

/**
 * The device's OAID, once an OAID provider has given it.
 */
public class OAIDConstants {

    public static String OAID = "";
}
