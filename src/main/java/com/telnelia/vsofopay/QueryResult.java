package com.telnelia.vsofopay;

/**
 * The server's last word on the order (answer fields "resultCode" and "resultData"). Code "0"
 * with data means a confirmation is pending (data is its reference): either an SMS code the user
 * got, or a confirmation the user gives outside the app. Empty strings until an answer comes.
 */
class QueryResult {

	String resultCode = "";
	String resultData = "";
}
