package unnamed;

import java.util.ArrayList;

/** Told the types a library list loaded, for the screen that creates a new item. */
public interface OnListLoadedListener {
    void onListLoaded(ArrayList<SuiFangType> types);
}
