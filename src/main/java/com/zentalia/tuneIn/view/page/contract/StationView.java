/*
 * Callbacks for a station screen, which receives an Account of stations or Items of programs, plus
 * an exception with a step value.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.ResultCallback;
import com.zentalia.tuneIn.model.Account;
import com.zentalia.tuneIn.model.Items;

public interface StationView extends ResultCallback {

    void showStations(Account category);

    void showPrograms(Items programs);

    void showError(Exception e, int step);
}
