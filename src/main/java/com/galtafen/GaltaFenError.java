/*
 * Lists the error codes the SDK reports to its listeners, maps an int back to a constant by
 * position, and prints each constant as its name followed by its ordinal.
 */
package com.galtafen;


public enum GaltaFenError { 
	API_ERROR_INIT_FAILED,
	API_ERROR_USER_OPT_OUT,
	API_ERROR_INVALID_APP,
	API_ERROR_INVALID_CLIENT,
	API_ERROR_NO_INTERNET_CONNECTION,
	API_ERROR_SERVER,
	API_ERROR_NO_OFFERS,
	API_ERROR_OPEN_OFFER,		
	API_ERROR_FRAUD,
	API_ERROR_FAILED_LOADING_CONFIG,
	API_ERROR_FAILED_LOADING_ASSETS,	
	API_ERROR_FAILED_LOADING_LOCALISATIONS,
	API_ERROR_INVALID_COUNT_LISTENER,
	ERROR_SPONSORED_BY_OBJECT_INVALID,
	API_ERROR_MISSING_PARENT_CONTEXT,
	API_ERRROR_ALREADY_RUNNING;
	
	/**
	 * Indexes values() directly, so only 0 to 15 are valid and any other number throws
	 * ArrayIndexOutOfBoundsException; fromOrdinal(2) returns API_ERROR_INVALID_APP, and reordering
	 * constants changes this mapping.
	 */
	public static GaltaFenError fromOrdinal(int ordinal){
		return GaltaFenError.values()[ordinal];
	}
	
	@Override
	public final String toString(){
		// API_ERROR_INVALID_APP prints as "API_ERROR_INVALID_APP 2".
		return new StringBuilder(String.valueOf(name())).append(" ").append(ordinal()).toString();
	}
}
