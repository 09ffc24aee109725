package com.quadania.mobileappsdk.http;

import java.util.HashMap;

/**
 * The parameters of a request to the SDK server, by name.
 */
public class RequestParams extends HashMap<String, String> {
}
