/*
 * Holds one app's package name and its recorded traffic in bytes.
 */
package com.melmevo.liuliang.fragment;

class Model {
	public String name;
	public long record;
	public Model(String name, long record) {
		super();
		this.name = name;
		this.record = record;
	}
	
	
}
