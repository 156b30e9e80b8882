/*
 * A lazily created filter whose two filter methods return at once without any check, so no request
 * is rejected. Its constructor registers SQUARE_SHARE in authBusinessMap with an empty string.
 */
package com.cyridex.css.filter;

import com.cyridex.css.exception.BusinessException;
import com.cyridex.css.flow.BusinessType;

import io.netty.handler.codec.http.HttpRequest;

import org.apache.log4j.Logger;

public class DbAuthFilter extends BaseFilter{

	private static Logger logger = Logger.getLogger(DbAuthFilter.class);

	
	public DbAuthFilter() {
		authBusinessMap.put(BusinessType.SQUARE_SHARE, "");
		
	}
	
	private static DbAuthFilter instance = null ;
	
	/**
	 * synchronized ensures that concurrent first calls create only one shared instance.
	 */
	public static  synchronized DbAuthFilter getInstance(){
		if (instance == null) {
			instance = new DbAuthFilter();
		}
		return instance;
			
	}

	@Override
	public void filter(HttpRequest httpRequest,BusinessType type)
			throws BusinessException {
		return;
	}

	@Override
	public void filter(HttpRequest httpRequest) throws BusinessException {
		return;
	}

	
	
}
