/*
 * Plain data record for one language entry, filled by Gson field by field.
 */
package com.telvomex.core.sharing;

public class Language
{
    public String code;
    public String name;
    public String nativeName;
    public String path;
}
