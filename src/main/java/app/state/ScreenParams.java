/*
 * Groups a context, an item list, an arguments bundle and a presenter into one object whose final
 * fields are set only by the constructor, with no accessors.
 */
package app.state;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import core.Presenter;

public class ScreenParams {

    private final Context context;
    private final List items;
    private final Bundle arguments;
    private final Presenter presenter;

    public ScreenParams(Context context, List items, Bundle arguments, Presenter presenter) {
        this.context = context;
        this.items = items;
        this.arguments = arguments;
        this.presenter = presenter;
    }
}
