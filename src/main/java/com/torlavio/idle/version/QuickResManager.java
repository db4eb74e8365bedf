package com.torlavio.idle.version;

/**
 * Where the resource map and its version are kept; MainActivity sets it at start.
 */
public class QuickResManager {
    /**
     * This must be set before initVersion, because both kept files, resMap.json and version, sit
     * directly in it.
     */
    public static String resPath;
}
