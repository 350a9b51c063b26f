/*
 * Callback contract for loading programmes: start, success with the list, or an error code.
 */
package com.norsato.epg.model;

import java.util.List;

public interface ProgrammesListener {
    public void onProgrammesSuccess(List<Program> resultList);

    public void onProgrammesError(String errorCode);

    public void onProgrammesStart();

}
