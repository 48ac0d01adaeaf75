/*
 * A no-argument function whose invoke takes one of four cases picked by classId, using $time as an
 * int and $worker as its object. Ids 0 and 1 call AlertDialogFactory.show with a String and the
 * time, and id 2 calls it with a two-element array. Any other id loads $time through a
 * DownloadHolder's repository source.
 */
package app.shelf.group;

import dialog.AlertDialogFactory;
import kotlin.jvm.functions.Function0;
import holder.DownloadHolder;

public final class DownloadModeTask implements Function0 {
    public final int classId;
    public final int $time;
    public final Object $worker;

    public DownloadModeTask(int time, int classId, Object worker) {
        this.classId = classId;
        this.$worker = worker;
        this.$time = time;
    }

    public DownloadModeTask(int time, String str) {
        this.classId = 2;
        this.$time = time;
        this.$worker = str;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                String fileContentsKey = (String) this.$worker;
                int time = this.$time;
                return AlertDialogFactory.show(fileContentsKey, time);
            case 1:
                String fileContentsKey2 = (String) this.$worker;
                int time2 = this.$time;
                return AlertDialogFactory.show(fileContentsKey2, time2);
            case 2:
                Object[] args = new Object[2];
                String str = (String) this.$worker;
                // Time goes first and the String second, the reverse of the call in cases 0 and 1.
                args[0] = this.$time;
                args[1] = str;
                return AlertDialogFactory.show(args);
            default:
                return ((DownloadHolder) this.$worker).repository.source.load(this.$time);
        }
    }
}
