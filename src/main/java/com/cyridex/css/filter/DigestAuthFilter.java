/*
 * Authenticates HTTP requests by an HMAC signature when the auth.enable property is 1.
 * filter(HttpRequest) first has parseHeaders confirm that all five x-hs headers are present.
 * validate then checks the timestamp window and compares the signature. Any failure throws
 * BusinessException with AUTH_FAILED, while the BusinessType overload accepts every request. A
 * lazy synchronized getInstance hands out one shared instance.
 */
package com.cyridex.css.filter;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.exception.BusinessException;
import com.cyridex.css.flow.BusinessType;
import com.cyridex.css.util.SysConstant;

import io.netty.handler.codec.http.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.log4j.Logger;

public class DigestAuthFilter extends BaseFilter{

private static Logger logger = Logger.getLogger(DigestAuthFilter.class);

	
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
		// When auth.enable is anything other than 1, the request passes unchecked. parseHeaders
		// must run before validate, because validate reads the date and signature headers without
		// null checks.
		if (PropertyUtil.getPropertyAsInt("auth.enable") == 1) {
			parseHeaders(httpRequest);
			validate(httpRequest);
		}
		
	}

	/**
	 * x-hs-date is the request time in ms and must lie within AUTH_TIME_VALID of now. x-hs-signature
	 * is the hex HMAC-SHA256, keyed by auth.secret, of x-hs-date, x-hs-apiver, x-hs-username and
	 * x-hs-contentmd5 joined by "\n". Without auth.secret every request is refused.
	 */
	private void validate(HttpRequest request) throws BusinessException{
		String secret = PropertyUtil.getProperty("auth.secret");
		String date = request.headers().get(SysConstant.HEADERS_X_HS_DATE);
		// The digit check runs before parseLong, and at most 18 digits always fit in a long, so
		// parsing cannot throw. Math.abs also rejects timestamps too far in the future. Example:
		// now = 5000 and date = 2000 give a gap of 3000, which is refused only if AUTH_TIME_VALID
		// is below 3000.
		if (secret == null || secret.isEmpty() || !date.matches("\\d{1,18}")
				|| Math.abs(System.currentTimeMillis() - Long.parseLong(date)) > SysConstant.AUTH_TIME_VALID) {
			logger.error("date is invalidate or auth.secret is not set");
			throw new BusinessException(BusinessException.AUTH_FAILED);
		}
		// The signed text keeps a fixed field order. For example, date 5000, apiver v1, username
		// u1 and md5 abc give "5000\nv1\nu1\nabc".
		String data = date + "\n" + request.headers().get(SysConstant.HEADERS_X_HS_APIVER) + "\n"
				+ request.headers().get(SysConstant.HEADERS_X_HS_USERNAME) + "\n"
				+ request.headers().get(SysConstant.HEADERS_X_HS_CONTENTMD5);
		// hmacHex yields lowercase hex, and the comparison is byte-exact, so an uppercase hex
		// signature from a client is refused.
		byte[] expected = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, secret).hmacHex(data).getBytes(StandardCharsets.UTF_8);
		if (!MessageDigest.isEqual(expected,
				request.headers().get(SysConstant.HEADERS_X_HS_SIGNATURE).getBytes(StandardCharsets.UTF_8))) {
			logger.error("signature is invalidate");
			throw new BusinessException(BusinessException.AUTH_FAILED);
		}
	}

	/**
	 * Copies each header into a map, where the last value of a repeated name overwrites earlier
	 * ones. Only the presence of the five required names is checked; their values are not
	 * inspected here.
	 */
	private void parseHeaders(HttpRequest request)throws BusinessException{
		 Map<String ,String > headersMap = new HashMap<String,String>();
		 Iterator<Map.Entry<String, String>>  it = request.headers().iterator(); 
        	while(it.hasNext()){
        		Map.Entry<String, String> entry=it.next();
        		headersMap.put(entry.getKey(), entry.getValue());
        	}
        	// All five present is the success case, and nothing more is done. If any one is
        	// missing, control falls to the rejection branch.
        	if(headersMap.containsKey(SysConstant.HEADERS_X_HS_DATE) && 
        			headersMap.containsKey(SysConstant.HEADERS_X_HS_APIVER) && 
        			headersMap.containsKey(SysConstant.HEADERS_X_HS_USERNAME) && 
        			headersMap.containsKey(SysConstant.HEADERS_X_HS_CONTENTMD5) && 
        			headersMap.containsKey(SysConstant.HEADERS_X_HS_SIGNATURE)){
        		
        	}else{
        		logger.error("headers is invalidate");
        		throw new BusinessException(BusinessException.AUTH_FAILED);
        	}
	}
	
}
