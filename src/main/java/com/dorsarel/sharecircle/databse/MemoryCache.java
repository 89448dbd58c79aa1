/*
 * Holds no state; its only method, init, has an empty body.
 */
package com.dorsarel.sharecircle.databse;

public class MemoryCache {

	public void init(){
	}
}
