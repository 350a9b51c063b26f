// Stand-in for the report of an outside download library ("download manager pro", not served by
// any registry): one finished download and where it was saved.
package com.norlelor.manager.download.report;

public class ReportStructure {
    public long id;
    public String url;
    public String saveAddress;
}
