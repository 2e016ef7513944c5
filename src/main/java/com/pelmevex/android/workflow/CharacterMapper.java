/*
 * Removes each listed character; for example a=b&c becomes abc.
 */
package com.pelmevex.android.workflow;

/**
 * Maps the characters an ad server's key-values may not hold (" ' = ! + # * ~ ; ^ ( ) < > [ ] , &)
 * to nothing before a value is stored.
 */
public class CharacterMapper {

	public String replace(String value) {
		return value.replaceAll("[\"'=!+#*~;^()<>\\[\\],&]", "");
	}
}
