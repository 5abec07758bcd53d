// Stand-in for the AMap search SDK's input tip: a place name and its area (the stand-in keeps the city name
// there, which the app hands back as the query city).
package com.amap.api.services.help;

public class Tip {
	private String name;
	private String adcode;

	public Tip(String name, String adcode) {
		this.name = name;
		this.adcode = adcode;
	}

	public String getName() { return name; }
	public String getAdcode() { return adcode; }
}
