package com.belbefen.onetrack.domains;

/**
 * One contact address: the contact's display name and one of its e-mail addresses.
 */
public class PersonObject {

	private String name = "";
	private String mail = "";

	public PersonObject(String name, String mail){
		this.name = name;
		this.mail = mail;
	}

	public String getName() {
		return name;
	}

	public String getMail() {
		return mail;
	}
}
