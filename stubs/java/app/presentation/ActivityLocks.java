// Stand-in for the bug-report/survey SDK's presentation lock, known only under the renamed name
// app.presentation.ActivityLocks: the stand-in's PresentationManager runs its tasks one by one on the main thread and
// holds no lock between them, so release() has nothing to free.
package app.presentation;

public class ActivityLocks {
    public static void release() {
    }
}
