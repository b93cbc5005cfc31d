/*
 * Builds the javascript: URLs that report a handler's result back to the page, using the request
 * URI held by the instance to pick the callback function and the argument layout. Handlers create
 * one per request, format arguments with the static getJavaScriptParameter helpers, and pass the
 * text to getJavascriptResult. Scheme checks ignore case.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.net.Uri;

import com.ixrorio.hsp.util.Log;

final class WebClientHandlerUtil {
	private static final String SCHEME_HSPLSP = "hsplsp";
	private static final String SCHEME_HSP = "hsp";
	private static final String SCHEME_CS_CENTER = "aosapp";
	
	private static final String CALLBACK_FUNCTION_NAME = "callback";
	private static final String ERROR_CALLBACK_FUNCTION_NAME = "errorcallback";
	/**
	 * aosapp requests name their callback in the fn query parameter.
	 */
	private static final String CALLBACK_FUNCTION_NAME_FOR_CS_CENTER = "fn";

	private static final String JAVASCRIPT = "javascript:";
	/**
	 * Fallback parameter name for hsplsp when callback or errorcallback is absent.
	 */
	private static final String HSPLSP_FUNCTION_NAME = "Function";

	private Uri mUri;
	private static final String TAG = "HSPWebClient";
	
	WebClientHandlerUtil(Uri uri) {
		mUri = uri;
	}
	
	boolean isHSPLSP() {
		return SCHEME_HSPLSP.equalsIgnoreCase(mUri.getScheme());
	}
	
	/**
	 * Escapes each value, wraps it in single quotes and joins with ", ": ("a'b", "") gives 'a\'b',
	 * ''. A null value escapes to null and appears as 'null'.
	 */
	static String getJavaScriptParameter(String... param) {
		StringBuilder resultBuilder = new StringBuilder();
		for(int i = 0; i < param.length; i++) {
			if(i > 0) {
				resultBuilder.append(", ");
			}
			resultBuilder.append("'" );
			resultBuilder.append(escapeJavaScriptString(param[i]));
			resultBuilder.append("'");			
		}
		return resultBuilder.toString();		
	}

	/**
	 * Keeps the value a single-line JS string literal inside single quotes; % becomes \x25, which
	 * JS reads back as %, so no raw percent sign appears in the built string.
	 */
	private static String escapeJavaScriptString(String value) {
		if(value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if(c == '\\') {
				escaped.append("\\\\");
			} else if(c == '\'') {
				escaped.append("\\'");
			} else if(c == '"') {
				escaped.append("\\\"");
			} else if(c == '\n') {
				escaped.append("\\n");
			} else if(c == '\r') {
				escaped.append("\\r");
			} else if(c == '%') {
				escaped.append("\\x25");
			} else if(c < 0x20 || c == 0x2028 || c == 0x2029) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Formats a JS array literal, e.g. {true, false} gives [true, false]; an empty array gives [].
	 */
	static String getJavascriptParameter(boolean[] param) {
		StringBuilder resultBuilder = new StringBuilder();
		resultBuilder.append("[");
		for(int i = 0; i < param.length; i++) {
			if(i > 0) {
				resultBuilder.append(", ");
			}
			resultBuilder.append(param[i]);
		}
		resultBuilder.append("]");
		return resultBuilder.toString();
	}
	
	String getJavascriptResult(int resultCode) {
		return getJavascriptResult(resultCode, null);
	}

	/**
	 * For hsplsp, code 0 reads callback and any other code reads errorcallback, each falling back
	 * to Function; hsp reads callback and aosapp reads fn. Returns null when no name is found or
	 * the scheme is none of these.
	 */
	String getJavascriptResult(int resultCode, String param) {
		String callbackName = null;
		
		if(SCHEME_HSPLSP.equalsIgnoreCase(mUri.getScheme())) {
			// 0 is the success code
			if(resultCode == 0) {
				callbackName = mUri.getQueryParameter(CALLBACK_FUNCTION_NAME);
				if(callbackName == null) {
					callbackName = mUri.getQueryParameter(HSPLSP_FUNCTION_NAME);
				}
			} else {
				callbackName = mUri.getQueryParameter(ERROR_CALLBACK_FUNCTION_NAME);
				if(callbackName == null) {
					callbackName = mUri.getQueryParameter(HSPLSP_FUNCTION_NAME);
				}
			}
		} else if (SCHEME_HSP.equalsIgnoreCase(mUri.getScheme())) {
			callbackName = mUri.getQueryParameter(CALLBACK_FUNCTION_NAME);
		} else if (SCHEME_CS_CENTER.equalsIgnoreCase(mUri.getScheme())) {
			callbackName = mUri.getQueryParameter(CALLBACK_FUNCTION_NAME_FOR_CS_CENTER);
		}
		
		if(callbackName == null) {
			return null;
		}
		
		StringBuilder resultBuilder = new StringBuilder();
		resultBuilder.append(JAVASCRIPT);
		resultBuilder.append(callbackName);
		resultBuilder.append("(");
		
		// hsp and aosapp get the code as the first argument, e.g. hsp with callback=f, code 0 and
		// param 'x' gives javascript:f(0, 'x'); hsplsp gets only param, and a null param appends
		// the text null, giving f(null).
		if(SCHEME_HSP.equalsIgnoreCase(mUri.getScheme()) || SCHEME_CS_CENTER.equalsIgnoreCase(mUri.getScheme())) {
			resultBuilder.append(resultCode);
			if(param != null) {
				resultBuilder.append(", ");
				resultBuilder.append(param);
			}
		} else {
	 		resultBuilder.append(param);
		}
  		
  		resultBuilder.append(")");
  		
  		String result = resultBuilder.toString();
  		Log.d(TAG, "Javascript Result = " + result);
  		return result;
	}
}
