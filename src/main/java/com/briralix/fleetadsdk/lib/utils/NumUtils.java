package com.briralix.fleetadsdk.lib.utils;

public class NumUtils {

	/**
	 * Rounds up/down to the nearest number with specified precision
	 */
	public static double roundDouble(double value, int precision){
		double vResult,vFactor,vHalf;
		// Precision is clamped to 0..8 digits.
		if(precision < 0)precision = 0;
		if(precision > 8)precision = 8;
            
		vFactor = 1.0;
		vHalf   = 0.5;
		for(int vCnt=0;vCnt<precision;vCnt++){
			vFactor *= 10.0;
			vHalf   /= 10.0;
		}
		// Adds half of the last kept digit, then rounds down through Math.floor. For example, 2.345
		// at precision 2 becomes floor(2.35 * 100) / 100 = 2.35. Math.floor works on the double, so
		// the scaled value is not bounded to the int range.
		vResult = Math.floor((value+vHalf)*vFactor)/vFactor;
		
		return vResult;
	}
	
	
	/**
	 * Calculates the percentage  ( min..max ) for the value
	 */
	public static int calcPercentage(int value,int min,int max)
	{
		return calcPercentage( (float)value,(float)min,(float)max);
	}
	
	
	/**
	 * Calculates the percentage  ( min..max ) for the value
	 */
	public static int calcPercentage(float value,float min,float max)
	{
		float val;
		if( value < min )
			val = min;
		else if( value > max )
			val = max;
		else
			val = value;

		// After the value is clamped into min..max, the clamps below guard against a min greater
		// than max. When min equals max, the division gives NaN, neither clamp applies, and (int)
		// of NaN returns 0.
		float percent = (val-min) * 100f / (max-min);
		if( percent < 0f )
			percent = 0f;
		else if( percent > 100f )
			percent = 100f;
		return (int)percent;
	}

	
	/**
	 * Returns true if specified bit (0=LSB) of the value is set
	 */
	public static boolean isBitSet(int value, int bit)
	{
		// Java masks the shift count to 0..31, and only a positive result counts as set.
		return ((value & (1 << bit)) > 0);
	}

	
	/**
	 * Returns true if specified bit (0=LSB) of the value is set
	 */
	public static boolean isBitSet(long value, int bit)
	{
		// The shift count is masked to 0..63 for long values.
		return ((value & (1L << bit)) > 0);
	}

	
	/**
	 * Returns true if specified bit mask value is set for the value
	 */
	public static boolean isBitValueSet(int value, int bitValue)
	{
		return ((value & bitValue) > 0);
	}

	
	/**
	 * Returns true if specified bit mask value is set for the value
	 */
	public static boolean isBitValueSet(long value, long bitValue)
	{
		return ((value & bitValue) > 0);
	}

	
	/**
	 * Sets specified bit on
	 */
	public static int setBit(int value, int bit)
	{
		return setBitValue(value, 1 << bit);
	}
	

	/**
	 * Resets specified bit off
	 */
	public static int resetBit(int value, int bit)
	{
		return resetBitValue(value, 1 << bit);
	}
	

	/**
	 * Sets specified bit value on
	 */
	public static int setBitValue(int value, int bitValue)
	{
		return value | bitValue;
	}
	

	/**
	 * Resets specified bit value off
	 */
	public static int resetBitValue(int value, int bitValue)
	{
		return value & ~bitValue;
	}
	
}
