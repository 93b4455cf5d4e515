package cz.drabevex.mvc.interfaces;

/**
 * Marks an action that runs under a per-name lock.
 */
public interface SynchronizedAction extends Action {
}
