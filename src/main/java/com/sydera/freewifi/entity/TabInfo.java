/*
 * Describes one tab as a tag, a Fragment instance and its argument Bundle, stored exactly as
 * passed and exposed through getters and setters.
 */
package com.sydera.freewifi.entity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment标签信息实体类
 * 
 */
public class TabInfo {  
    
    private String tag;  
    /**
     * Holds a Fragment object, not a class, so each TabInfo carries its own fragment instance.
     */
    private Fragment clss;  
    private Bundle args;  
      
    public TabInfo(String _tag, Fragment _clss, Bundle _args) {  
        tag = _tag;  
        clss = _clss;  
        args = _args;  
    }  
    
    
    public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public Fragment getClss() {
		return clss;
	}


	public void setClss(Fragment clss) {
		this.clss = clss;
	}


	public Bundle getArgs() {
		return args;
	}


	public void setArgs(Bundle args) {
		this.args = args;
	}  
	
}
