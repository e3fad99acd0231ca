/*
 * Holds contact details as plain strings, one per channel, with a Type enum naming the same six
 * channels.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class ContactsItem implements Serializable{
	
	public String text;
	public String whatsapp;
	public String email;
	public String facebook;
	public String twitter;
	public String telephone;
	
	public enum Type {
		TEXT,
		EMAIL,
		TWITTER,
		FACEBOOK,
		WHATSAPP,
		TELEPHONE
	}
	

}
