/*
 * Immutable pair whose two public final fields are set once in the constructor.
 */
package com.jalmenia.appid8083.utils;

/**
 * A name and its value; CloudClient sends each pair of a parameter list as one request parameter.
 */
public class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
