/*
 * Kinds of business operation, used as keys in the filters' authBusinessMap. toString returns the
 * description text instead of the constant name.
 */
package com.cyridex.css.flow;

public enum BusinessType {
	SQUARE_SHARE("share vidwo"), WEIXING_SHARE("share weixing video "),
	SYS_UPLOAD("system file upload"),SYS_DEL("delete cloud file");

	private final String type;

	BusinessType(String type) { this.type = type; }
	@Override
	public String toString() {
      return type;	
    }
}
