// Stand-in for androidx WorkManager, served here only as an .aar that brings Room, SQLite and
// lifecycle for this one call. It runs no work: it remembers the tags it was asked to cancel.
package androidx.work;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkManager {
    private static final WorkManager INSTANCE = new WorkManager();

    public final List<String> canceledTags = new CopyOnWriteArrayList<>();

    public static WorkManager getInstance(Context context) {
        return INSTANCE;
    }

    public Operation cancelAllWorkByTag(String tag) {
        canceledTags.add(tag);
        // Already complete here; WorkManager completes it only once the cancel has run.
        return () -> CompletableFuture.completedFuture(null);
    }
}
