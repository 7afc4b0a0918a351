// Stand-in for androidx WorkManager's Operation, served here only as an .aar.
package androidx.work;

import java.util.concurrent.Future;

public interface Operation {
    Future<?> getResult();
}
