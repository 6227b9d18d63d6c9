package unnamed;

import android.os.AsyncTask;

/** The app's background task: work in doInBackground, results on the main thread. */
public abstract class BaseAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
}
