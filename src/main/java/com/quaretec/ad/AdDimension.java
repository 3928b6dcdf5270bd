/*
 * Holds an ad's size as two values fixed once by the constructor.
 */
package com.quaretec.ad;

/**
 * Width and height of an ad in dp; -1 stands for the whole screen.
 */
public class AdDimension {

	public final int width;
	public final int height;

	public AdDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
