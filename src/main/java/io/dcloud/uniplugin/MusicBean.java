/*
 * Plain record for one JSON audio entry, with url, attr and length filled by field name.
 */
package io.dcloud.uniplugin;

public class MusicBean {

    public MusicBean() {
    }
    public String url;
    public String attr;
    public Double length;
}
