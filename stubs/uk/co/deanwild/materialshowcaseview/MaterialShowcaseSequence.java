/*
 * Stand-in for uk.co.deanwild.materialshowcaseview's MaterialShowcaseSequence, which no registry
 * reachable here serves: shows its items one after another, each once the one before it is
 * dismissed.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Queue;

public class MaterialShowcaseSequence {

    private final Activity mActivity;
    private final Queue<MaterialShowcaseView> mItems = new ArrayDeque<>();

    public MaterialShowcaseSequence(Activity activity) {
        mActivity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        // the items carry their own settings
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        mItems.add(item);
        return this;
    }

    public void start() {
        MaterialShowcaseView next = mItems.poll();
        if (next != null) {
            next.show(mActivity, this::start);
        }
    }
}
