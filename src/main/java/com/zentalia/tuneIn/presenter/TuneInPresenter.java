package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.callback.EmptyCallback;
import com.zentalia.tuneIn.callback.ProgramsCallback;
import com.zentalia.tuneIn.fetch.ProgramLoader;
import com.zentalia.tuneIn.model.Programs;
import com.zentalia.tuneIn.view.page.contract.CategoryView;

/**
 * Loads the followed programs and adds favourites for the favourites page. It never calls the
 * view's showLoading, which loads again.
 */
public class TuneInPresenter {

    private final Context context;
    private final CategoryView view;
    private Programs lastPrograms;

    public TuneInPresenter(Context context, CategoryView view) {
        this.context = context;
        this.view = view;
    }

    public void loadFavorites() {
        new ProgramLoader(context).load(new ProgramsCallback() {
            @Override
            public void onSuccess(Programs programs) {
                // Kept only on success, so a failed reload leaves toggleFavorite checking the
                // previous list.
                lastPrograms = programs;
                view.hideLoading();
                view.showCategories(programs);
            }

            @Override
            public void onError(Exception e, int code) {
                // The loading view is hidden on both outcomes, which also ends the loading started
                // by addFavorite.
                view.hideLoading();
                view.showRetry();
            }
        });
    }

    /**
     * Follows the program with guideId unless the favourites loaded last already hold it; the
     * TuneIn client offers no unfollow, so for a followed program the view hears a failure.
     */
    public void toggleFavorite(String guideId) {
        // With nothing loaded yet or a null guideId, no check is done and the add goes ahead.
        if (lastPrograms != null && lastPrograms.getPrograms() != null && guideId != null) {
            for (Programs.Program program : lastPrograms.getPrograms()) {
                if (guideId.equals(program.getTitle())) {
                    view.onFailure();
                    return;
                }
            }
        }
        addFavorite(guideId);
    }

    /** Follows the program with guideId, then loads the favourites again. */
    public void addFavorite(String guideId) {
        view.onRequestStart();
        new ProgramLoader(context).addFavorite(guideId, new EmptyCallback() {
            @Override
            public void onSuccess() {
                // Reloading both refreshes the list and hides the loading started above.
                loadFavorites();
            }

            @Override
            public void onFailure() {
                // A failed add hears onFailure only; the favourites list is not reloaded.
                view.onFailure();
            }
        });
    }
}
