/*
 * Base for request filters. Each filter checks an HttpRequest, optionally for a given
 * BusinessType, and rejects it by throwing BusinessException.
 */
package com.cyridex.css.filter;

import com.cyridex.css.exception.BusinessException;
import com.cyridex.css.flow.BusinessType;

import io.netty.handler.codec.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFilter {
	
	/**
	 * Per-instance map from business type to a String, filled by subclass constructors.
	 */
	public  Map<BusinessType,String> authBusinessMap = new HashMap<BusinessType, String>();
	
	public abstract void filter(HttpRequest httpRequest,BusinessType type) throws BusinessException;
	
	public abstract void filter(HttpRequest httpRequest) throws BusinessException;
	

}
