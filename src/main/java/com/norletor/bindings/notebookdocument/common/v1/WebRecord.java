package com.norletor.bindings.notebookdocument.common.v1;

import java.util.HashMap;

/**
* Java-class stores information about one single web-element
*/
public class WebRecord{
    /// Stores unique identifier for WebElement to provide easy access to it
    public String placeholderAnnotationId; //annotation which is cwb background with the same properties
    /**
     * Plain mutable holder with public fields and no initializers. Unset strings and maps stay
     * null.
     */
    public String placeholderResourceId;
    public String fileAnnotationId;
    public String sourceResourceId;
    public String hostId;
    public String htmlPath;
    public String version;
    /// Format depends on persist data encoding
    public String persistData;
    public HashMap<String, String> resources;
    public HashMap<String, String> properties;

    /**
     * Descriptive metadata about the web element, kept as plain strings.
     */
    public String name;
    public String copyright;
    public String company;
    public String email;
    public String address;
    public String phone;
    public String description;
    public String author;
    public String nbsdkVersion;
}
