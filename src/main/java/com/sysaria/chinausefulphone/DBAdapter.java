/*
 * Both lookups return null whatever the id; ChinaUsefulPhone_Base has same-named methods that
 * query the database.
 */
package com.sysaria.chinausefulphone;

public class DBAdapter {
	public String getTelById(Long id){
		return null;
	}
	
	public String getCategoryNameById(Long id){
		return null;
	}
}
