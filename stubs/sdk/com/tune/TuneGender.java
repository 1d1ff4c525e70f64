/*
 * Stand-in for the Tune SDK's TuneGender (see Tune.java), which sends nothing.
 */
package com.tune;

public enum TuneGender {
	MALE, FEMALE
}
