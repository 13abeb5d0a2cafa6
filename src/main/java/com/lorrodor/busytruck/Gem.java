/*
 * Board item whose life count starts at the given value; progress subtracts one.
 */
package com.lorrodor.busytruck;

public class Gem extends Futures {

	private int mLife;
	
	Gem(int x, int y, int life) {
		super(x, y);
		NUM_TYPES = 3;
		mLife = life;
	}
	
	public int getLife() {
		return mLife;
	}
	
	public void progress() {
		mLife--;
	}
}
