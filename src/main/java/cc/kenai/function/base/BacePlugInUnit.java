/*
 * Wraps the abstract myStart and myStop hooks in a state flag so each hook runs only when it would
 * change state; a hook that returns false leaves the flag unchanged, so the next call retries it.
 */
package cc.kenai.function.base;

public abstract class BacePlugInUnit implements BaceInterfacePlugInUnit {
    public boolean state = false;

    public abstract boolean myStart();

    public abstract boolean myStop();

    @Override
    public final void xstart() {
        if (!state) {
            if(myStart()) state = true;
        }
    }

    @Override
    public final void xstop() {
        if (state) {
            if(myStop()) state = false;
        }
        // Runs even when the unit was already stopped or myStop failed.
        onStop();
    }


}
