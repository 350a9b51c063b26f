/*
 * Lets a list element report whether it is a section.
 */
package com.norsato.epg.model;

public interface Item{
    public boolean isSection();
}
