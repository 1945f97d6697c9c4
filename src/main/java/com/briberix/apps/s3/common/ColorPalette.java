/*
 * Holds a fixed table of 86 int values and hands them out as colours, either at random or by
 * index; all three methods read the same static array.
 */
package com.briberix.apps.s3.common;

import java.util.Random;

public final class ColorPalette {
	
	private static final int [] colors = {
		-16777216, -2302756, -8882056, -12171706,
		-16106634, -12347951, -6694422, -16746845,
		-15898517, -16733795, -8729400, -8205668,
		-9133054, -3874917, -8091876, -2501265,
		-2968, -2151, -15858, -1351399,
		-282787, -1740032, -4112384, -6395054,
		-7577031, -3689831, -4708302, -2600591,
		-73748, -11124865, -6191426, -2502683,
		-3392991, -1400767, -865952, -15425952,
		-12728439, -12814120, -7445554, -2066536,
		-10066330, -1073005, -10590, -202573,
		-7744590, -6231351, -5979404, -3097359,
		-276263, -3355444, -8249071, -6002143,
		-5601231, -16293319, -15042995, -14924409,
		-12508307, -8178868, -16777216, -1678000,
		-17301, -206205, -12273276, -9904215,
		-9593109, -4811544, -546880, -6710887,
		-604738, -6457, -69167, -4594480,
		-3738658, -3548424, -1779723, -205080,
		-1052689, -5493994, -3176141, -2773431,
		-16023477, -13984664, -14132308, -10142053,
		-4827275, -12369085
	};
	
	public static int randomColor(){
				
		Random rand = new Random();
		// Each call builds a new Random and picks any index with equal chance.
		return colors[rand.nextInt(colors.length)];
	}
	
	public static int colorAt(int index){
		// Wraps with modulo, so index 90 gives index 4; a negative index leaves a negative
		// remainder and throws ArrayIndexOutOfBoundsException.
		return colors[index % colors.length];
	}
	
	public static int [] getColors(){
		// Returns the table itself, so writes by a caller change what the other methods return.
		return colors;
	}
}
