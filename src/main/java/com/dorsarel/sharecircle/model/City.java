/*
 * Plain city entry with a name, a numeric id and a first-character string.
 */
package com.dorsarel.sharecircle.model;

/**
 * City class
 * 
 * 
 */
public class City {
	public String name;

	public int id;
	
	public String firstChar;
}
