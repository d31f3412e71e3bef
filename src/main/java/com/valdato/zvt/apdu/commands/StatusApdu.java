/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.valdato.zvt.apdu.commands;

public class StatusApdu {
}
