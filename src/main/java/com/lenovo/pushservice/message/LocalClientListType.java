package com.lenovo.pushservice.message;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type of the stored bind client list.
 */
class LocalClientListType extends TypeToken<ArrayList<LPServiceMessenger$LocalClient>> {
	LocalClientListType(LPServiceMessenger messenger) {
	}
}
