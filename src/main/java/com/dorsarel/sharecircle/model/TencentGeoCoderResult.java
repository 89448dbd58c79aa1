/*
 * Response shape with a status, a message and a result holding coordinates, address parts and
 * match scores. fromJson can set only status and message. The inner classes are non-static, so
 * creating one needs an enclosing TencentGeoCoderResult.
 */
package com.dorsarel.sharecircle.model;

public class TencentGeoCoderResult extends BaseModel{
	private static final long serialVersionUID = 2202873943030147248L;
	
	public int status;
	public String message;
	public Result result;
	
	public class Result{
		public Location location;
		public AddressComponents address_components;
		public double deviation;
		public double similarity;
		int reliability;
	}	
	
	public class AddressComponents{
		public String street_number;
		public String street;
		public String province;
		public String city;
		public String district;
	}
	
	public class Location{
		public double lat;
		public double lng;
	}
}
