package unnamed;

/**
 * Runs step() repeatedly, up to a fixed count, between onStart and onFinish; subclasses supply the
 * steps and the stop condition.
 */
abstract class CachingTask<B> {

    /*
     * Current working steps number in execution queue
     */
    private  int remaining;

    /*
     * Total steps number in execution queue
     */
    private  int total;

    /*
     * Result data object
     */
    private  B result;

    boolean success;

    /*
     * Init of a new caching task
     */
    public CachingTask() {
        this.total = 0;
        this.remaining = 0;
        this.success = false;
    }

    /*
     * Callback for a single step execution start
     */
    abstract void onStart();

    /*
     * Callback after the steps loop has ended
     */
    abstract void onFinish();

    /**
     * @return true while the steps loop should go on
     */
    abstract boolean shouldContinue();

    /**
     * The single step of caching loop
     */
    abstract void step();

    /**
     * @return returned data if required
     */
    public B getResult() {
        return result;
    }

    public void setResult(B result) {
        this.result = result;
    }

    /**
     * Reset remaining steps to the total
     */
    private void resetRemaining() {
        remaining = total;
    }

    /*
     * Decrement steps remaining
     */
    private void decrementRemaining() {
        // The guard keeps remaining from going below zero.
        if (remaining != 0) {
            remaining--;
        }
    }

    /*
     * Check if there is remaining steps in the execution queue
     */
    private boolean hasRemaining() {
        return remaining > 0;
    }

    /**
     * Runs at most size steps and stops early once shouldContinue returns false. A size of 0
     * returns without calling onStart or onFinish. A negative size runs both callbacks with no
     * steps. remaining equals total again when onFinish runs.
     */
    protected void execute(int size) {
        if (size == 0) return;

        /*
         * Init references
         */
        remaining = total = size;
        /*
         * Init steps queue
         */
        resetRemaining();
        /*
         * Run start callback
         */
        onStart();
        /*
         * Run steps
         */
        while (shouldContinue() && hasRemaining()) {
            /*
             * Single step execution
             */
            step();
            /*
             * Decrement steps remaining
             */
            decrementRemaining();
        }
        /*
         * Re-init steps queue
         */
        resetRemaining();
        /*
         * run finish callback
         */
        onFinish();
    }
}
