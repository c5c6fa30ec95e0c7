package com.lenovo.pushservice.model;

import com.google.gson.reflect.TypeToken;
import com.lenovo.pushservice.message.LPServiceMessenger$LocalClient;

import java.util.List;

/**
 * Gson type of the stored bind client list.
 */
class BindClientListType extends TypeToken<List<LPServiceMessenger$LocalClient>> {
}
