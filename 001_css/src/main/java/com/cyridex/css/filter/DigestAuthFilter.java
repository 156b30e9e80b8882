package com.cyridex.css.filter;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.exception.BusinessException;
import com.cyridex.css.flow.BusinessType;

import io.netty.handler.codec.http.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class DigestAuthFilter extends BaseFilter{

private static Logger logger = Logger.getLogger(DigestAuthFilter.class);
	private Map<String ,String > headersMap = new HashMap<String,String>();

	
	public DigestAuthFilter() {
		
	}
	
	private static DigestAuthFilter instance = null ;
	
	public static  synchronized DigestAuthFilter getInstance(){
		if (instance == null) {
			instance = new DigestAuthFilter();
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
		if (PropertyUtil.getPropertyAsInt("auth.enable") == 1) {
			parseHeasers(httpRequest);
			validate(httpRequest);
		}
		
	}

	private void validate(HttpRequest request) throws BusinessException{
		
	}

	private void parseHeasers(HttpRequest request)throws BusinessException{
		 headersMap.clear();
		 Iterator<Map.Entry<String, String>>  it = request.headers().iterator(); 
        	while(it.hasNext()){
        		Map.Entry<String, String> entry=it.next();
        		headersMap.put(entry.getKey(), entry.getValue());
        	}
        	if(headersMap.containsKey("x-hs-date") && 
        			headersMap.containsKey("x-hs-apiver") && 
        			headersMap.containsKey("x-hs-username") && 
        			headersMap.containsKey("x-hs-contentmd5") && 
        			headersMap.containsKey("x-hs-signature")){
        		
        	}else{
        		logger.error("headers is invalidate");
        		throw new BusinessException(BusinessException.AUTH_FAILED);
        	}
	}
	
}
