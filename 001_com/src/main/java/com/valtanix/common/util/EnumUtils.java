package com.valtanix.common.util;

public class EnumUtils {

	private EnumUtils() {
	}

	/**
	 * @return true when value is one of the candidates
	 */
	public static <E extends Enum<E>> boolean anyMatch(E value, E... candidates) {
		for (E candidate : candidates) {
			if (candidate == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when value is none of the candidates
	 */
	public static <E extends Enum<E>> boolean noneMatch(E value, E... candidates) {
		return !anyMatch(value, candidates);
	}
}
