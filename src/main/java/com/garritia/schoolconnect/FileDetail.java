/*
 * Holds one file's url, name, data, list position and type, which defaults to "Other".
 */
package com.garritia.schoolconnect;

public class FileDetail {
    public String url;
    public String fileName;
    public String data;
    public String type="Other";
    public int position;
}
