/*
 * A gate consulted before connecting; when it refuses, getRefuseMessage explains why.
 */
package com.lenovo.pushservice.message.connection;

interface LPConnectAllower {
	boolean allowConnect();

	String getRefuseMessage();
}
