/*
 * Holds shared constants; AppInfoTest matches a parsed banner whose adNetworkId is 1 against
 * AD_NETWORK_ADMOB with an equals on Integers.
 */
package com.galdalin.quiz.constants;

/**
 * Fixed values shared by the screens. The ad network ids are Integers because AdInfo carries the
 * network id as an Integer and callers compare them with equals.
 */
public class Constants {

	public static class admob {
		public static final Integer AD_NETWORK_ADMOB = 1;
	}
}
