package co.ixnorio;

/**
 * Fragments implementing this get first chance at the back button.
 */
public interface BackPressHandler {
    /**
     * Overrides behavior for the back button. Return true to disable default behavior
     * @return boolean flag indicating if custom handler was called
     */
    boolean onBackPress();
}
