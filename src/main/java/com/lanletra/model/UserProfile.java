/*
 * An immutable record of one saved account: its id, display name, user name, cover image URL and
 * two cookie strings, one for normal mode and one for classic mode. AccountManager turns it into
 * JSON and back, and every field except id may be null.
 */
package com.lanletra.model;

public class UserProfile {
	private final String id;
	private final String name;
	private final String cookie;
	private final String userName;
	private final String coverUrl;
	private final String classicCookie;

	public UserProfile(String id, String name, String cookie, String userName, String coverUrl,
			String classicCookie) {
		this.id = id;
		this.name = name;
		this.cookie = cookie;
		this.userName = userName;
		this.coverUrl = coverUrl;
		this.classicCookie = classicCookie;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCookie() {
		return cookie;
	}

	public String getUserName() {
		return userName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getClassicCookie() {
		return classicCookie;
	}
}
