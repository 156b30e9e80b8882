/*
 * Callback contract: an implementation receives strings one at a time through dealString.
 */
package com.cyridex.css.ffmpeg;

public interface IStringGetter {

	public void dealString(String str);

}
