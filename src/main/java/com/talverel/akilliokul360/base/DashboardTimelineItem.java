/*
 * Holds one timeline entry parsed from the dashboard reply, which DashboardFragment turns into a
 * post card.
 */
package com.talverel.akilliokul360.base;

public class DashboardTimelineItem {
    public int tm_id = 0;
    public String tm_datetime = null;
    public String tm_text = null;
    public String tm_attached = null;
    public int tm_type = 0;
    public int tm_like_count = 0;
}
