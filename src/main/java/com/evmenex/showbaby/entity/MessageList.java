/*
 * Holds a list of MyMessage in a package-private field with no accessors.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class MessageList {

	List<MyMessage> message;

	public MessageList() {
		super();
	}
}
