/*
 * Describes one listed item: location, category, brand, quality and exchange details, counters, a
 * liked flag, owner, pictures and price. fromJson fills only the flat fields. owner and pics stay
 * unset, because fromJson skips nested JSON objects and arrays.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Item class
 * 
 * 
 */
public class Item extends BaseModel implements Serializable {
    private static final long serialVersionUID = 7853771053293518198L;

    public int addressId;

    public String address;

    public double latitude;

    public double longitude;

    public int categoryId;

    public String categoryName;

    public int itemId;

    public String description;

    public double distance;

    public String title;

    public String sellerName;

    public String status;

    public int exchangeMethodId;
    
    public String exchangeMethodName;

    public int brandId;
    
    public String brandName = "";
    
    public String brandIcon;

    public int qualityId;
    
    public String qualityName;

    public int countLike;

    public int countComment;

    public int countReport;

    public boolean liked;
    
    public Owner owner;

    public ArrayList<ItemPics> pics;

    public String created;
    
    public String referer;
    
    public String sellerContact;

    /**
     * Holds -1 until a price is set. fromJson can fill it from any JSON number, because it
     * converts numbers for float fields.
     */
    public float price = -1;
    
    public Integer vendorId;
    
    public String vendorName;
    
	public boolean equals(Object obj){
		if(obj instanceof Item){
			return itemId == ((Item) obj).itemId; 
		}else{
			return false;
		}
	}
}
