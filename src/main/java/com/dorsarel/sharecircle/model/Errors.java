/*
 * Holds an error code and a list of messages; fromJson leaves msgs unset because it skips JSON
 * arrays.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;
import java.util.List;

public class Errors extends BaseModel implements Serializable {

	private static final long serialVersionUID = -4825671677221172438L;
	public int code;
	public List<String> msgs;
}
