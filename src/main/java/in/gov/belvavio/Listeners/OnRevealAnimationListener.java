package in.gov.belvavio.Listeners;

/**
 * A callback listener to receive notifications about reveal animation
 */
public interface OnRevealAnimationListener {
    /**
     * Called when the reveal animation hides the view.
     */
    void onRevealHide();

    /**
     * Called when the reveal animation shows the view.
     */
    void onRevealShow();
}
