/*
 * One place from a search result; either field is null when the JSON entry lacks that key.
 */
package com.almefen.ui;

/**
 * 附近的一个地点。
 */
public class AddressItem {
	public String name;
	public String address;
}
