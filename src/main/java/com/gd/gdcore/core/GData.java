package com.gd.gdcore.core;

import java.util.HashMap;

/**
 * The map of a GDAction that the screen receives in requestSuccess or requestFail: "code" and
 * whatever the action's jsonRequestHandle put beside it.
 */
public class GData extends HashMap<String, Object> {
}
