/*
 * One shop entry: its price, the ammo slot index it refills, and its list title and description.
 */
package com.muzui;

public class BuyItem
{
	public int price;
	public int index;
	public String title;
	public String description;

	public BuyItem(int price, int index, String title, String description)
	{
		this.price = price;
		this.index = index;
		this.title = title;
		this.description = description;
	}
}
